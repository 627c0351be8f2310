/*
 * Feeds a RecyclerView with one row per Slice plus one trailing footer that holds a choose button.
 * Rows can be reordered through onItemMove from ItemTouchHelperForAdapter. Each row has a menu
 * icon that swaps in report and delete actions, and delete runs only after the user confirms in a
 * NoticeAlertDialog. getNewVideoId reads out the video ids in their current order after any moves
 * and deletions. Footer and thumbnail taps go to OnChooseClickListener.
 */
package com.ixvovex.android.pcam.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.adapter.helper.ItemTouchHelperForAdapter;
import com.ixvovex.android.pcam.adapter.helper.ItemTouchHelperForViewHolder;
import com.ixvovex.android.pcam.dialog.NoticeAlertDialog;
import com.ixvovex.android.pcam.infomation.SliceInfo.Slice;
import com.ixvovex.android.pcam.tool.InitImageLoader;
import com.ixvovex.android.pcam.view.ReportAvtivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperForAdapter {

	/**
	 * The two view types: TYPE_ITEM for slice rows and TYPE_FOOTER for the final choose row.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;
	private List<Slice> mData;
	private LayoutInflater mInflater;
	private OnChooseClickListener mListener;	
	private Context mContext;
	private InitImageLoader imageLoader;
	/**
	 * The id that is passed to the report screen with each row's videoId.
	 */
	private int mvId;
	
	public EditViewAdapter(Context context, int mvId, OnChooseClickListener listener){
		mContext = context;
		imageLoader = new InitImageLoader();
		mData = new ArrayList<Slice>();
		this.mvId = mvId;
		mInflater = LayoutInflater.from(mContext);
		mListener = listener;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only the last position is the footer. With no slices the count is 1, so position 0 is
		// the footer.
		if (position + 1 == getItemCount() ) {
			return TYPE_FOOTER;
		}
		return TYPE_ITEM;
	}

	/**
	 * Rows are inserted from the old size onward, which pushes the footer down. For example, 3
	 * rows plus 2 new ones are inserted at 3 and 4, and the footer moves to 5.
	 */
	public void addNewData(List<Slice> data){
		int start = mData.size();
		mData.addAll(data);
		notifyItemRangeInserted(start, data.size());
	}
	
	public void addNewData(Slice data){
		int start = mData.size();
		mData.add(data);
		notifyItemRangeInserted(start, 1);
	}

	public void setSubtitle(int index, String subtitle) {
		mData.get(index).setText(subtitle);
	}
	
	/**
	 * Returns the backing list itself, so changes made through it send no notifications to the
	 * RecyclerView.
	 */
	public List<Slice> getmData() {
		return mData;
	}
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.edit_list_item_layout, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.editview_item_footer_layout, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }
	
	/**
	 * Ids come out in the current display order, so they reflect drags and deletions.
	 */
	public int[] getNewVideoId(){
		int[] videoIds = new int[mData.size()];
		for(int i = 0; i < mData.size(); i++){
			videoIds[i] = mData.get(i).getVideoId();
		}
		return videoIds;
	}
	
	@Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // Reads the slice at the holder's adapter position at bind time.
            final Slice data = mData.get(holder.getAdapterPosition());
            // Each row has two states: the edit icon showing, or editLayout with report and
            // delete. Tapping the edit icon opens the layout, and tapping the container, report or
            // delete returns the row to the icon.
            imageLoader.getImageLoader().displayImage(data.getSliceTitlePageUrl(), ((ItemViewHolder)holder).movieImg, imageLoader.getOptions());
            ((ItemViewHolder)holder).container.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((ItemViewHolder)holder).edit.setVisibility(View.VISIBLE);
					((ItemViewHolder)holder).editLayout.setVisibility(View.GONE);
				}
			});
            ((ItemViewHolder)holder).movieImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// getAdapterPosition is read at click time, so the index stays right after
					// rows are moved or removed.
					mListener.playVideo(holder.getAdapterPosition());
				}
			});
            ((ItemViewHolder)holder).user.setText(data.getOwnerName());
            ((ItemViewHolder)holder).edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((ItemViewHolder)holder).edit.setVisibility(View.GONE);
					((ItemViewHolder)holder).editLayout.setVisibility(View.VISIBLE);
				}
			});
            ((ItemViewHolder)holder).report.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the report screen with mvId, the slice's videoId and isMv set to
					// false.
					Intent intent = new Intent(mContext, ReportAvtivity.class);
					intent.putExtra("mvId", mvId);
					intent.putExtra("videoId", data.getVideoId());
					intent.putExtra("isMv", false);
					mContext.startActivity(intent);
					((ItemViewHolder)holder).edit.setVisibility(View.VISIBLE);
					((ItemViewHolder)holder).editLayout.setVisibility(View.GONE);
				}
			});
            ((ItemViewHolder)holder).delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The slice is removed only on confirm, but the row's menu closes as soon as
					// the dialog is shown.
					NoticeAlertDialog dialog = new NoticeAlertDialog(mContext, R.string.confirm_del_video, new NoticeAlertDialog.OnConfirmListener(){

						@Override
						public void confirm() {
							// Both calls read the same position, because the adapter is told of
							// the removal only on the next line.
							mData.remove(holder.getAdapterPosition());
							notifyItemRemoved(holder.getAdapterPosition());
						}
						
					});
					dialog.show();
					((ItemViewHolder)holder).edit.setVisibility(View.VISIBLE);
					((ItemViewHolder)holder).editLayout.setVisibility(View.GONE);
				}
			});
        }else if(holder instanceof FooterViewHolder){
        	((FooterViewHolder)holder).choose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mListener.choose();
				}
			});
        	
        }
    }
	
	@Override
	public int getItemCount() {
		// The extra 1 is the footer, so the count is never below 1.
		return mData.size() + 1;
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Position mData.size() is the footer; it is never moved, nor swapped with a row. Returning
		// true reports the drag as handled in every case.
		if(fromPosition != mData.size() && toPosition != mData.size()){
			// Swaps the two entries. For example, dragging from 0 to 1 exchanges the first two
			// slices and their video ids.
			Collections.swap(mData, fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);
		}
		return true;
	}

	@Override
	public void onItemDismiss(int position) {
	}
	
	/**
	 * A row being dragged is shaded light grey; on clear, the colour is set to 0, which is fully
	 * transparent.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperForViewHolder{
		ImageView movieImg;
		TextView user;
		ImageView edit;
		LinearLayout editLayout;
		ImageView report;
		ImageView delete;
		RelativeLayout container;
		
		public ItemViewHolder(View itemView) {
			super(itemView);
			container = (RelativeLayout) itemView.findViewById(R.id.edit_item_container);
			movieImg = (ImageView)itemView.findViewById(R.id.edit_item_img);
			user = (TextView) itemView.findViewById(R.id.edit_item_name);
			edit = (ImageView) itemView.findViewById(R.id.edit_item_editor_menu);
			editLayout = (LinearLayout) itemView.findViewById(R.id.edit_item_change_layout);
			report = (ImageView) itemView.findViewById(R.id.edit_item_report);
			delete = (ImageView) itemView.findViewById(R.id.edit_item_delete);
		}
		@Override
		public void onItemSelected() {
			itemView.setBackgroundColor(Color.LTGRAY);
		}

		@Override
		public void onItemClear() {
			itemView.setBackgroundColor(0);
		}
	}
	
	class FooterViewHolder extends RecyclerView.ViewHolder{
		Button choose;
		public FooterViewHolder(View itemView) {
			super(itemView);
			choose = (Button) itemView.findViewById(R.id.edit_view_choose);
		}
	}
	
	public interface OnChooseClickListener{
		void choose();
		void playVideo(int position);
	}

}
