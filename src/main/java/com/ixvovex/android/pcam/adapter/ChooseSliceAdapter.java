/*
 * Feeds a list view with Slice rows, each showing a thumbnail loaded by URL and the owner's name.
 * Data only grows, through addNewData. Taps on the thumbnail and on the add button are passed to
 * OnAddBtnClickListener as the row's position, and the owner maps the position back to a slice.
 */
package com.ixvovex.android.pcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.infomation.SliceInfo.Slice;
import com.ixvovex.android.pcam.tool.InitImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChooseSliceAdapter extends BaseAdapter{
	private List<Slice> mData;
	private OnAddBtnClickListener mListener;
	private LayoutInflater mInflater;
	private Context mContext;
	private InitImageLoader initImageLoader;
	
	public ChooseSliceAdapter(Context context, OnAddBtnClickListener listener){
		mContext = context;
		mData = new ArrayList<Slice>();
		mListener = listener;
		initImageLoader = new InitImageLoader();
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0 ;
	}

	@Override
	public Slice getItem(int position) {
		return mData != null ? mData.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to the current rows instead of replacing them, then redraws the list.
	 */
	public void addNewData(List<Slice> data){
		mData.addAll(data);
		notifyDataSetChanged();
	}
	
	/**
	 * Changes only the model's text and does not call notifyDataSetChanged.
	 */
	public void setSubtitle(int index, String subtitle) {
		mData.get(index).setText(subtitle);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Slice data = getItem(position);
		ViewHolder viewHolder = null;
		// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
		// view is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.choose_slice_item_layout, parent, false);
			viewHolder.video = (ImageView)convertView.findViewById(R.id.choose_slice_item_img);
			viewHolder.name = (TextView) convertView.findViewById(R.id.choose_slice_item_name);
			viewHolder.add = (Button) convertView.findViewById(R.id.choose_slice_add_btn);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initImageLoader.getImageLoader().displayImage(data.getSliceTitlePageUrl(), viewHolder.video, initImageLoader.getOptions());
		// The listeners are replaced on every bind, so a recycled row reports its current position
		// and not the one it first showed.
		viewHolder.video.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mListener.playVideo(position);
			}
			
		});
		viewHolder.name.setText(data.getOwnerName());
		viewHolder.add.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mListener.select(position);
			}
			
		});
		return convertView;
	}
	
	class ViewHolder{
		ImageView video;
		TextView name;
		Button add;
	}
	
	public interface OnAddBtnClickListener{
		void select(int postion);
		void playVideo(int position);
	}
}
