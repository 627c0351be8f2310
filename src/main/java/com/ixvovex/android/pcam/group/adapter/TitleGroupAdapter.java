/*
 * Feeds a RecyclerView whose first row is a header with no data. Each later row shows one
 * TitleGroupInfo: a cover image loaded through InitImageLoader and a grid of icons through
 * TitleHeadAdapter. Row p shows mData[p-1], and getItemCount adds one for the header, so those two
 * methods must change together. refreshData only appends rows and announces the inserted range.
 * Tapping a cover opens FullScreenDisplayVideoActivity_ for that item's video.
 */
package com.ixvovex.android.pcam.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.group.titlegroup.TitleGroupInfo;
import com.ixvovex.android.pcam.tool.InitImageLoader;
import com.ixvovex.android.pcam.view.FullScreenDisplayVideoActivity_;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TitleGroupAdapter extends RecyclerView.Adapter<TitleGroupAdapter.ViewHolder> {
	private static String TAG = "VoteAdapter";
	private LayoutInflater mInflater;
	private List<TitleGroupInfo> mData;
	private Context context;
	Random random;
	InitImageLoader initImageLoader;
	/**
	 * The constructor's context cast to Activity and used to start the video screen; passing a
	 * non-Activity context throws ClassCastException in the constructor.
	 */
	private Activity mContext;
	public int tagId;
	class ViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout video_layout;
		RelativeLayout all_layout;
		ImageView image_view;
		GridView grid_view;
		public ViewHolder(View itemView) {
			super(itemView);
			video_layout = (RelativeLayout) itemView.findViewById(R.id.video_layout);
			image_view = (ImageView) itemView.findViewById(R.id.image_view);
			grid_view = (GridView) itemView.findViewById(R.id.grid_view);
			all_layout = (RelativeLayout) itemView.findViewById(R.id.all_layout);
		}
		
	}

	public TitleGroupAdapter(Context ctx,int tagId) {
		mContext = (Activity) ctx;
		context = ctx;
		mInflater = LayoutInflater.from(ctx);
		initImageLoader = new InitImageLoader();
		mData = new ArrayList<TitleGroupInfo>();
		random = new Random();
		this.tagId = tagId;
	}

	public void refreshData(List<TitleGroupInfo> data,int tagId) {
		// new items start after the current ones (position 0 is the header)
		int start = getItemCount();
		// Appends without clearing, so passing the same list twice shows its rows twice. Example:
		// with 3 items the count is 4, so 2 new items are announced at positions 4 and 5.
		mData.addAll(data);
		this.tagId = tagId;
		notifyItemRangeInserted(start, data.size());
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = this.mInflater.inflate(R.layout.title_group_adapter, viewGroup,false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// The header has no data item, so binding stops here before mData is indexed. A recycled
		// holder first drops the cover, avatars and click of the item it showed before.
		if (position == 0) {
			initImageLoader.getImageLoader().displayImage(null, holder.image_view, initImageLoader.getOptions());
			holder.grid_view.setAdapter(null);
			holder.image_view.setOnClickListener(null);
			// The empty listener makes the header row take taps without acting on them.
			holder.all_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			return;
		}
		// Row 1 maps to mData[0]; the minus one undoes the header offset.
		final TitleGroupInfo titleGroupInfo = mData.get(position-1);
		initImageLoader.getImageLoader().displayImage(titleGroupInfo.coverUrl, holder.image_view, initImageLoader.getOptions());
		// A new TitleHeadAdapter is built on every bind to show this item's icons list in the
		// grid.
		TitleHeadAdapter titleHeadAdapter = new TitleHeadAdapter(context, titleGroupInfo.icons);
		holder.grid_view.setAdapter(titleHeadAdapter);
		holder.image_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The extras carry the item's video URL, cover URL and mvId to the full-screen
				// player, which is started from the Activity kept in mContext.
				Intent intent = new Intent(context, FullScreenDisplayVideoActivity_.class);
				intent.putExtra("videoPath", titleGroupInfo.videoUrl);
				intent.putExtra("coverPath", titleGroupInfo.coverUrl);
				intent.putExtra("mvId",titleGroupInfo.mvId);
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mData.size()+1;
	}
}
