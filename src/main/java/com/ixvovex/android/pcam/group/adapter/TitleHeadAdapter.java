package com.ixvovex.android.pcam.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.tool.CircleImageView;
import com.ixvovex.android.pcam.tool.InitImageLoader;

import java.util.List;

/**
 * Grid of round avatars, one per URL.
 */
public class TitleHeadAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> icons;
	private InitImageLoader initImageLoader;

	public TitleHeadAdapter(Context context, List<String> icons) {
		this.icons = icons;
		mInflater = LayoutInflater.from(context);
		initImageLoader = new InitImageLoader(context);
	}

	@Override
	public int getCount() {
		return icons != null ? icons.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_head_icon_adapter, parent, false);
		}
		CircleImageView headIcon = (CircleImageView) convertView.findViewById(R.id.head_icon);
		initImageLoader.getImageLoader().displayImage(icons.get(position), headIcon, initImageLoader.getOptions());
		return convertView;
	}
}
