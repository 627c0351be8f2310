/*
 * Edits the slice list of one movie, named by the "mvId" extra, and submits it. onCreate registers
 * with EventBus, reads extras, builds a drag-sortable RecyclerView and, for a non-zero id, fetches
 * the movie's slices through HttpPostAndGet, which answers in httpResponse. Slices are added from
 * ChooseSliceActivity and get subtitle text from EditVideoDisplayActivity, both through
 * onActivityResult. Complete posts a non-empty list with SRT-style subtitles built from the slice
 * lengths, or offers to delete the movie when the list is empty. Either success posts a
 * VideoRefreshNotify for the launching screen and finishes.
 */
package com.ixvovex.android.pcam.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;
import com.ixvovex.android.pcam.BaseActivity;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.adapter.EditViewAdapter;
import com.ixvovex.android.pcam.adapter.helper.OnStartDragListener;
import com.ixvovex.android.pcam.adapter.helper.SimpleItemTouchHelperCallback;
import com.ixvovex.android.pcam.dialog.NoticeAlertDialog;
import com.ixvovex.android.pcam.dialog.ProgressDialog;
import com.ixvovex.android.pcam.group.util.StringUtil;
import com.ixvovex.android.pcam.infomation.SliceInfo;
import com.ixvovex.android.pcam.main.utils.VideoRefreshNotify;
import com.ixvovex.android.pcam.tool.HttpPostAndGet;
import com.ixvovex.android.pcam.tool.HttpResponseListener;
import com.ixvovex.android.pcam.tool.TokenTimeoutFix;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditVideoActivity extends BaseActivity implements HttpResponseListener, OnStartDragListener {
	
	/**
	 * The edit and delete tags let each new request cancel a pending one of the same kind; the
	 * detail tag is handed to HttpPostAndGet.
	 */
	private final String TAG_MOVIE_DETAIL = "tag_movie_detail";
	
	private final String TAG_EDIT_MOVIE = "tag_edit_movie";
	
	private final String TAG_DELETE_VIDEO = "tag_delete_video";
	
	/**
	 * Request and result codes shared with ChooseSliceActivity, which answers a pick with
	 * EDIT_RESULT_CODE and a "slice" extra.
	 */
	public static final int EDIT_REQUEST_CODE = 1012;
	
	public static final int EDIT_RESULT_CODE = 1013;
	
	/**
	 * Values for the "from" extra; editSuccess uses them to choose which refresh flag to set, and
	 * FROM_USERPAGE, the default, sets none.
	 */
	public static final int FROM_USERPAGE = 1151;
	
	public static final int FROM_VIDEO_LIST_AVTIVITY = 1152;
	
	public static final int FROM_VIDEO_LIST_PAGE_ACTIVITY = 1153;
	
	/**
	 * Its enabled state is the guard against sending a second edit or delete while one is pending.
	 */
	TextView complete;
	
	private RecyclerView mRecycleview;
	
	private EditViewAdapter mAdapter;
	
	private WebAddress mWebAddress;
	
	/**
	 * Movie id from the intent; 0 means no movie, which skips the detail fetch.
	 */
	private int mMvId = 0;
	
	private int mFrom = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_video_layout);
		// Any exception from registration is ignored so the screen still opens.
		try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {

        }
		
		// initData must run first: the adapter is built with mMvId and the detail fetch needs it.
		initData();
		initLayout();	
		getMovieDetail(mMvId);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Push and analytics calls are paired with the ones in onPause under the same page name.
		JPushInterface.onResume(this);
		
		MobclickAgent.onPageStart("EditPage");
    	MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		
		MobclickAgent.onPageEnd("EditPage");
    	MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);
	}
	
	private void initData() {
		mWebAddress = new WebAddress(this);
		mMvId = getIntent().getIntExtra("mvId", 0);
		// Without a "from" extra the screen behaves as if opened from the user page.
		mFrom = getIntent().getIntExtra("from", FROM_USERPAGE);
	}
	
	private void initLayout() {
		initTitle();
		initRecycleView();		
	}
	
	private void initTitle() {
		ImageView back = (ImageView)findViewById(R.id.edit_backImgBtn);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving drops unsent edits, so a confirmation comes first; onKeyDown does the
				// same for the hardware back key.
				NoticeAlertDialog dialog = new NoticeAlertDialog(EditVideoActivity.this, 
						R.string.edit_back_text,
						new NoticeAlertDialog.OnConfirmListener() {
							
							@Override
							public void confirm() {
								finish();
							}
						});
				dialog.show();
			}
		});
		
		complete = (TextView)findViewById(R.id.tv_complete);
		complete.setOnClickListener(new View.OnClickListener() {
			
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				// Stays disabled until the edit request answers. The delete prompt turns it back
				// on, and a confirmed delete keeps it off until a failure answers.
				complete.setEnabled(false);
				
				// A non-empty list is submitted behind a progress dialog tagged "dialog", which
				// the response handlers find by that tag to dismiss.
				if (mAdapter.getmData().size() > 0) {
					ProgressDialog.newInstance().show(getFragmentManager(), "dialog");
					doneEditMovie();
				} else {
					// An empty list re-enables the button and asks whether to delete the whole
					// movie instead.
					complete.setEnabled(true);
					NoticeAlertDialog dialog = new NoticeAlertDialog(EditVideoActivity.this, 
							R.string.delete_total_mv,
							new NoticeAlertDialog.OnConfirmListener() {
								
								@Override
								public void confirm() {
									complete.setEnabled(false);
									deleteVideo();
								}
							});
					dialog.show();
				}
			}
		});
	}
	
	private void initRecycleView() {
		mRecycleview = (RecyclerView)findViewById(R.id.edit_recycle_view);
		
		mAdapter = new EditViewAdapter(this, mMvId, new EditViewAdapter.OnChooseClickListener() {
			
			@Override
			public void playVideo(int position) {
				// Remembered so the subtitle returned by the preview lands on this slice; only the
				// latest preview's position is kept.
				mSelectPosition = position;
				SliceInfo.Slice slice = mAdapter.getmData().get(position);
				
				Intent intent = new Intent(EditVideoActivity.this, EditVideoDisplayActivity.class);
				intent.putExtra("slice", slice);
				startActivityForResult(intent, EditVideoDisplayActivity.REQUEST_CODE);
			}
			
			@Override
			public void choose() {
				Intent intent = new Intent(EditVideoActivity.this, ChooseSliceActivity.class);
				// Current ids let the picker hide duplicates and enforce its limit of six slices.
				intent.putIntegerArrayListExtra("sliceMvIdList", getMvIdList());
				startActivityForResult(intent, EDIT_REQUEST_CODE);
			}
		});
		mRecycleview.setAdapter(mAdapter);		
		mRecycleview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mRecycleview.setItemAnimator(new DefaultItemAnimator());
		
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
		// Must be set here, before any row calls onStartDrag, which forwards drag starts to it.
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(mRecycleview);
	}
	
	/**
	 * Ids in the adapter's current order, duplicates included.
	 */
	private ArrayList<Integer> getMvIdList() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		List<SliceInfo.Slice> slices = mAdapter.getmData();
		for (SliceInfo.Slice slice : slices) {
			ids.add(slice.getVideoId());
		}
		return ids;
	}
	
	private ItemTouchHelper mItemTouchHelper;

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		mItemTouchHelper.startDrag(viewHolder);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == EDIT_REQUEST_CODE && resultCode == EDIT_RESULT_CODE) {
			// The picked slice arrives as a Serializable extra; a null one is ignored.
			SliceInfo.Slice slice = (SliceInfo.Slice)data.getSerializableExtra("slice");
			if (slice != null) {
				mAdapter.addNewData(slice);
			}
		}
		
		// The slice preview answers with the subtitle typed for the selected slice.
		if (requestCode == EditVideoDisplayActivity.REQUEST_CODE && resultCode == EditVideoDisplayActivity.RESULT_CODE) {
			mAdapter.setSubtitle(mSelectPosition, data.getStringExtra(EditVideoDisplayActivity.MV_SUBTITLE));
		}
	}
	
	private void getMovieDetail(int movieId) {
		// No movie id means nothing to load; the list starts empty.
		if (movieId == 0) {
			return;
		}
		
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("mvId", movieId);
		HttpPostAndGet httpPostAndGet = new HttpPostAndGet(this.getApplicationContext());
		httpPostAndGet.setHttpResponseListener(this);
		httpPostAndGet.commonHttpResult(params, mWebAddress.mvDetailUrl, TAG_MOVIE_DETAIL);
	}
	
	@Override
	public void httpResponse(JSONObject jsonObject, Map<Object, Object> params) {
		// A msg equal to this marker goes to TokenTimeoutFix and the body is not parsed.
		if (jsonObject.optString("msg").equals("Hello World")) {
			TokenTimeoutFix.tokenTimeoutFix(this);
		} else {
			try {
				// Rows are collected first and added only after the loop, so any parse failure,
				// including a missing array, adds nothing and is just logged.
				List<SliceInfo.Slice> sliceData = new ArrayList<SliceInfo.Slice>();
				JSONArray slices = jsonObject.optJSONArray("slices");
				for (int i = 0; i < slices.length(); i++) {
					// Unlike optJSONObject, this throws on a non-object entry, which the catch
					// below absorbs.
					JSONObject data = slices.getJSONObject(i);
					SliceInfo.Slice slice = new SliceInfo.Slice();
					slice.setVideoId(data.optInt("videoId", 0));
					slice.setSliceUrl(data.optString("sliceUrl"));
					slice.setSliceTitlePageUrl(data.optString("sliceTitlePageUrl"));
					slice.setBeginTime(data.optLong("beginTime", 0));
					slice.setEndTime(data.optLong("endTime", 0));
					slice.setOwnerId(data.optInt("ownerId", 0));
					slice.setOwnerName(data.optString("ownerName"));
					slice.setOwnerIcon(data.optString("ownerIcon"));
					slice.setVideoLength(data.optString("videoLength"));
					sliceData.add(slice);
				}
				mAdapter.addNewData(sliceData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void httpREsponseError() {
		
	}

	@Override
	public void checkStatusReponse(JSONObject jsonObject) {
		
	}

	@Override
	public void checkStatusError() {
		
	}
	
	/**
	 * Shows the message, posts a refresh event and finishes; e.g. from FROM_VIDEO_LIST_AVTIVITY
	 * the event carries isVideoListActivityRefresh, while from the user page neither flag is set
	 * here.
	 */
	private void editSuccess(int stringId) {
		Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
		VideoRefreshNotify videoRefreshNotify = new VideoRefreshNotify();
		if (mFrom == FROM_VIDEO_LIST_AVTIVITY) {
			videoRefreshNotify.isVideoListActivityRefresh = true;
		}
		else if (mFrom == FROM_VIDEO_LIST_PAGE_ACTIVITY) {
			videoRefreshNotify.isVideoListActivityPageRefresh = true;
		}
		EventBus.getDefault().post(videoRefreshNotify);

		finish();
	}
	
	// edit my video list
	private void doneEditMovie(){
		Map<Object, Object> params = new HashMap<Object, Object>();
		// Body carries the movie id, the adapter's video ids and the concatenated subtitle text.
		params.put("mvId", mMvId);
		params.put("videoId", mAdapter.getNewVideoId());
		params.put("subtitle", getSubtitleInfo());
		// A pending edit request is cancelled so only this one is answered.
		PcamApplication.getHttpQueues().cancelAll(TAG_EDIT_MOVIE);
		JsonObjectRequest sendAddJSON = new JsonObjectRequest(
				JsonObjectRequest.Method.POST, mWebAddress.editMv,
				new JSONObject(params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonobj) {
						if (jsonobj.optString("msg").equals("Hello World")) {
							TokenTimeoutFix.tokenTimeoutFix(EditVideoActivity.this);
						} else {
							if (jsonobj.optInt("retCode") == 1) {
								editSuccess(R.string.edit_success);
							} else {
								Toast.makeText(EditVideoActivity.this, getString(R.string.edit_failed), Toast.LENGTH_SHORT).show();
							}
						}	
						((ProgressDialog) getFragmentManager().findFragmentByTag("dialog")).dismissAllowingStateLoss();
						// Runs after every answer, token marker and success included; on success
						// editSuccess has already called finish.
						complete.setEnabled(true);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						((ProgressDialog) getFragmentManager().findFragmentByTag("dialog")).dismissAllowingStateLoss();
						// A network failure dismisses the dialog and re-enables the button so the
						// user can retry.
						complete.setEnabled(true);
						Toast.makeText(EditVideoActivity.this, getString(R.string.please_check_net), Toast.LENGTH_SHORT).show();
					}
				});

		// No retries: one attempt, then the error listener.
		sendAddJSON.setRetryPolicy(new DefaultRetryPolicy(0, -1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		sendAddJSON.setTag(TAG_EDIT_MOVIE);
		PcamApplication.getHttpQueues().add(sendAddJSON);
	}
	
	
	/**
	 * In this class it is called only after the user confirms deleting a movie whose list is
	 * empty.
	 */
	public void deleteVideo(){
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("mvId", mMvId);
		PcamApplication.getHttpQueues().cancelAll(TAG_DELETE_VIDEO);
		JsonObjectRequest sendAddJSON = new JsonObjectRequest(
				JsonObjectRequest.Method.POST, mWebAddress.mvDelUrl,
				new JSONObject(params), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonobj) {
						if (jsonobj.optString("msg").equals("Hello World")) {
							TokenTimeoutFix.tokenTimeoutFix(EditVideoActivity.this);
						} else {
							if (jsonobj.optInt("retCode") == 1) {
								editSuccess(R.string.movie_deleted);
							} else {
								Toast.makeText(EditVideoActivity.this, R.string.movie_delete_fail, Toast.LENGTH_SHORT).show();
								// Only failures re-enable the button; success leaves it off while
								// the screen finishes.
								complete.setEnabled(true);
							}

						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(EditVideoActivity.this, R.string.please_check_net, Toast.LENGTH_SHORT).show();
						complete.setEnabled(true);
						
					}
				});

		sendAddJSON.setRetryPolicy(new DefaultRetryPolicy(0, -1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		sendAddJSON.setTag(TAG_DELETE_VIDEO);
		PcamApplication.getHttpQueues().add(sendAddJSON);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts on the first press only; returning true consumes the key so the default back
		// handling does not finish the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            NoticeAlertDialog dialog = new NoticeAlertDialog(this,
                    R.string.edit_back_text, new NoticeAlertDialog.OnConfirmListener() {

                        @Override
                        public void confirm() {
                            finish();
                        }
                    });
            dialog.show();
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Subtitle entry counter and running time offset in milliseconds, both reset by
	 * getSubtitleInfo before each build.
	 */
	private int mSubtitleCount = 1;
	private int lastVideoLength = 0;
	private int mSelectPosition = 0;
	
	private String getSubtitleInfo(){
		// Reset so every submit numbers entries from 1 and starts the timeline at 0.
		mSubtitleCount = 1;
		lastVideoLength = 0;
		
		List<SliceInfo.Slice> slices = mAdapter.getmData();
		// Entries are concatenated in the adapter's order, so reordering slices moves their
		// subtitles.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < slices.size(); i++) {
			sb.append(getEachItemInfo(slices.get(i).getVideoLength(), slices.get(i).getText()));
		}
		return sb.toString();
	}
	
	// builds one SRT-style subtitle entry; slices without text only advance the timeline
	private String getEachItemInfo(String videoLength, String subtitle){
		// Example: slices "3000" with text "a", "2000.5" without text, "1000" with text "b" give
		// entry 1 from 00:00:00,000 to 00:00:02,999 and entry 2 from 00:00:05,000 to 00:00:05,999.
		String beginTime = getTimeStyle(lastVideoLength);
		// The minus one makes each entry end a millisecond before the next slice starts.
		String endTime = getTimeStyle(toMillis(videoLength) + lastVideoLength - 1);
		
		String result = "";
		
		if (!StringUtil.isEmpty(subtitle)) {
			// Each entry is its number, the time range and the font-tagged text, followed by a
			// blank line.
			result = mSubtitleCount 
					+ "\n" + beginTime + " --> " + endTime
					+ "\n<font size=12>{/fs12}" + subtitle + "\n\n";
			mSubtitleCount = mSubtitleCount + 1;
		}
		
		// The offset grows by every slice's length, with or without text.
		lastVideoLength = toMillis(videoLength) + lastVideoLength;
		
		return result;
	}
	
	/**
	 * Only the integer part counts, so "2000.5" gives 2000; a non-numeric value throws
	 * NumberFormatException.
	 */
	private int toMillis(String time){
		if (time.contains(".")) {
			return Integer.parseInt(time.split("\\.")[0]);
		}
		return Integer.parseInt(time);
	}
	
	private String getTimeStyle(int t) {
		// The leading 00 is literal text rather than a pattern letter, so only offsets under one
		// hour come out right; at 3,600,000 ms the minutes wrap back to 00.
		SimpleDateFormat sdf = new SimpleDateFormat("00:mm:ss,SSS");
		// the value is an offset in milliseconds, not a wall-clock time
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(t));
	}
}
