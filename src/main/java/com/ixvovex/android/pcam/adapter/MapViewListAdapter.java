/*
 * Binds each TagInfo to a map list row that shows its name, up to four avatar images and a "+N"
 * overflow count, and opens the tag's video list page when the row is tapped. getView inflates a
 * fresh row and ViewHolder on every call instead of reusing convertView, so each row starts from
 * the layout's default visibility. The list is held by reference, so the click handler reads
 * whatever entry sits at the row's position when it is tapped.
 */
package com.ixvovex.android.pcam.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.infomation.TagInfo;
import com.ixvovex.android.pcam.tool.CircleImageView;
import com.ixvovex.android.pcam.view.VideoListPageActivity_;

import java.util.List;

public class MapViewListAdapter extends BaseAdapter{

	/**
	 * Held by reference: getCount, getItem and the click handler all read this same list.
	 */
	private List<TagInfo> tagInfoList;

	private Context ctx;
	
	public MapViewListAdapter(Context ctx,List<TagInfo> tagInfoList) {
		super();
		this.ctx = ctx;
		this.tagInfoList = tagInfoList;
	}
	
	@Override
	public int getCount() {
		return tagInfoList.size();
	}

	@Override
	public TagInfo getItem(int position) {
		return tagInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		ViewHolder vh = new ViewHolder();
		// Inflating on every call means no cover hidden for an earlier row carries over, and the
		// visibility switch below relies on that because it only ever hides covers.
		convertView = View.inflate(ctx, R.layout.act_map_listview_item, null);
		vh.act_map_adapter_layout = (RelativeLayout) convertView.findViewById(R.id.act_map_adapter_layout);
		vh.headCover1 = (CircleImageView) convertView.findViewById(R.id.headCover1);
		vh.headCover2 = (CircleImageView) convertView.findViewById(R.id.headCover2);
		vh.headCover3 = (CircleImageView) convertView.findViewById(R.id.headCover3);
		vh.headCover4 = (CircleImageView) convertView.findViewById(R.id.headCover4);

		vh.eventTitle = (TextView) convertView.findViewById(R.id.eventTitle);
		vh.tv_event = (TextView) convertView.findViewById(R.id.tv_event);
		TagInfo tagInfo = tagInfoList.get(position);

		vh.eventTitle.setText(tagInfo.getTagName());

		// Icons at odd indexes fill the four head covers in order
		for (int i = 0; i < tagInfo.getIcons().size(); i++) {

			// Index 1 goes to cover 1, 3 to cover 2, 5 to cover 3 and 7 to cover 4; even indexes
			// and odd ones from 9 on are skipped.
			if (i%2 == 1) {
				switch (i) {
				case 1:
					vh.headCover1.setHttpImage((String) tagInfo.getIcons().get(i));
					break;
				case 3:
					vh.headCover2.setHttpImage((String) tagInfo.getIcons().get(i));
					break;
				case 5:
					vh.headCover3.setHttpImage((String) tagInfo.getIcons().get(i));
					break;
				case 7:
					vh.headCover4.setHttpImage((String) tagInfo.getIcons().get(i));
					break;
				default:
					break;
				}
			}
		}
		// Above four, all covers stay visible and the extra count is shown; for example, count 6
		// gives "+2". Otherwise covers past the count are hidden and tv_event keeps its layout
		// text.
		if (tagInfo.getCount() > 4) {
			vh.tv_event.setText("+" + (tagInfo.getCount() - 4) );
		} else {
			// Count 2 hides covers 3 and 4, count 4 hides none, and a negative count falls to
			// default and also hides none.
			switch (tagInfo.getCount()) {
			case 0:
				vh.headCover1.setVisibility(View.GONE);
				vh.headCover2.setVisibility(View.GONE);
				vh.headCover3.setVisibility(View.GONE);
				vh.headCover4.setVisibility(View.GONE);
				break;
			case 1:
				vh.headCover2.setVisibility(View.GONE);
				vh.headCover3.setVisibility(View.GONE);
				vh.headCover4.setVisibility(View.GONE);
				break;
			case 2:
				vh.headCover3.setVisibility(View.GONE);
				vh.headCover4.setVisibility(View.GONE);
				break;
			case 3:
				vh.headCover4.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		
		convertView.setTag(vh);
		
		vh.act_map_adapter_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx,VideoListPageActivity_.class);
				// This reads the list again at tap time instead of using the captured tagInfo, so
				// if the list changed since binding, the extras come from the entry now at this
				// position.
				intent.putExtra("title",tagInfoList.get(position).getTagName());
				intent.putExtra("tagId",tagInfoList.get(position).getTagId());
				ctx.startActivity(intent);
			}
		});
		
		return convertView;
	}
	static class ViewHolder{
		RelativeLayout act_map_adapter_layout;
		CircleImageView headCover1,headCover2,headCover3,headCover4;
		TextView eventTitle,tv_event;
	}
}
