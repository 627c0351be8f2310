/*
 * Shows the markBookName of each SeacherMarkBookInfo in a one-text row, recycling rows through a
 * ViewHolder kept in the view's tag. The two refresh methods either replace the backing list or
 * empty it, and both redraw the list view.
 */
package com.ixvovex.android.pcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.infomation.SeacherMarkBookInfo;

import java.util.List;

public class MarkBookAdapter  extends BaseAdapter{
	List<SeacherMarkBookInfo> titleinfolist;
	LayoutInflater mInflater;
	boolean isPaiActivity = true;
	Context context;
	
	public MarkBookAdapter(final Context context,List<SeacherMarkBookInfo> titleinfolist,boolean isPaiActivity){
		super();
		this.context = context;
		this.titleinfolist = titleinfolist;
		mInflater = LayoutInflater.from(context);
		this.isPaiActivity = isPaiActivity;
	}
	@Override
	public int getCount() {
		return titleinfolist.size();
	}

	@Override
	public Object getItem(int index) {
		return titleinfolist.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		final SeacherMarkBookInfo titleInfo = titleinfolist.get(index);
		ViewHolder viewHolder = null;
		// On first use, the row is inflated and its TextView cached in the tag; recycled rows
		// fetch the holder back with getTag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.markboot_adapter_layout, null);
			viewHolder.action_title = (TextView) convertView.findViewById(R.id.markbook_name);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.action_title.setText(titleInfo.markBookName);
		
		return convertView;
	}
	
	class ViewHolder{
	
		TextView action_title;
	}
	
	/**
	 * Only the reference is swapped, so later changes to the passed list appear at the next
	 * redraw.
	 */
	public void refresh(List<SeacherMarkBookInfo> titleinfolist){
		this.titleinfolist = titleinfolist;
		notifyDataSetChanged();
	}
	
	/**
	 * Clears the held list object in place. That object is the caller's own list from the
	 * constructor or from the last refresh(list), so that list is emptied too.
	 */
	public void refresh(){
		titleinfolist.clear();
		notifyDataSetChanged();
	}

	
}
