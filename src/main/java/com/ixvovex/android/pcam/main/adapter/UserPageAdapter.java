/*
 * Turns a list of UserPageInfo entries into list rows: position 0 shows a header with the user's
 * avatar, and every later position shows a video card with its cover, title, time, like and
 * comment counts and a grid of icons. Rows are reused through a ViewHolder kept as the row view's
 * tag, and each bind sets the views and click listeners for that position's entry. Taps open other
 * activities with intent extras or open an edit dialog, and a like tap flips local state while
 * posting a like request. Deletes go through the app-wide Volley queue and drop the row only on a
 * success code. Covers come from ImageDownLoader's cache, or from an async load that checks the
 * view's tag.
 */
package com.ixvovex.android.pcam.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixvovex.android.pcam.CommentsActivity_;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.main.info.UserPageInfo;
import com.ixvovex.android.pcam.main.widget.VideoEditDialog;
import com.ixvovex.android.pcam.sharedout.ShareToThirdActivity_;
import com.ixvovex.android.pcam.tool.BottomCropImage;
import com.ixvovex.android.pcam.tool.CircleImageView;
import com.ixvovex.android.pcam.tool.HttpPostAndGet;
import com.ixvovex.android.pcam.tool.ImageDownLoader;
import com.ixvovex.android.pcam.tool.InitImageLoader;
import com.ixvovex.android.pcam.tool.Utils;
import com.ixvovex.android.pcam.tool.WebAddress;
import com.ixvovex.android.pcam.view.EditVideoActivity;
import com.ixvovex.android.pcam.view.FullScreenDisplayVideoActivity_;
import com.ixvovex.android.pcam.view.VideoListPageActivity_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Entry 0 of the list must be the header entry, since getView reads its icon for the avatar row
 * and uses every other index as a video.
 */
public class UserPageAdapter extends BaseAdapter {
	Context context;
	Activity activity;
	List<UserPageInfo> userPageInfoList;
	LayoutInflater mInflater;
	/**
	 * Made in the constructor and made again in setImageView if it is null; it serves both the
	 * cache lookups and the async cover loads.
	 */
	private ImageDownLoader loader;
	/**
	 * Tag on delete requests, so a new delete cancels any still queued before adding its own.
	 */
	private final String TAG_DELETE_VIDEO ="tag_delete_video";
	/**
	 * Used only for the isSpecialID check and the WCTTitleID comparison; deleteVideo and likeVideo
	 * each build their own WebAddress.
	 */
	private WebAddress webAddress;
	private final String URL1 = "&mvid=";
	/**
	 * Request tag handed to HttpPostAndGet with each like request.
	 */
	private final String TAG_LIKE = "tag_like";
	 /**
	  * Loads the header avatar, while covers go through loader.
	  */
	 InitImageLoader initImageLoader;


	/**
	 * The list is kept as given, not copied, so deleteVideo and the one-argument reFresh change
	 * the caller's list too.
	 */
	public UserPageAdapter(Activity activity, Context context,
			List<UserPageInfo> userPageInfoList) {
		this.context = context;
		this.activity = activity;
		this.userPageInfoList = userPageInfoList;
		loader = new ImageDownLoader(context);
		initImageLoader = new InitImageLoader();
		mInflater = LayoutInflater.from(context);
		 webAddress = new WebAddress(context);
	}

	@Override
	public int getCount() {
		// The count includes the header entry at index 0.
		return userPageInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return userPageInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when a row is removed.
		return position;
	}

