/*
 * Shows one user's videos as a pull-to-refresh, paged list, and also handles deleting a video and
 * uploading a new head icon. The user id comes from the launching intent. getUserMVInfo posts that
 * id with a 1-based page number and parses the reply into userMVInfo. onLoad then copies the reply
 * into videoInfoList, the list the adapter shows: it replaces the list for page 1 and appends to
 * it for later pages. Pull-to-refresh, a refresh event from EventBus and a finished delete reset
 * pageNum to 1, load-more raises it, and a failed later page lowers it back. Each request kind
 * carries its own Volley tag, so a new request cancels the older one of its kind and onStop
 * cancels all three.
 */
package com.ixvovex.android.pcam.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.UiThread;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;
import com.ixvovex.android.pcam.BaseActivity;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.adapter.VideoListAdapter;
import com.ixvovex.android.pcam.dialog.NoticeAlertDialog;
import com.ixvovex.android.pcam.infomation.UserMVInfo;
import com.ixvovex.android.pcam.infomation.VideoInfo;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.main.utils.VideoRefreshNotify;
import com.ixvovex.android.pcam.main.widget.VideoEditDialog;
import com.ixvovex.android.pcam.tool.CloseActivityClass;
import com.ixvovex.android.pcam.tool.HttpResultExceptionCatch;
import com.ixvovex.android.pcam.tool.TokenTimeoutFix;
import com.ixvovex.android.pcam.tool.WebAddress;
import com.ixvovex.android.pcam.widget.XListView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity
public class VideoListActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener{

	private ImageView videoTitleBarLeft, videoTitleBarRight;
	private XListView list_view;

	private VideoListAdapter videoListAdapter;

	private Handler mHandler;

	private TextView title;

	private Context ctx;

	/**
	 * Tag of the video-list request; getUserMVInfo cancels by it before sending, so only the
	 * newest page request can deliver a reply.
	 */
	private final String TAG_MV_INFO = "tag_mv_info";

	private final String TAG_USER_ICON = "tag_user_icon";
	
	private final String TAG_DELETE_MOVIE = "tag_delete_movie";
	
	private WebAddress webAddress;

	private SharedPreferences sharedPreferences;
	/**
	 * Writes to the "user_info" preferences; the icon upload stores the new icon URL through it.
	 */
	SharedPreferences.Editor editor;

	/**
	 * Set in onCreate so the static onFinish can close the current screen.
	 */
	public static VideoListActivity instance = null;
	String headFileName;
	/**
	 * Holds the most recent parsed reply; onLoad reads its mv list, icon and userId.
	 */
	private UserMVInfo userMVInfo = new UserMVInfo();

	private List<Class<?>> VideoListItems = new ArrayList<Class<?>>();
	/**
	 * 1-based page of the list request; the listeners in getUserMVInfo shadow this field with
	 * their own parameter.
	 */
	private int pageNum = 1;
	private JsonObjectRequest mvInfoRequest;
	private boolean firstLoading = false;
	/**
	 * Becomes true only after a page returns at least 10 videos; onLoadMore ignores the gesture
	 * while it is false.
	 */
	private boolean canLoadMore = false;

	/**
	 * Either "REFRESH" or "LOADMORE"; onLoad uses it to decide which spinner to stop.
	 */
	private String REFRESH_LOADMORE = "REFRESH";

	/**
	 * The same list object the adapter was built with, so onLoad mutates it in place and
	 * notifyDataSetChanged shows the change.
	 */
	private List<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();

	NoticeAlertDialog dialog;

	VideoEditDialog.VideoEditListener videoEditListener;
	
	private String userNickName;
	
