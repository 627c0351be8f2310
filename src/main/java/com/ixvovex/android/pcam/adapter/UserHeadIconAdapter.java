/*
 * Shows user avatars loaded through the image loader, and each one opens that user's video list
 * when tapped. Rows are recycled through a ViewHolder that also keeps the user id of the entry
 * currently bound, and the click handler reads that id. refresh either swaps the list or just
 * redraws it.
 */
package com.ixvovex.android.pcam.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.infomation.UserHeadAndId;
import com.ixvovex.android.pcam.tool.CircleImageView;
import com.ixvovex.android.pcam.tool.InitImageLoader;
import com.ixvovex.android.pcam.view.VideoListActivity_;

import java.util.List;

public class UserHeadIconAdapter extends BaseAdapter{

	Context context;
	LayoutInflater mInflater;
	InitImageLoader initImageLoader;
	List<UserHeadAndId> UserHeadAndIdList;
	public UserHeadIconAdapter(Context context, List<UserHeadAndId> UserHeadAndIdList) {
		super();
		this.context = context;
		this.UserHeadAndIdList = UserHeadAndIdList;
		this.initImageLoader = new InitImageLoader();
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero items.
		return UserHeadAndIdList != null ? UserHeadAndIdList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return UserHeadAndIdList != null ? UserHeadAndIdList.get(index) : null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		final UserHeadAndId userHeadAndId = UserHeadAndIdList.get(index);
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.user_head_icon_adapter, null);
			viewHolder.head_icon = (CircleImageView)convertView.findViewById(R.id.head_icon);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initImageLoader.getImageLoader().displayImage(userHeadAndId.userHeadUrl , viewHolder.head_icon, initImageLoader.getOptions());
		// Storing the id on the holder makes the handler read the id of the user this row shows
		// when it is tapped.
		viewHolder.playerId = userHeadAndId.userId;
		// The anonymous listener needs an effectively final reference to the holder.
		final ViewHolder holder = viewHolder;
		viewHolder.head_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, VideoListActivity_.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("userId", holder.playerId);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	class ViewHolder{
		CircleImageView head_icon;
		int playerId;
	}
	
	/**
	 * Only the reference is swapped; later changes to the passed list appear at the next redraw.
	 */
	public void refresh(List<UserHeadAndId> userHeadAndId){
		UserHeadAndIdList = userHeadAndId;
		notifyDataSetChanged();
	}
	
	/**
	 * For callers that changed the held list in place.
	 */
	public void refresh(){
		notifyDataSetChanged();
	}
}
