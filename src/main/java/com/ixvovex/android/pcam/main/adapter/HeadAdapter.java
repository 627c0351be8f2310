/*
 * Adapter showing one circular avatar per user, each ringed with a 1.5 dp grey border. Tapping an
 * avatar opens that user's video list, unless it belongs to the signed-in user, whose id is read
 * from the user_info preferences.
 */
package com.ixvovex.android.pcam.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.main.info.IconAndId;
import com.ixvovex.android.pcam.tool.CircleImageView;
import com.ixvovex.android.pcam.tool.InitImageLoader;
import com.ixvovex.android.pcam.tool.Utils;
import com.ixvovex.android.pcam.view.VideoListActivity_;

import java.util.List;

public class HeadAdapter extends BaseAdapter
{
	Context context;
	List<IconAndId> icons;
	LayoutInflater mInflater;
	InitImageLoader initImageLoader;
	Activity activity;
	Resources resources;
	private SharedPreferences sharedPreferences;

	public HeadAdapter(Activity activity, Context context, List<IconAndId> icons)
	{
		this.context = context;
		this.icons = icons;
		initImageLoader = new InitImageLoader();
		mInflater = LayoutInflater.from(context);
		// Read on each tap, so a change to the stored id is seen without rebuilding the adapter.
		sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		resources = this.context.getResources();
		this.activity = activity;

	}

	@Override
	public int getCount()
	{
		return icons.size();
	}

	@Override
	public Object getItem(int position)
	{
		return icons.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final IconAndId iconAndId = icons.get(position);
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.head_adapter, null);
			viewHolder.headCover = (CircleImageView) convertView.findViewById(R.id.headCover);
			// The border width is converted from 1.5 dp to pixels for the screen density.
			viewHolder.headCover.setBorderWidth(Utils.pxFromDp(context, 1.5f));
			viewHolder.headCover.setBorderColor(Color.parseColor("#e8e8e8"));
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The image and click listener are set on every bind, so a recycled view shows and opens
		// the current user.
		initImageLoader.getImageLoader().displayImage(iconAndId.icon, viewHolder.headCover, initImageLoader.getOptions());

		viewHolder.headCover.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The default 0 applies when no id is stored. For example, with stored id 42, a
				// tap on user 42 does nothing, while a tap on user 7 opens that user's videos.
				if (iconAndId.userId != sharedPreferences.getInt("id", 0))
				{
					Intent intent = new Intent(context, VideoListActivity_.class);
					intent.putExtra("userId", iconAndId.userId);
					activity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class ViewHolder
	{
		CircleImageView headCover;
	}
}