	/**
	 * isLike and countLike hold a row's like state for the like listener; getView resets them from
	 * the entry on each bind at positions above 0.
	 */
	class ViewHolder {
		GridView grid_view;
		CircleImageView headCover;
		LinearLayout videoView;
		BottomCropImage videoCover;
		ImageView videoPlay;
		ImageView videoLike;
		ImageView videoComment;
		ImageView videoShare;
		ImageView videoMore;
		TextView videoTitle;
		TextView videoLikeNum;
		TextView videoCommentNum;
		LinearLayout headView;
		Boolean isLike = false;
		int countLike = 0;
		TextView showTime;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserPageInfo userPageInfo = userPageInfoList.get(position);
		ViewHolder viewHolder = null;
		// Inflated with a null parent, so the layout's root layout params are not applied against
		// the list.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.userpage_adapter, null);
			viewHolder.grid_view = (GridView) convertView
					.findViewById(R.id.grid_view);
			viewHolder.headCover = (CircleImageView) convertView
					.findViewById(R.id.headCover);
			viewHolder.videoCover = (BottomCropImage) convertView
					.findViewById(R.id.videoCover);
			viewHolder.videoPlay = (ImageView) convertView
					.findViewById(R.id.videoPlay);
			viewHolder.videoLike = (ImageView) convertView
					.findViewById(R.id.videoLike);
			viewHolder.videoComment = (ImageView) convertView
					.findViewById(R.id.videoComment);
			viewHolder.videoShare = (ImageView) convertView
					.findViewById(R.id.videoShare);
			viewHolder.videoMore = (ImageView) convertView
					.findViewById(R.id.videoMore);
			viewHolder.videoTitle = (TextView) convertView
					.findViewById(R.id.videoTitle);
			viewHolder.videoLikeNum = (TextView) convertView
					.findViewById(R.id.videoLikeNum);
			viewHolder.videoCommentNum = (TextView) convertView
					.findViewById(R.id.videoCommentNum);
			viewHolder.headView = (LinearLayout) convertView
					.findViewById(R.id.headView);
			viewHolder.videoView = (LinearLayout) convertView
					.findViewById(R.id.videoView);
			viewHolder.showTime = (TextView) convertView
					.findViewById(R.id.tv_showtime);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only the header row shows headView; the video card is hidden, and it goes the other way
		// for all later rows.
		if (position == 0) {
			viewHolder.headView.setVisibility(View.VISIBLE);
			viewHolder.videoView.setVisibility(View.GONE);
			viewHolder.headCover.setBorderWidth(Utils.pxFromDp(context, 2));
			viewHolder.headCover.setBorderColor(Color.parseColor("#565165"));
			initImageLoader.getImageLoader().displayImage(userPageInfo.icon,
					viewHolder.headCover, initImageLoader.getOptions());
		} else {
			viewHolder.headView.setVisibility(View.GONE);
			viewHolder.videoView.setVisibility(View.VISIBLE);
			// A new HeadAdapter is built on every bind, showing this entry's icons in the row's
			// grid.
			HeadAdapter headAdapter = new HeadAdapter(activity, context,
					userPageInfo.icons);
			viewHolder.grid_view.setAdapter(headAdapter);
			viewHolder.videoLikeNum
					.setText(String.valueOf(userPageInfo.likeCount));
			viewHolder.videoCommentNum
					.setText(String.valueOf(userPageInfo.commentCount));
			// The count is copied into the holder so like taps count up or down from the stored
			// value, e.g. 5 becomes 6 on a like and 5 again on unlike.
			viewHolder.countLike = userPageInfo.likeCount;
			viewHolder.videoTitle.setText(userPageInfo.tagName);
			viewHolder.showTime.setText(Utils.showTime(userPageInfo.createdAt,
					context));

			// The tag is set before loading so the async callback in loadImage can tell whether
			// this view still wants that url.
			viewHolder.videoCover.setTag(userPageInfo.coverUrl);
			setImageView(viewHolder.videoCover, userPageInfo.coverUrl);

			viewHolder.isLike = userPageInfo.isLike;
			if (userPageInfo.isLike)// 是否点过赞
			{
				viewHolder.videoLike
						.setBackgroundResource(R.drawable.btn_like_states);
			} else {
				viewHolder.videoLike
						.setBackgroundResource(R.drawable.btn_unlike_states);
			}

		}
		// A final copy, so the anonymous listeners below can reach this row's holder.
		final ViewHolder holder = viewHolder;

