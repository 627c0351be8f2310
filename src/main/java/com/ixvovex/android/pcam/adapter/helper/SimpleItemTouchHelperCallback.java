/*
 * Adapts ItemTouchHelper gestures to an ItemTouchHelperForAdapter. Moves are passed on as adapter
 * positions, and the adapter's return value decides whether the drag goes on. View holders that
 * implement ItemTouchHelperForViewHolder are told when a drag starts and when it ends.
 */
package com.ixvovex.android.pcam.adapter.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Long-press drags a row up or down; the last row (the footer) is neither dragged nor dropped
 * onto. Swipe is wired to onItemDismiss but switched off: the adapter's onItemDismiss keeps the
 * row, and rows are deleted through their confirm dialog.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

	/**
	 * Receives every move and swipe; it is set once, in the constructor.
	 */
	private final ItemTouchHelperForAdapter mAdapter;

	public SimpleItemTouchHelperCallback(ItemTouchHelperForAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return true;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// The footer gets no movement flags, so it cannot be picked up.
		if (isFooter(recyclerView, viewHolder)) {
			return makeMovementFlags(0, 0);
		}
		// The swipe directions are declared but stay inert while isItemViewSwipeEnabled returns
		// false.
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
	}

	@Override
	public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
		return !isFooter(recyclerView, target);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// Dragging row 2 over row 1 calls onItemMove(2, 1), and its result tells ItemTouchHelper
		// whether the item moved.
		return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// The idle state is skipped because the view holder is null then.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperForViewHolder) {
			((ItemTouchHelperForViewHolder) viewHolder).onItemSelected();
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		if (viewHolder instanceof ItemTouchHelperForViewHolder) {
			((ItemTouchHelperForViewHolder) viewHolder).onItemClear();
		}
	}

	private boolean isFooter(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// The last adapter position counts as the footer: with 6 items, that is position 5.
		return viewHolder.getAdapterPosition() == recyclerView.getAdapter().getItemCount() - 1;
	}
}
