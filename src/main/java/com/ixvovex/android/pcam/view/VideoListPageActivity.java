/*
 * Shows a paged list of videos for one tag, fetched from the server by POST, and replaces or
 * extends that list as the user pulls to refresh or scrolls to load more. initUI reads the title
 * and tagId from the intent, binds the XListView and an adapter over videoInfoList, then asks for
 * page 1. getDetailEvent parses each reply into eventDetail, and onLoad copies its videos into the
 * shared list before the adapter is notified. The refresh, load-more, event-bus and delete paths
 * set pageNum and REFRESH_LOADMORE before their request, and the reply handlers read them again. A
 * result with request code 1 opens a confirm dialog that deletes a video and reloads page 1.
 */
package com.ixvovex.android.pcam.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.UiThread;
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
import com.ixvovex.android.pcam.adapter.VideoListPageAdapter;
import com.ixvovex.android.pcam.dialog.NoticeAlertDialog;
import com.ixvovex.android.pcam.infomation.EventInfo;
import com.ixvovex.android.pcam.infomation.VideoInfo;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.main.fragment.VideoRecoderFragment;
import com.ixvovex.android.pcam.main.utils.VideoRefreshNotify;
import com.ixvovex.android.pcam.main.widget.VideoEditDialog;
import com.ixvovex.android.pcam.tool.CloseActivityClass;
import com.ixvovex.android.pcam.tool.HttpResultExceptionCatch;
import com.ixvovex.android.pcam.tool.SendLogToClient;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.video_list_layout)
public class VideoListPageActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * Volley tags: each new request of a kind first cancels any queued request with the same tag,
	 * so only the latest detail or delete call stays in the queue.
	 */
	private final String TAG_DETAIL_EVENT = "tag_detail_event";
	private final String TAG_DELETE_MOVIE = "tag_delete_movie";

	@ViewById
	TextView tv_name_list;
	@ViewById
	ImageView nav_back;
	@ViewById
	ImageView nav_right;
	@ViewById
	XListView list_view;
	private WebAddress webAddress;
	private Handler mHandler;
	private String titleName;
	private int tagId;

	private EventInfo eventDetail = new EventInfo();
	/**
	 * Mode flag that onLoad reads to end either the pull-refresh or the load-more animation;
	 * refresh, load-more and delete set it before sending.
	 */
	private String REFRESH_LOADMORE = "REFRESH";
	private boolean canLoadMore = false;

	public static VideoListPageActivity instance = null;

	private List<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();
	/**
	 * One-based page that the next getDetailEvent asks for; page 1 replaces the list and higher
	 * pages append to it.
	 */
	private int pageNum = 1;
	private VideoListPageAdapter videoAdapter;
	NoticeAlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The EventBus registration lets onEventMainThread receive VideoRefreshNotify posts until
		// onDestroy unregisters.
		CloseActivityClass.activityList.add(this);
		EventBus.getDefault().register(this);

	}

	@AfterViews
	void initUI() {
		webAddress = new WebAddress(this);
		// The static reference is set when no live screen holds it; onDestroy releases it.
		if (instance == null) {
			instance = this;
		}
		// With no extras, titleName stays null and tagId stays 0, and the page-1 request is still
		// sent with tagId 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			titleName = bundle.getString("title");
			tagId = bundle.getInt("tagId");
			tv_name_list.setText(titleName);
		}
		mHandler = new Handler();
		list_view.setPullRefreshEnable(true);
		list_view.setPullLoadEnable(true);
		list_view.setAutoLoadEnable(true);
		list_view.setXListViewListener(this);
		list_view.setRefreshTime(getTime());
		setList_view();
	}

	@UiThread
	void setList_view() {
		// The adapter holds videoInfoList itself, so the list edits made in onLoad show up after
		// notifyDataSetChanged.
		videoAdapter = new VideoListPageAdapter(this, videoInfoList,tagId);
		list_view.setAdapter(videoAdapter);
		getDetailEvent(tagId, pageNum);
	}

	/**
	 * Stops the running pull animation and, on success, merges eventDetail's videos into
	 * videoInfoList. A reply with fewer than ten videos turns off load-more: 7 videos disable it,
	 * while 10 keep it on. Page 1 clears the list first, so a refresh replaces the list instead of
	 * duplicating it. On failure the list is left as it was.
	 */
	private void onLoad(boolean isSuccess) {
		if (REFRESH_LOADMORE.equals("REFRESH")) {
			list_view.stopRefresh();
		} else {
			list_view.stopLoadMore();
		}
		if (isSuccess) {
			if (eventDetail.getVideos() != null) {
				if (eventDetail.getVideos().size() < 10) {
					list_view.setPullLoadEnable(false);
					list_view.stopLoadMore();
					canLoadMore = false;
				} else {
					list_view.setPullLoadEnable(true);
					canLoadMore = true;
				}
			}
			if (pageNum == 1) {
				if (!videoInfoList.isEmpty()) {
					videoInfoList.clear();
				}
				videoInfoList.addAll(eventDetail.getVideos());
			} else {
				videoInfoList.addAll(eventDetail.getVideos());
			}
		}
		// The refresh label is updated on both success and failure.
		list_view.setRefreshTime(getTime());
	}
	
	/**
	 * EventBus calls this on the main thread. It restarts at page 1 without touching
	 * REFRESH_LOADMORE, so onLoad stops whichever animation mode was last set.
	 */
	public void onEventMainThread(VideoRefreshNotify videoRefreshNotify) {
		if (videoRefreshNotify.isVideoListActivityPageRefresh) {
			pageNum = 1;
			getDetailEvent(tagId, pageNum);
		}
	}

	@Override
	public void onRefresh() {
		REFRESH_LOADMORE = "REFRESH";
		// The 1500 ms delay keeps the refresh header visible before the request; pageNum is reset
		// only when the runnable runs.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNum = 1;
				getDetailEvent(tagId, pageNum);
			}
		}, 1500);
	}

	@Override
	public void onLoadMore() {
		REFRESH_LOADMORE = "LOADMORE";
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The page number goes up before the request is sent; the response handler reads
				// it to decide whether to append, and a failure takes it back.
				pageNum = pageNum + 1;
				getDetailEvent(tagId, pageNum);
			}
		}, 1500);
	}

	@Click
	public void nav_back() {
		finish();
	}

	@Click
	public void nav_right() {
		Intent intent = new Intent(this, HomeActivity_.class);
		// Brings an existing HomeActivity to the front instead of stacking a new one; this screen
		// finishes once the switchPage 3 notify has been posted.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The tag becomes the recorder's title before HomeActivity starts; the recorder shows it
		// when it resumes.
		VideoRecoderFragment.thisTitleId = tagId;
		VideoRecoderFragment.thisTitleName = titleName;
		startActivity(intent);
		VideoRefreshNotify videoRefreshNotify = new VideoRefreshNotify();
		videoRefreshNotify.switchPage = 3;
		EventBus.getDefault().post(videoRefreshNotify);
		finish();

	}

	/**
	 * Formats the current time as month-day hour:minute in the Chinese locale for the list's
	 * last-refreshed label.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format
				.format(new Date(System.currentTimeMillis()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The push and analytics resume calls pair with the pause calls in onPause, which use the
		// same page name.
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("EventPage");
		MobclickAgent.onResume(this);
		sendinfoToserver();
	}

	/**
	 * Runs on a background thread via AndroidAnnotations, once per resume.
	 */
	@Background
	public void sendinfoToserver() {
		SendLogToClient.sendInfoToClient(PcamApplication.userId,VideoListPageActivity.class.getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("EventPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Clears the static reference only if it still points at this screen, so another screen
		// holding it keeps it.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with result data is handled; a missing MVID extra gives 0, which
		// still opens the dialog.
		if (requestCode == 1 && data != null) {
			int mvID = data.getIntExtra("MVID", 0);
			showDialog(String.valueOf(mvID));
		}
	}
	/**
	 * 获取标签下的视频列表（分页）
	 */
	@Background
	public void getDetailEvent(int tagId, int pageNum) {
		// Runs off the main thread via @Background; cancelling first lets a refresh or a later
		// page replace any pending detail request. Volley delivers both listeners on the main
		// thread, so onLoad and the adapter update touch the views from there.
		PcamApplication.getHttpQueues().cancelAll(TAG_DETAIL_EVENT);
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("tagId", tagId);
		params.put("pageNum", pageNum);

		// The listeners capture the pageNum parameter, the page actually sent, not the field. For
		// example, load-more raises the field to 2 and page 2 fails; the field is set back to 1,
		// so the next load-more asks for page 2 again.
		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				Request.Method.POST, webAddress.eventDetailUrl, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObj) {
						// A reply whose msg equals this string is passed to TokenTimeoutFix and is
						// not parsed.
						if (jsonObj.optString("msg").equals("Hello World")) {
							TokenTimeoutFix
									.tokenTimeoutFix(VideoListPageActivity.this);
						} else {

							try {
								// Every reply overwrites these eventDetail fields; of them, onLoad
								// reads only the videos.
								eventDetail.setRetCode(jsonObj
										.optInt("retCode"));
								eventDetail.setTagId(jsonObj.optInt("tagId"));
								eventDetail.setEventName(jsonObj
										.optString("eventName"));
								eventDetail.setCreateAt(jsonObj
										.optString("createdAt"));
								eventDetail.setContinueTime(jsonObj
										.optString("continueTime"));
								eventDetail.setCity(jsonObj.optString("city"));
								eventDetail.setLocation(jsonObj
										.optString("location"));
								eventDetail.setEventNme(jsonObj
										.optString("eventName"));

								// optJSONArray returns null for a missing array, so a reply
								// without videos, or a video without icons, throws on length() and
								// takes the catch path as a failure.
								JSONArray videos = jsonObj
										.optJSONArray("videos");
								List<VideoInfo> listVideoInfo = new ArrayList<VideoInfo>();
								for (int i = 0; i < videos.length(); i++) {
									VideoInfo videoInfo = new VideoInfo();
									JSONObject obj = videos.getJSONObject(i);
									videoInfo.setIsLike(obj
											.optBoolean("like"));
									videoInfo.setMvId(obj.optInt("mvId"));
									videoInfo
											.setOwnerId(obj.optInt("ownerId"));
									videoInfo.setAddress(obj
											.optString("address"));
									videoInfo.setLikeCount(obj
											.optInt("likeCount"));
									videoInfo.setCommentCount(obj
											.optInt("commentCount"));
									videoInfo.setVideoUrl(obj
											.optString("videoUrl"));
									videoInfo.setCoverUrl(obj
											.optString("coverUrl"));
									videoInfo.setCreatedAt(obj
											.optInt("createdAt"));
									videoInfo.setLike(obj.optBoolean("like"));
									videoInfo.ownerName = obj.optString("ownerName");
									// The tag name comes from the screen title, not from the
									// reply.
									videoInfo.tagName = titleName;
									JSONArray icons = obj.optJSONArray("icons");
									List<String> listIcons = new ArrayList<String>();
									for (int j = 0; j < icons.length(); j++) {
										listIcons.add(icons.optString(j));
									}
									videoInfo.setIcons(listIcons);
									listVideoInfo.add(videoInfo);
								}
								eventDetail.setVideos(listVideoInfo);
								// onLoad must merge the list before notifyDataSetChanged so the
								// adapter sees the new rows.
								onLoad(true);

								videoAdapter.notifyDataSetChanged();

							} catch (Exception e) {
								onLoad(false);
								// A failed later page is asked for again by the next load-more.
								if (pageNum > 1) {
									VideoListPageActivity.this.pageNum = pageNum - 1;
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						HttpResultExceptionCatch httpResultExceptionCatch = 
								new HttpResultExceptionCatch(getApplicationContext());
						httpResultExceptionCatch.catchExceptionFromHttpResult(error.toString());
						onLoad(false);
						// This is the same page rollback as on a parse failure, applied to network
						// or server errors.
						if (pageNum > 1) {
							VideoListPageActivity.this.pageNum = pageNum - 1;
						}
					}
				});
		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(
				0,
				-1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		newMissRequest.setTag(TAG_DETAIL_EVENT);
		PcamApplication.getHttpQueues().add(
				newMissRequest);
	}

	@UiThread
	public void showDialog(final String mvID) {
		// On confirm, the id string is parsed back to an int and passed to delMV.
		NoticeAlertDialog dialog = new NoticeAlertDialog(getApplicationContext(),
				R.string.confirm_del_video,
				new NoticeAlertDialog.OnConfirmListener() {
					@Override
					public void confirm() {
						delMV(Integer.parseInt(mvID));
					}
				});
		dialog.show();
	}

	private void delMV(int mvId) {
		// Posts mvId to the delete URL. On success it switches to refresh mode and reloads page 1,
		// so the deleted video leaves the list. On error only onLoad(false) runs, which stops the
		// current animation mode and keeps the list.
		PcamApplication.getHttpQueues().cancelAll(TAG_DELETE_MOVIE);
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("mvId", mvId);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				Request.Method.POST, webAddress.mvDelUrl, new JSONObject(params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObj) {
						try {
							REFRESH_LOADMORE = "REFRESH";
							pageNum = 1;
							getDetailEvent(tagId, pageNum);

						} catch (Exception e) {
							onLoad(false);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						HttpResultExceptionCatch httpResultExceptionCatch = 
								new HttpResultExceptionCatch(getApplicationContext());
						httpResultExceptionCatch.catchExceptionFromHttpResult(error.toString());
						onLoad(false);
					}
				});
		// Unlike the detail request, the delete request keeps Volley's default retry policy.
		newMissRequest.setTag(TAG_DELETE_MOVIE);
		PcamApplication.getHttpQueues().add(
				newMissRequest);
	}
	VideoEditDialog.VideoEditListener videoEditListener;

}
