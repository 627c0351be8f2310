package com.ixvovex.android.pcam.group.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Pull-to-refresh wrapper around a RecyclerView; the caller sets its adapter and layout manager.
 */
public class TitleGroupRecycleView extends PullToRefreshBase<RecyclerView> {

	public TitleGroupRecycleView(Context context) {
		super(context);
	}

	public TitleGroupRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
		return new RecyclerView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}
}
