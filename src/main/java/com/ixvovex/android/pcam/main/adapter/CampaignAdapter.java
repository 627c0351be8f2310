/*
 * List adapter that draws one row per campaign: its tag name framed by coloured bold # marks, up
 * to four participant avatars, and a click target that opens that tag's video list. Rows are
 * recycled through a ViewHolder kept in the view tag. The adapter keeps the list it is given. The
 * three refresh methods either replace that list, append to it, or just redraw after outside
 * changes.
 */
package com.ixvovex.android.pcam.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.main.info.CampaignInfo;
import com.ixvovex.android.pcam.tool.CircleImageView;
import com.ixvovex.android.pcam.tool.InitImageLoader;
import com.ixvovex.android.pcam.view.VideoListPageActivity_;

import java.util.ArrayList;
import java.util.List;

public class CampaignAdapter extends BaseAdapter
{
	Context context;
	List<CampaignInfo> campaignInfoList;
	LayoutInflater mInflater;
	InitImageLoader initImageLoader;
	Activity activity;

	public CampaignAdapter(Activity activity, Context context, List<CampaignInfo> campaignInfoList)
	{
		this.context = context;
		// The list is held by reference, so changes the caller makes to it show after reFresh().
		this.campaignInfoList = campaignInfoList;
		this.activity = activity;
		initImageLoader = new InitImageLoader();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return campaignInfoList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return campaignInfoList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final CampaignInfo campaignInfo = campaignInfoList.get(position);
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is offered; its views are looked up
		// once and kept in the holder.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.campaign_adapter, null);
			viewHolder.headCover1 = (CircleImageView) convertView.findViewById(R.id.headCover1);
			// A fully transparent border colour, so the avatars show no visible ring.
			viewHolder.headCover1.setBorderColor(Color.parseColor("#00000000"));
			viewHolder.headCover2 = (CircleImageView) convertView.findViewById(R.id.headCover2);
			viewHolder.headCover2.setBorderColor(Color.parseColor("#00000000"));
			viewHolder.headCover3 = (CircleImageView) convertView.findViewById(R.id.headCover3);
			viewHolder.headCover3.setBorderColor(Color.parseColor("#00000000"));
			viewHolder.headCover4 = (CircleImageView) convertView.findViewById(R.id.headCover4);
			viewHolder.headCover4.setBorderColor(Color.parseColor("#00000000"));
			viewHolder.eventTitle = (TextView) convertView.findViewById(R.id.eventTitle);
			
			viewHolder.tv_event = (TextView) convertView.findViewById(R.id.tv_event);
			viewHolder.act_map_adapter_layout = (RelativeLayout) convertView.findViewById(R.id.act_map_adapter_layout);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String leftSign = "# ";
		String rightSign = " #";
		
		// Html.fromHtml renders the font and bold tags. For example, tagName "travel" shows as "#
		// travel #", with both marks coloured and bold.
		viewHolder.eventTitle.setText(
				Html.fromHtml(
				"<font color='#FCD64F'><b>" + leftSign + "</font></b>" + 
				campaignInfo.tagName + 
				"<font color='#FCD64F'><b>" + rightSign + "</font></b>"));
		final List<CircleImageView> circleImageViewList = new ArrayList<CircleImageView>();
		circleImageViewList.add(viewHolder.headCover1);
		viewHolder.headCover1.setBorderColor(Color.parseColor("#00000000"));
		circleImageViewList.add(viewHolder.headCover2);
		viewHolder.headCover2.setBorderColor(Color.parseColor("#00000000"));
		circleImageViewList.add(viewHolder.headCover3);
		viewHolder.headCover3.setBorderColor(Color.parseColor("#00000000"));
		circleImageViewList.add(viewHolder.headCover4);
		viewHolder.headCover4.setBorderColor(Color.parseColor("#00000000"));
		
		// Icon URLs load in order into the four slots, the i-th URL into headCover(i+1). The
		// branches below put tran_head into the unused slots, which also clears avatars left over
		// from a recycled row. For example, with 2 icons, slots 1 and 2 load images and slots 3
		// and 4 get the placeholder.
		for (int i = 0; i < campaignInfo.icon.size(); i++)
		{
			initImageLoader.getImageLoader().displayImage(campaignInfo.icon.get(i), circleImageViewList.get(i), initImageLoader.getOptions());
		}
		// 当数据不足4条的时候没有，则用原图来填满
		if (campaignInfo.icon.size() == 0)
		{
			viewHolder.headCover1.setImageResource(R.drawable.tran_head);
			viewHolder.headCover2.setImageResource(R.drawable.tran_head);
			viewHolder.headCover3.setImageResource(R.drawable.tran_head);
			viewHolder.headCover4.setImageResource(R.drawable.tran_head);
		}
		else if (campaignInfo.icon.size() == 1)
		{
			viewHolder.headCover2.setImageResource(R.drawable.tran_head);
			viewHolder.headCover3.setImageResource(R.drawable.tran_head);
			viewHolder.headCover4.setImageResource(R.drawable.tran_head);
		}
		else if (campaignInfo.icon.size() == 2)
		{
			viewHolder.headCover3.setImageResource(R.drawable.tran_head);
			viewHolder.headCover4.setImageResource(R.drawable.tran_head);
		}
		else if (campaignInfo.icon.size() == 3)
		{
			viewHolder.headCover4.setImageResource(R.drawable.tran_head);
		}
		
		// A new listener is set on each bind, so a click uses this row's campaign rather than the
		// one from an earlier use of the view.
		viewHolder.act_map_adapter_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag name and id travel to the video list as the "title" and "tagId" extras.
				Intent intent = new Intent(context, VideoListPageActivity_.class);
				intent.putExtra("title", campaignInfo.tagName);
				intent.putExtra("tagId", campaignInfo.tagId);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Clears the list object held so far, which the caller may still share, then adopts the given
	 * list as the new backing list.
	 */
	public void reFresh(List<CampaignInfo> campaignInfoList)
	{
		this.campaignInfoList.clear();
		this.campaignInfoList = campaignInfoList;
		notifyDataSetChanged();
	}
	/**
	 * Appends each given item to the current list, keeping the rows already shown.
	 */
	public void refresh(List<CampaignInfo> campaignInfoList){
		for (int i = 0; i < campaignInfoList.size(); i++)
		{
			this.campaignInfoList.add(campaignInfoList.get(i));
		}
		notifyDataSetChanged();
	}
	/**
	 * Only redraws, for when the held list was changed in place.
	 */
	public void reFresh()
	{
		notifyDataSetChanged();
	}

	/**
	 * Holds a row's views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder
	{
		CircleImageView headCover1;
		CircleImageView headCover2;
		CircleImageView headCover3;
		CircleImageView headCover4;
		TextView eventTitle;
		TextView tv_event;
		RelativeLayout act_map_adapter_layout;
	}
}
