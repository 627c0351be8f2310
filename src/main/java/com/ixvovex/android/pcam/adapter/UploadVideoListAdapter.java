/*
 * Lists pending video uploads, showing each title between coloured hash marks followed by a status
 * string chosen by uploadSate, and offers retry and cancel buttons on failed uploads. The buttons
 * act on the shared PcamApplication.uploadVideoList, not on this adapter's own list. Retry resets
 * the matching entry to state 0 and asks FxService to upload again; cancel removes the entry. Both
 * post a HomePageInfo on EventBus, with pageRefresh "0" or "3". reFresh points the adapter at that
 * shared list and redraws.
 */
package com.ixvovex.android.pcam.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.infomation.UploadVideoInfomation;
import com.ixvovex.android.pcam.main.info.HomePageInfo;
import com.ixvovex.android.pcam.services.FxService;

import java.util.List;

public class UploadVideoListAdapter extends BaseAdapter {
    private List<UploadVideoInfomation> mData;
    private Context mContext;

    public UploadVideoListAdapter(Context context, List<UploadVideoInfomation> mData) {
        mContext = context;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not asked for any.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public UploadVideoInfomation getItem(int position) {
        return mData != null ? mData.get(position) : null;
    }
    
	public void reFresh(){
		// After this the adapter and the buttons use the same list object, so an entry removed by
		// cancel also drops out as a row at the next redraw.
		mData = PcamApplication.uploadVideoList;
		notifyDataSetChanged();
	}
	
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final UploadVideoInfomation data = mData.get(position);
        if (convertView == null){
        	viewHolder = new ViewHolder();
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_video_item_layout, parent, false);
        	viewHolder.upload_title_text = (TextView) convertView.findViewById(R.id.upload_title_text);
        	viewHolder.failLayout = (LinearLayout) convertView.findViewById(R.id.upload_fail_layout);
        	viewHolder.reloadImg = (ImageView) convertView.findViewById(R.id.upload_again_image);
        	viewHolder.cancelImg = (ImageView) convertView.findViewById(R.id.upload_again_cancel);
        	convertView.setTag(viewHolder);
        }else{
        	viewHolder = (ViewHolder) convertView.getTag();
        }

        // The plain title is set first. States 0 to 3 replace it with the title plus a status
        // string, so any other value keeps this text and leaves failLayout as the recycled row had
        // it.
        viewHolder.upload_title_text.setText(Html.fromHtml("<font color='#FCD64F'><b># </font></b>"+data.titleName+"<font color='#FCD64F'><b> #</font></b>"));
        if(data.uploadSate == 3){
        	viewHolder.upload_title_text.setText(Html.fromHtml("<font color='#FCD64F'><b># </font></b>"+data.titleName+"<font color='#FCD64F'><b> #</font></b>"+mContext.getString(R.string.upload_fail_text)));
        	viewHolder.failLayout.setVisibility(View.VISIBLE);
        	// These listeners are replaced on every bind of a failed row and capture this row's
        	// data. The other states hide failLayout, so stale listeners on a recycled row cannot
        	// be tapped.
        	viewHolder.reloadImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					for (int i = 0; i < PcamApplication.uploadVideoList.size(); i++) {
						// Matching by fileName finds the entry even when the shared list is not
						// the one this row was drawn from; only the first match is changed.
						if(PcamApplication.uploadVideoList.get(i).fileName.equals(data.fileName)){
							PcamApplication.uploadVideoList.get(i).uploadSate = 0;
							break;
						}
					}
					// FxService.instance must be set when this runs, or the call throws
					// NullPointerException.
					FxService.instance.reUploadVideo();
					HomePageInfo homePageInfo = new HomePageInfo();
					// "0" is posted after a retry and "3" after a cancel, so subscribers can tell
					// the two apart.
					homePageInfo.pageRefresh = "0";
					EventBus.getDefault().post(homePageInfo);
				}
			});
        	viewHolder.cancelImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					for (int i = 0; i < PcamApplication.uploadVideoList.size(); i++) {
						if(PcamApplication.uploadVideoList.get(i).fileName.equals(data.fileName)){
							// Breaking right after the removal means the index shift it causes
							// never affects the loop.
							PcamApplication.uploadVideoList.remove(i);
							break;
						}
					}
					HomePageInfo homePageInfo = new HomePageInfo();
					homePageInfo.pageRefresh = "3";
					EventBus.getDefault().post(homePageInfo);
				}
			});
        }else if(data.uploadSate == 0){
        	viewHolder.upload_title_text.setText(Html.fromHtml("<font color='#FCD64F'><b># </font></b>"+data.titleName+"<font color='#FCD64F'><b> #</font></b>"+mContext.getString(R.string.upload_waiting_text)));
        	viewHolder.failLayout.setVisibility(View.GONE);
        }else if(data.uploadSate == 1){
        	viewHolder.upload_title_text.setText(Html.fromHtml("<font color='#FCD64F'><b># </font></b>"+data.titleName+"<font color='#FCD64F'><b> #</font></b>"+mContext.getString(R.string.uploading_text)));
        	viewHolder.failLayout.setVisibility(View.GONE);
        }else if(data.uploadSate == 2){
        	viewHolder.upload_title_text.setText(Html.fromHtml("<font color='#FCD64F'><b># </font></b>"+data.titleName+"<font color='#FCD64F'><b> #</font></b>"+mContext.getString(R.string.upload_addother_success)));
        	viewHolder.failLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder{
    	TextView upload_title_text;
    	LinearLayout failLayout;
    	ImageView reloadImg,cancelImg;
    }
}