		// Listeners are set again on every bind and capture this bind's entry and position, so a
		// reused view acts on the row it now shows.
		viewHolder.videoPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						FullScreenDisplayVideoActivity_.class);
				intent.putExtra("videoPath", userPageInfo.videoUrl);
				intent.putExtra("coverPath", userPageInfo.coverUrl);
				intent.putExtra("mvId", userPageInfo.mvId);
				intent.putExtra("ownerName", userPageInfo.ownerName);
				intent.putExtra("tagName", userPageInfo.tagName);
				activity.startActivity(intent);
			}
		});

		viewHolder.videoMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entries whose tagId isSpecialID reports as special get a toast instead of the
				// edit dialog.
				if (!webAddress.isSpecialID(userPageInfo.tagId)) {
					VideoEditDialog videoEditDialog = new VideoEditDialog(
							activity, userPageInfo.mvId, R.style.dialog,
							new VideoEditDialog.VideoEditListener() {
								@Override
								public void delete(VideoEditDialog dialog) {
									// Passes the position captured at bind time as the index to
									// remove when the server confirms.
									deleteVideo(userPageInfo.mvId, position);
								}

								@Override
								public void videoEdit(VideoEditDialog dialog) {
									Intent intent = new Intent(context,
											EditVideoActivity.class);
									intent.putExtra("mvId", userPageInfo.mvId);
									activity.startActivity(intent);

									// Only the edit choice dismisses the dialog here; the delete
									// callback leaves it to the dialog.
									dialog.dismiss();
								}
							});
					videoEditDialog.setCanceledOnTouchOutside(true);
					videoEditDialog.show();
				} else {
					Toast.makeText(context,
							R.string.can_not_edit,
							Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		viewHolder.videoTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						VideoListPageActivity_.class);
				intent.putExtra("title", userPageInfo.tagName);
				intent.putExtra("tagId", userPageInfo.tagId);
				activity.startActivity(intent);
			}
		});

		viewHolder.videoShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享到第三方库

				Intent intent = new Intent(context,
						ShareToThirdActivity_.class);
				intent.putExtra("coverPage", userPageInfo.coverUrl);
				intent.putExtra("ownerName", userPageInfo.ownerName);
				intent.putExtra("tagName", userPageInfo.tagName);
				intent.putExtra("MVID", userPageInfo.mvId);
				intent.putExtra("isSelfVideo", userPageInfo.isSelfVideo);
				// isTagMovie is true only when the entry's tagId equals webAddress.WCTTitleID.
				intent.putExtra("isFromSelf", true);
				intent.putExtra("tagId", userPageInfo.tagId);
				boolean isTagMovie = false;
				if (webAddress.WCTTitleID == userPageInfo.tagId) {
					isTagMovie = true;
				}
				intent.putExtra("isTagMovie", isTagMovie);
				activity.startActivity(intent);

			}
		});

		viewHolder.videoComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 查看评论
				Intent intent = new Intent(context, CommentsActivity_.class);
				intent.putExtra("MVID", userPageInfo.mvId);
				activity.startActivity(intent);

			}
		});
		viewHolder.videoLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				likeVideo(userPageInfo.mvId);// 获取喜欢动作事件网络判断

				// The icon, flag and count flip at once, without waiting for the like request's
				// result; userPageInfo takes them too, so a later rebind shows the same state.
				if (holder.isLike)// 已经点过赞
				{
					holder.videoLike
							.setBackgroundResource(R.drawable.btn_unlike_states);
					holder.isLike = false;
					holder.countLike--;
					holder.videoLikeNum.setText(String.valueOf(holder.countLike));
				} else// 没点过赞
				{
					holder.videoLike
							.setBackgroundResource(R.drawable.btn_like_states);
					holder.isLike = true;
					holder.countLike++;
					holder.videoLikeNum.setText(String.valueOf(holder.countLike));
				}
				userPageInfo.isLike = holder.isLike;
				userPageInfo.likeCount = holder.countLike;
			}
		});

		return convertView;
	}
	
	 /**
	  * Cancels any queued delete, then POSTs {"mvId": mvid} to mvDelUrl; on retCode 1 it removes
	  * the row at position and refreshes, e.g. deleting position 2 of rows 0 to 3 moves the old
	  * row 3 to position 2.
	  */
	 public void deleteVideo(int mvid, final int position) {
	        WebAddress webAddress = new WebAddress(context);
	        Map<Object, Object> params = new HashMap<Object, Object>();
	        params.put("mvId", mvid);
	        PcamApplication.getHttpQueues().cancelAll(TAG_DELETE_VIDEO);
	        JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST,
	                webAddress.mvDelUrl, new JSONObject(params), new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject jsonobj) {

	            	// optInt gives 0 when retCode is missing or not a number, so such a reply
	            	// counts as a failure and shows the fail toast.
	            	int retCode = jsonobj.optInt("retCode");
					if (retCode == 1) {
						userPageInfoList.remove(position);
						UserPageAdapter.this.notifyDataSetChanged();
						
					} else {
						Toast.makeText(context,
								R.string.movie_delete_fail,
								Toast.LENGTH_SHORT).show();
					}
	            }

	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                // Any Volley error, including a timeout, shows the check-network toast and
	                // leaves the list as it is.
	                Toast.makeText(context, context.getResources().getString(R.string.please_check_net), Toast.LENGTH_SHORT).show();
	            }
	        });
	        // 不重试
	        newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
	        // The DefaultRetryPolicy above takes a 0 ms initial timeout, -1 max retries and a 1.0
	        // backoff multiplier; the tag lets the next deleteVideo call cancel this request.
	        newMissRequest.setTag(TAG_DELETE_VIDEO);
	        // Added to the queue shared across the app through PcamApplication.
	        PcamApplication.getHttpQueues().add(newMissRequest);
	    }
	

	/**
	 * 
	 * 添加刷新
	 */
	public void reFresh(List<UserPageInfo> userPageInfoList) {
		// Appends each new entry in order after the existing rows, then asks for one refresh after
		// all are added.
		for (int i = 0; i < userPageInfoList.size(); i++) {
			this.userPageInfoList.add(userPageInfoList.get(i));
		}
		this.notifyDataSetChanged();
	}

	public void reFresh(List<UserPageInfo> userPageInfoList,
			boolean isAddComment) {
		// The old list object is emptied in place before the new one is adopted by reference, so
		// any other holder of the old list sees it empty.
		this.userPageInfoList.clear();
		this.userPageInfoList = userPageInfoList;
		this.notifyDataSetChanged();
	}

	/**
	 * 提交点赞/取消点赞请求
	 * 
	 * @param mvId
	 */
	public void likeVideo(int mvId) {
		// Sends {"mvId": mvId} to mvLikeUrl for both like and unlike; the caller in getView flips
		// the local state itself, whatever the request returns.
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("mvId", mvId);
		WebAddress webAddress = new WebAddress(context);
		HttpPostAndGet httpPostAndGet = new HttpPostAndGet(context);
		httpPostAndGet.commonHttpResultNull(params, webAddress.mvLikeUrl,
				TAG_LIKE);
	}

	private void setImageView(ImageView cover, String url) {
		// Guards against a null loader before the cache lookup below.
		if (loader == null) {
			loader = new ImageDownLoader(context);
		}

		// Cleared first, so a recycled view keeps no other row's cover, even when this row has none.
		cover.setImageDrawable(null);
		// A null url leaves the cover blank after the clear above.
		if (url != null) {
			// A cache hit is shown at once on the UI thread, with no download.
			Bitmap bmp = loader.getBitmapCache(url);
			if (bmp != null) {
				cover.setImageBitmap(bmp);
			} else {
				loadImage(cover, url);
			}
		}
	}

	/**
	 * Passes through to the ImageDownLoader shared by all rows.
	 */
	public void cancelTasks() {
		loader.cancelTasks();
	}

	/**
	 * Checks the cache again before downloading, so a direct call also shows a cached bitmap
	 * without a new load.
	 */
	private void loadImage(final ImageView cover, final String url) {
		if (url != null) {

				Bitmap bmp = loader.getBitmapCache(url);
				if (bmp != null) {
					cover.setImageBitmap(bmp);
				} else {

					// The bitmap is requested at 1080 by 640; the callback skips a null bitmap, and
					// a view since bound to another cover (its tag), so either leaves it as it is.
					loader.loadImage(url, 1080, 640, new ImageDownLoader.AsyncImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bmp) {
							if (cover != null && bmp != null && url.equals(cover.getTag())) {
								cover.setImageBitmap(bmp);
							}
						}
					});

				}

		}
	}
}
