package com.ixvovex.android.pcam.group.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvovex.android.pcam.group.titlegroup.TitleGroupManagerInfo;
import com.ixvovex.android.pcam.tool.CircleImageView;
import com.ixvovex.android.pcam.tool.InitImageLoader;
import com.ixvovex.android.pcam.tool.Utils;

import java.util.List;

/**
 * Grid of group members: round avatar above the user name.
 */
public class TitleGroupManageAdapter extends BaseAdapter {

	private Context context;
	private List<TitleGroupManagerInfo> members;
	private InitImageLoader initImageLoader;

	public TitleGroupManageAdapter(Context context, List<TitleGroupManagerInfo> members) {
		this.context = context;
		this.members = members;
		initImageLoader = new InitImageLoader(context);
	}

	@Override
	public int getCount() {
		return members != null ? members.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			int padding = Utils.pxFromDp(context, 8);
			layout.setPadding(padding, padding, padding, padding);
			int size = Utils.pxFromDp(context, 50);
			viewHolder.headIcon = new CircleImageView(context);
			layout.addView(viewHolder.headIcon, new LinearLayout.LayoutParams(size, size));
			viewHolder.userName = new TextView(context);
			viewHolder.userName.setGravity(Gravity.CENTER);
			viewHolder.userName.setSingleLine(true);
			viewHolder.userName.setTextColor(Color.DKGRAY);
			layout.addView(viewHolder.userName, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			convertView = layout;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TitleGroupManagerInfo member = members.get(position);
		initImageLoader.getImageLoader().displayImage(member.headIcon, viewHolder.headIcon, initImageLoader.getOptions());
		viewHolder.userName.setText(member.userName);
		return convertView;
	}

	class ViewHolder {
		CircleImageView headIcon;
		TextView userName;
	}
}
