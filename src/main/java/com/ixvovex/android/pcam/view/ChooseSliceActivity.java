/*
 * Shows a paged list of the user's own video slices so one can be picked for an edit session. The
 * launching intent supplies the ids already in the edit list, and each page fetched by a POST
 * request skips those ids. Reaching the end of the list triggers onLoadMore, which bumps the page
 * after a one-second delay and requests it; a rejected, failed or empty page rolls the counter
 * back. Tapping add returns the chosen slice to the caller as an activity result and finishes,
 * unless the limit is reached; tapping play opens a full-screen player.
 */
package com.ixvovex.android.pcam.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixvovex.android.pcam.BaseActivity;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.adapter.ChooseSliceAdapter;
import com.ixvovex.android.pcam.infomation.SliceInfo;
import com.ixvovex.android.pcam.tool.TokenTimeoutFix;
import com.ixvovex.android.pcam.tool.WebAddress;
import com.ixvovex.android.pcam.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseSliceActivity extends BaseActivity implements XListView.IXListViewListener {
	
	/**
	 * Tag that lets each new page request cancel a pending one, so only the latest request is
	 * answered.
	 */
	private static final String TAG_PERSON_VIDEO = "person_video";
	
	private XListView mListview;
	
	private ChooseSliceAdapter mAdapter;
	
	private Handler mHandler;
	
	/**
	 * Cap on slices in the edit list; with 5 already present a pick is still allowed, with 6 it is
	 * refused.
	 */
	private final int SLICE_UPPER_LIMIT = 6;
	
	/**
	 * One-based page index, raised before each load-more request and lowered again when that page
	 * adds no rows.
	 */
	private int mPageNum = 1;
	
	/**
	 * Count of slices already in the edit list, taken from the intent; a single pick finishes the
	 * screen, so it is never updated here.
	 */
	private int mEditVideoCount = 1;
	
	private ArrayList<Integer> mEditVideoIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_slice_layout);		
		initIntent();		
		// Bound to the main thread, so the delayed load-more runnable runs on the UI thread.
		mHandler = new Handler();
		initLayout();
	}
	
	private void initIntent() {
		// The caller must supply this extra; a missing list makes the size call below throw.
		mEditVideoIds = getIntent().getIntegerArrayListExtra("sliceMvIdList");
		mEditVideoCount = mEditVideoIds.size();
	}
	
	private void initLayout() {
		initHead();
		initBody();
	}
	
	private void initHead() {
		ImageView back = (ImageView)findViewById(R.id.choose_backImgBtn);
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initBody() {
		mListview = (XListView)findViewById(R.id.choose_listview);		
		// Pull-to-refresh stays off, matching the empty onRefresh; loading more at the bottom is
		// on and fires on its own.
		mListview.setPullRefreshEnable(false);
		mListview.setPullLoadEnable(true);
		mListview.setAutoLoadEnable(true);
		mListview.setXListViewListener(this);
		mListview.setRefreshTime(getTime());	
		
		mAdapter = new ChooseSliceAdapter(this, new ChooseSliceAdapter.OnAddBtnClickListener() {
			
			@Override
			public void select(final int position) {
				if (mEditVideoCount < SLICE_UPPER_LIMIT) {
					Intent intent = new Intent(ChooseSliceActivity.this, EditVideoActivity.class);
					intent.putExtra("slice", mAdapter.getItem(position));
					// EditVideoActivity matches this result code with its request code and reads
					// the slice from the "slice" extra.
					ChooseSliceActivity.this.setResult(EditVideoActivity.EDIT_RESULT_CODE, intent);
					finish();
				} else {
					Toast.makeText(ChooseSliceActivity.this, R.string.enough_slice_resource, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void playVideo(final int position) {
				SliceInfo.Slice slice = mAdapter.getItem(position);
				
				Intent intent = new Intent(ChooseSliceActivity.this, FullScreenDisplayVideoActivity_.class);
				intent.putExtra("videoPath", slice.getSliceUrl());
				intent.putExtra("coverPath", slice.getSliceTitlePageUrl());
				intent.putExtra("mvId", slice.getVideoId());
				startActivity(intent);
			}
		});
		mListview.setAdapter(mAdapter);
		
		// The first page is requested as soon as the list exists.
		getPersonVideo(mPageNum);
	}
	
	private String getTime() { 
		// Text for the list header's last-refresh label.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA); 
		return format.format(new Date()); 
	}
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page is raised only when the delayed runnable fires, one second after the
				// load-more trigger.
				mPageNum ++;
				getPersonVideo(mPageNum);
			}
		}, 1000);
		
	}
	
	/**
	 * Linear scan over the ids passed in; stops at the first match and returns false for an empty
	 * list.
	 */
	private boolean isSameSlice(int newId) {
		boolean isSame = false;
		for (int i = 0; i < mEditVideoIds.size(); i++) {
			int exitId = mEditVideoIds.get(i);
			if (newId == exitId) {
				isSame = true;
				break;
			}
		}		
		return isSame;
	}
	
	// loads one page of the user's own videos, skipping slices already in the edit list
	private void getPersonVideo(int pageNum){
		WebAddress webAddress = new WebAddress(this);
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("pageNum", pageNum);
		// Drops any pending page request so an older response cannot arrive after a newer one.
		PcamApplication.getHttpQueues().cancelAll(TAG_PERSON_VIDEO);
		JsonObjectRequest sendAddJSON = new JsonObjectRequest( JsonObjectRequest.Method.POST,
				webAddress.personVideo, new JSONObject(params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonobj) {
						// Responses whose msg equals this marker are handed to TokenTimeoutFix and
						// not parsed.
						if (jsonobj.optString("msg").equals("Hello World")) {
							TokenTimeoutFix.tokenTimeoutFix(ChooseSliceActivity.this);
						} else {
							if (jsonobj.optInt("retCode") == 1) {
								List<SliceInfo.Slice> sliceData = new ArrayList<SliceInfo.Slice>();
								JSONArray slices = jsonobj.optJSONArray("videoList");
								
								// The raw row count, before duplicates are dropped, decides
								// paging: 7 rows disables further loads, 10 keeps them on.
								if(slices.length() < 10){
									mListview.setPullLoadEnable(false);
								}else{
									mListview.setPullLoadEnable(true);
								}
								
								for (int i = 0; i < slices.length(); i++) {
									JSONObject data = slices.optJSONObject(i);
									SliceInfo.Slice slice = new SliceInfo.Slice();
									// A missing id becomes 0 and is still checked against the edit
									// list.
									int videoId = data.optInt("videoId", 0);
									if (!isSameSlice(videoId)) {
										slice.setVideoId(videoId);
										slice.setSliceUrl(data.optString("sliceUrl"));
										slice.setSliceTitlePageUrl(data.optString("sliceTitlePageUrl"));
										slice.setBeginTime(data.optLong("beginTime", 0));
										slice.setEndTime(data.optLong("endTime", 0));
										slice.setOwnerId(data.optInt("ownerId", 0));
										slice.setOwnerName(data.optString("ownerName"));
										slice.setOwnerIcon(data.optString("ownerIcon"));
										slice.setVideoLength(data.optString("videoLength"));
										// Starts with no subtitle text; EditVideoActivity sets it
										// later from the slice preview.
										slice.setText("");
										sliceData.add(slice);
									}									
								}
								
								if (sliceData.size() > 0) {
									mAdapter.addNewData(sliceData);
								} else{
									// Nothing new was added (empty page or only duplicates), so
									// the counter goes back to the last page that added rows.
									mPageNum --;
								}
								mListview.stopLoadMore();
							} else {
								// Any retCode other than 1 is a rejected page: undo the increment
								// and close the loading footer.
								mPageNum --;
								mListview.stopLoadMore();
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						mPageNum --;
						mListview.stopLoadMore();
						Toast.makeText(ChooseSliceActivity.this, R.string.please_check_net, Toast.LENGTH_SHORT).show();
					}
				});

		// No retries are allowed, so a failure reaches the error listener after the first attempt.
		sendAddJSON.setRetryPolicy(new DefaultRetryPolicy(0, -1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		sendAddJSON.setTag(TAG_PERSON_VIDEO);
		PcamApplication.getHttpQueues().add(sendAddJSON);
	}
	
}