	private int userId;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_video_listview);
		ctx = this;
		instance = this;
		webAddress = new WebAddress(this);
		sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		CloseActivityClass.activityList.add(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// Without extras userId stays 0, and that 0 is what gets sent as playerId.
			userId = bundle.getInt("userId");
		}
		
		// The views must be looked up before initView, which uses list_view and
		// videoTitleBarRight.
		initLayout();
		initView();
		EventBus.getDefault().register(this);

	}

	protected void onStop() {
		super.onStop();
		// Volley does not deliver replies for cancelled requests, so an upload or delete in flight
		// when the screen stops is dropped and not sent again.
		PcamApplication.getHttpQueues().cancelAll(TAG_DELETE_MOVIE);
		PcamApplication.getHttpQueues().cancelAll(TAG_USER_ICON);
		PcamApplication.getHttpQueues().cancelAll(TAG_MV_INFO);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A list request that onStop dropped is sent again for the same page, so its spinner
		// stops and no page is skipped.
		if (mvInfoRequest != null && mvInfoRequest.isCanceled()) {
			getUserMVInfo(userId, pageNum);
		}
	}

	private void initLayout() {
		
		videoTitleBarLeft = (ImageView) findViewById(R.id.videoTitleBarLeft);
		videoTitleBarLeft.setOnClickListener(this);
		
		videoTitleBarRight = (ImageView) findViewById(R.id.videoTitleBarRight);
		videoTitleBarRight.setOnClickListener(this);
		
		title = (TextView) findViewById(R.id.title);
		list_view = (XListView) findViewById(R.id.list_view);

	}

	private void initView() {
		mHandler = new Handler();
		list_view.setPullRefreshEnable(true);
		list_view.setPullLoadEnable(true);
		list_view.setAutoLoadEnable(true);
		// 设置监听器
		list_view.setXListViewListener(this);
		list_view.setRefreshTime(getTime());
		videoListAdapter = new VideoListAdapter(ctx, videoInfoList);
		videoTitleBarRight.setBackgroundResource(R.drawable.nav_btn_shooting);
		// The request is asynchronous, so attaching the adapter right after it is fine; the reply
		// fills videoInfoList later.
		getUserMVInfo(userId, pageNum);
		updateVideoList();

	}

	/**
	 * The support annotation only marks the method for lint checks; it does not move the call to
	 * the main thread.
	 */
	@UiThread
	public void updateVideoList() {
		list_view.setAdapter(videoListAdapter);
	}

	/**
	 * EventBus calls this on the main thread for each posted VideoRefreshNotify while the activity
	 * is registered; only notices with the flag set reload page 1.
	 */
	public void onEventMainThread(VideoRefreshNotify videoRefreshNotify) {

		if (videoRefreshNotify.isVideoListActivityRefresh) {
			pageNum = 1;
			getUserMVInfo(userId, pageNum);
		}

	}

	@Override
	public void onRefresh() {
		REFRESH_LOADMORE = "REFRESH";
		// The page reset happens inside the delayed task, so the list keeps its old page number
		// for the 1000 ms wait.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNum = 1;
				getUserMVInfo(userId, pageNum);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		REFRESH_LOADMORE = "LOADMORE";
		// With canLoadMore false the load-more gesture changes only the mode string, and pageNum
		// stays where it is.
		if (canLoadMore) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pageNum++;
					getUserMVInfo(userId, pageNum);

				}
			}, 1000);
		}

	}

	/**
	 * Stops the spinner for the current mode, then on success decides from the page size whether
	 * more pages exist and merges the page into the shown list.
	 */
	private void onLoad(boolean isSuccess) {

		if (REFRESH_LOADMORE.equals("REFRESH")) {
			list_view.stopRefresh();
		} else {
			list_view.stopLoadMore();
		}

		if (isSuccess) {
			if (userMVInfo.getMv() != null) {
				// The server page size is taken as 10. A page of 7 videos is therefore the last
				// one, and load-more is switched off; a full page of 10 keeps it on, and if the
				// next page is empty, that page switches it off.
				if (userMVInfo.getMv().size() < 10) {
					list_view.setPullLoadEnable(false);
					list_view.stopLoadMore();
					canLoadMore = false;
				} else {
					list_view.setPullLoadEnable(true);
					canLoadMore = true;
				}
			}
			// Page 1 replaces the shown videos and later pages append, so a refresh after
			// scrolling to page 3 drops pages 2 and 3.
			if (pageNum == 1) {
				if (!videoInfoList.isEmpty()) {
					videoInfoList.clear();
				}
				videoInfoList.addAll(userMVInfo.getMv());
				videoListAdapter.setIcon(userMVInfo.getIcon());
				videoListAdapter.setUserId(userMVInfo.getUserId());
			} else {
				videoInfoList.addAll(userMVInfo.getMv());
				videoListAdapter.setIcon(userMVInfo.getIcon());
				videoListAdapter.setUserId(userMVInfo.getUserId());
			}

		}

		list_view.setRefreshTime(getTime());

	}

	/**
	 * Formats the current time as month-day hour:minute for the list's "last refreshed" label.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("UserPageElse"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("UserPageElse");
		MobclickAgent.onPause(this);
	}

	/**
	 * Works only after onCreate has set instance.
	 */
	public static void onFinish() {
		instance.finish();
	}

	/**
	 * AndroidAnnotations runs this on a background thread when it is called through the generated
	 * subclass; Volley still delivers both listeners on the main thread.
	 */
	@Background
	public void getUserMVInfo(int playerId, int pageNum) {
		PcamApplication.getHttpQueues().cancelAll(TAG_MV_INFO);
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("playerId", playerId);
		params.put("pageNum", pageNum);

		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				Request.Method.POST, webAddress.userGetMVListUrl,
				new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObj) {

						try {
							userMVInfo.setRetCode(jsonObj.optInt("retCode"));
							userMVInfo.setUserId(jsonObj.optInt("userId"));
							userMVInfo.setNickname(jsonObj
									.optString("nickname"));
							userMVInfo.setIcon(jsonObj.optString("icon"));

							userNickName = jsonObj.optString("nickname");
							
							
							// A reply without an "mv" array, or a video without an "icons" array,
							// throws a NullPointerException here, and the catch below treats that
							// as a failed load.
							JSONArray videos = jsonObj.optJSONArray("mv");
							List<VideoInfo> listVideoInfo = new ArrayList<VideoInfo>();
							for (int i = 0; i < videos.length(); i++) {
								VideoInfo videoInfo = new VideoInfo();
								JSONObject obj = videos.getJSONObject(i);
								videoInfo.setIsLike(obj.optBoolean("like"));
								videoInfo.setMvId(obj.optInt("mvId"));
								videoInfo.setOwnerId(obj.optInt("ownerId"));
								videoInfo.setTagname(obj.optString("tagName"));
								videoInfo.setTagId(obj.optInt("tagId"));
								videoInfo.setAddress(obj.optString("address"));
								videoInfo.setLikeCount(obj
										.optInt("likeCount"));
								videoInfo.setCommentCount(obj
										.optInt("commentCount"));
								videoInfo
										.setVideoUrl(obj.optString("videoUrl"));
								videoInfo.setCoverUrl(obj.optString("coverUrl"));
								videoInfo
										.setCreatedAt(obj.optInt("createdAt"));
								videoInfo.setLike(obj.optBoolean("like"));
								videoInfo.userNickName = userNickName;
						        videoInfo.ownerName = obj.optString("ownerName");
						        
								JSONArray icons = obj.optJSONArray("icons");
								List<String> listIcons = new ArrayList<String>();
								for (int j = 0; j < icons.length(); j++) {
									listIcons.add(icons.optString(j));
								}
								
								videoInfo.setIcons(listIcons);
								listVideoInfo.add(videoInfo);
							}

						

							
							  // setMv must come first because onLoad reads userMVInfo.getMv().
							  userMVInfo.setMv(listVideoInfo); onLoad(true);
							  videoListAdapter.notifyDataSetChanged();
							  displayUserNickName(userNickName);
							
							        
						} catch (Exception e) {
							onLoad(false);
							// A failed later page is asked for again by the next load-more.
							if (pageNum > 1) {
								VideoListActivity.this.pageNum = pageNum - 1;
							}
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						HttpResultExceptionCatch httpResultExceptionCatch= new HttpResultExceptionCatch(getApplicationContext());
	                    httpResultExceptionCatch.catchExceptionFromHttpResult(error.toString());

						onLoad(false);
						// Example: load-more raised the field from 2 to 3, page 3 fails, and the
						// field goes back to 2, so the next load-more asks for page 3 again.
						if (pageNum > 1) {
							VideoListActivity.this.pageNum = pageNum - 1;
						}

					}
				});

		// With a zero initial timeout and a retry limit of -1, Volley's check for remaining
		// attempts fails at once, so the request is sent a single time and never retried.
		newMissRequest
				.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
		newMissRequest.setTag(TAG_MV_INFO);
		// Kept so onRestart can tell whether onStop cancelled the last list request.
		mvInfoRequest = newMissRequest;
		PcamApplication.getHttpQueues().add(newMissRequest);
	}
	
    public void displayUserNickName(String nickname)
    {
        // nickname comes from optString, which returns an empty string rather than null, so a
        // missing name blanks the title.
        if (nickname != null)
        {
            title.setText(nickname);
        }
        
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 returns the id of a video to delete, with 0 if the "MVID" extra is
		// absent; the deletion waits for the user to confirm it.
		if (requestCode == 1 && data != null) {
			int mvID = data.getIntExtra("MVID", 0);
			showDialog(String.valueOf(mvID));
		}

		if (requestCode == 3 && data != null) {

			// Request code 3 returns the edited head image as a Bitmap extra.
			Bitmap modHeadbitmap = data.getParcelableExtra("bitmap");
			uploadUserIcon(modHeadbitmap);
			videoListAdapter.refresh();
		}

	}

	@Background
	public void uploadUserIcon(final Bitmap modHeadbitmap) {
		// The name is "PAL" followed by the current milliseconds, so a time of 1000 ms gives
		// "PAL1000.png".
		headFileName = "PAL"+System.currentTimeMillis()+ ".png";
		// A null bitmap sends nothing and leaves any icon upload already running untouched.
		if (modHeadbitmap != null) {
			PcamApplication.getHttpQueues()
					.cancelAll(TAG_USER_ICON);

			byte[] headBitmapByte = bitmap2Bytes(modHeadbitmap);
			// Base64.DEFAULT breaks the text into lines, and the string goes into the JSON body in
			// that form.
			String bitmapStr = Base64.encodeToString(headBitmapByte,
					Base64.DEFAULT);

			Map<String, String> params = new HashMap<String, String>();

			params.put("startTime", "");
			params.put("fileType", "");
			params.put("address", "");
			params.put("location", "");
			params.put("phoneNumber", "");
			params.put("file", bitmapStr);
			params.put("length", "");
			params.put("fileName", headFileName);
			params.put("tagId", "");

			JsonObjectRequest newMissRequest = new JsonObjectRequest(
					Request.Method.POST, webAddress.mv_uploadfile,
					new JSONObject(params),
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonobj) {

							String icons = jsonobj.optString("icons");
							// A reply without an icon (e.g. an expired session) changes nothing.
							if (icons.length() < 4) {
								return;
							}
							// For a one-element array, org.json renders the field as ["..."] with
							// slashes escaped as \/. Cutting two characters from each end and
							// removing the backslashes leaves the plain URL. The length check
							// above keeps the cut valid: a length of 4 gives an empty string.
							String icon = icons
									.substring(2, icons.length() - 2)
									.replaceAll("\\\\", "");

							editor.putString("icon", icon);
							editor.commit();

							videoListAdapter.refresh();

							// The list is redrawn once now and again 2500 ms later, each time
							// through the adapter's refresh.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {

									videoListAdapter.refresh();

								}
							}, 2500);

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							new HttpResultExceptionCatch(getApplicationContext()).catchExceptionFromHttpResult(error.toString());
						}
					});

			newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
			newMissRequest.setTag(TAG_USER_ICON);
			PcamApplication.getHttpQueues().add(
					newMissRequest);

		}
	}

	/**
	 * Encodes the bitmap as PNG; PNG is lossless, so the quality value of 100 is ignored.
	 */
	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	@UiThread
	public void showDialog(final String mvID) {
		dialog = new NoticeAlertDialog(
				getApplicationContext(), R.string.confirm_del_video,
				new NoticeAlertDialog.OnConfirmListener() {
					@Override
					public void confirm() {
						// The id was turned into text for the dialog and is parsed back here; the
						// deletion starts only on confirm.
						delMV(Integer.parseInt(mvID));
					}
				});
		dialog.show();
	}

	@Background
	public void delMV(final int mvID) {
		// Cancels an earlier delete still in flight, so only the latest delete delivers a reply.
		PcamApplication.getHttpQueues().cancelAll(TAG_DELETE_MOVIE);
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("mvId", mvID);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				Request.Method.POST, webAddress.mvDelUrl,
				new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObj) {
						// this message signals an expired session token
						if (jsonObj.optString("msg")
								.equals("Hello World")) {
							TokenTimeoutFix.tokenTimeoutFix(VideoListActivity.this);
						} else {
							try {
								// A finished delete reloads from page 1 in refresh mode, so the
								// deleted video leaves the list.
								REFRESH_LOADMORE = "REFRESH";
								pageNum = 1;
								getUserMVInfo(userId, pageNum);
								

							} catch (Exception e) {
								onLoad(false);
							}
						}
						// The dialog closes on both reply branches; on a network error it stays
						// open.
						dialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only stops the spinner of the current mode; the list is not reloaded.
						onLoad(false);
					}
				});
		newMissRequest
				.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
		newMissRequest.setTag(TAG_DELETE_MOVIE);
		PcamApplication.getHttpQueues().add(newMissRequest);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.videoTitleBarLeft:
			finish();
			break;
		case R.id.videoTitleBarRight:
			// The shooting button runs CloseActivityClass.exitClient before opening the home
			// screen, then finishes this screen.
			CloseActivityClass.exitClient(this);
			Intent intent = new Intent(VideoListActivity.this,HomeActivity_.class);
			startActivity(intent);
			finish();
			break;
		}
	}

}
