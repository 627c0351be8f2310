/*
 * Adapter for a scrolling list that shows one profile header row above one row per video. Row 0 is
 * the header and shows the profile icon; row n (n ≥ 1) binds videoList element n − 1, loading the
 * cover in the background through LoadImage and filling up to six participant avatars, counts,
 * title, place and time. The "id" stored in the "user_info" preferences is compared with the
 * userId given through setUserId to choose owner actions (edit, delete) or a report action. Like
 * and delete requests go through the shared Volley queue from PcamApplication. setList, setIcon
 * and setUserId only store values, so refresh must follow them before the list shows the change.
 */
package com.ixvovex.android.pcam.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ypy.eventbus.EventBus;
import com.ixvovex.android.pcam.CommentsActivity_;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.SelfSettingActivity_;
import com.ixvovex.android.pcam.infomation.VideoInfo;
import com.ixvovex.android.pcam.main.utils.VideoRefreshNotify;
import com.ixvovex.android.pcam.main.widget.VideoEditDialog;
import com.ixvovex.android.pcam.sharedout.ShareToThirdActivity_;
import com.ixvovex.android.pcam.tool.BottomCropImage;
import com.ixvovex.android.pcam.tool.CircleImageView;
import com.ixvovex.android.pcam.tool.HttpResultExceptionCatch;
import com.ixvovex.android.pcam.tool.Utils;
import com.ixvovex.android.pcam.tool.WebAddress;
import com.ixvovex.android.pcam.view.EditVideoActivity;
import com.ixvovex.android.pcam.view.FullScreenDisplayVideoActivity_;
import com.ixvovex.android.pcam.view.ReportAvtivity;
import com.ixvovex.android.pcam.view.VideoListActivity_;
import com.ixvovex.android.pcam.view.VideoListPageActivity_;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each row's click handlers read videoList at click time with position − 1, so they see whatever
 * list setList last installed.
 */
public class VideoListAdapter extends BaseAdapter {

   /**
    * Held as an Activity because getView calls startActivity and overridePendingTransition on it.
    */
   private Activity ctx;
   private List<VideoInfo> videoList;
   private WebAddress webAddress;
   Resources resources;
   /**
    * Request tags passed to cancelAll, so a new delete or like request first drops any earlier one
    * still queued under the same tag.
    */
   private final String TAG_DELETE_VIDEO = "tag_delete_video";
   private final String TAG_LIKE = "tag_like";
   /**
    * URL of the profile icon for the header row, set by setIcon; it stays null until then.
    */
   private String userIcon;
   /**
    * Id of the user whose videos are listed; 0 until setUserId is called, and the header treats 0
    * as the signed-in user's own page.
    */
   private int userId;
   private final String URL1 = "&mvid=";
   SharedPreferences.Editor editor;
   private SharedPreferences sharedPreferences;

   /**
    * The cast throws ClassCastException if the context is not an Activity. The "user_info"
    * preferences hold the signed-in user's id under the key "id", which the click handlers compare
    * with userId.
    */
   public VideoListAdapter(Context context, List<VideoInfo> videoList) {
      this.ctx = (Activity) context;
      webAddress = new WebAddress(context);
      this.videoList = videoList;
      resources = ctx.getResources();
      sharedPreferences = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
      editor = sharedPreferences.edit();
   }

   /**
    * Adds one row for the header, so three videos give four rows; a null or empty list still gives
    * one row, the header alone.
    */
   @Override
   public int getCount() {
      if (videoList != null && !videoList.isEmpty()) {
         return videoList.size() + 1;
      }
      return 1;
   }

   /**
    * When the list is null or empty this returns the position itself, boxed as an Integer, instead
    * of a VideoInfo.
    */
   @Override
   public Object getItem(int i) {
      if (videoList != null && !videoList.isEmpty()) {
         return videoList.get(i);
      }
      return i;
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   /**
    * A new layout is inflated on every call and convertView is never reused, so the ViewHolder and
    * its isLike and countLike state belong only to the view returned here.
    */
   @Override
   public View getView(final int position, View convertView, ViewGroup viewGroup) {

      final ViewHolder viewHolder = new ViewHolder();
      final View layout = View.inflate(ctx, R.layout.act_video_listview_item, null);
      viewHolder.headCover1 = (CircleImageView) layout.findViewById(R.id.headCover1);
      viewHolder.headCover1.setBorderColor(Color.parseColor("#E8E8E8"));
      viewHolder.headCover1.setBorderWidth(Utils.pxFromDp(ctx, 1.5f));
      viewHolder.headCover2 = (CircleImageView) layout.findViewById(R.id.headCover2);
      viewHolder.headCover2.setBorderColor(Color.parseColor("#E8E8E8"));
      viewHolder.headCover2.setBorderWidth(Utils.pxFromDp(ctx, 1.5f));
      viewHolder.headCover3 = (CircleImageView) layout.findViewById(R.id.headCover3);
      viewHolder.headCover3.setBorderColor(Color.parseColor("#E8E8E8"));
      viewHolder.headCover3.setBorderWidth(Utils.pxFromDp(ctx, 1.5f));
      viewHolder.headCover4 = (CircleImageView) layout.findViewById(R.id.headCover4);
      viewHolder.headCover4.setBorderColor(Color.parseColor("#E8E8E8"));
      viewHolder.headCover4.setBorderWidth(Utils.pxFromDp(ctx, 1.5f));
      viewHolder.headCover5 = (CircleImageView) layout.findViewById(R.id.headCover5);
      viewHolder.headCover5.setBorderColor(Color.parseColor("#E8E8E8"));
      viewHolder.headCover5.setBorderWidth(Utils.pxFromDp(ctx, 1.5f));
      viewHolder.headCover6 = (CircleImageView) layout.findViewById(R.id.headCover6);
      viewHolder.headCover6.setBorderColor(Color.parseColor("#E8E8E8"));
      viewHolder.headCover6.setBorderWidth(Utils.pxFromDp(ctx, 1.5f));
      viewHolder.headCover = (CircleImageView) layout.findViewById(R.id.headCover);
      viewHolder.videoCover = (BottomCropImage) layout.findViewById(R.id.videoCover);
      viewHolder.videoPlay = (ImageView) layout.findViewById(R.id.videoPlay);
      viewHolder.videoLike = (ImageView) layout.findViewById(R.id.videoLike);
      viewHolder.videoComment = (ImageView) layout.findViewById(R.id.videoComment);
      viewHolder.videoShare = (ImageView) layout.findViewById(R.id.videoShare);
      viewHolder.videoMore = (ImageView) layout.findViewById(R.id.videoMore);
      viewHolder.videoTitle = (TextView) layout.findViewById(R.id.videoTitle);
      viewHolder.videoLikeNum = (TextView) layout.findViewById(R.id.videoLikeNum);
      viewHolder.videoCommentNum = (TextView) layout.findViewById(R.id.videoCommentNum);
      viewHolder.videoLocation = (TextView) layout.findViewById(R.id.videoLocation);
      viewHolder.headView = (LinearLayout) layout.findViewById(R.id.headView);
      viewHolder.videoView = (LinearLayout) layout.findViewById(R.id.videoView);
      viewHolder.showTime = (TextView) layout.findViewById(R.id.tv_showtime);
      viewHolder.tv_line1 = (TextView) layout.findViewById(R.id.tv_line1);
      viewHolder.tv_line2 = (TextView) layout.findViewById(R.id.tv_line2);
      viewHolder.tv_line3 = (TextView) layout.findViewById(R.id.tv_line3);
      viewHolder.tv_line4 = (TextView) layout.findViewById(R.id.tv_line4);
      viewHolder.tv_line5 = (TextView) layout.findViewById(R.id.tv_line5);

      layout.setTag(viewHolder);
      // The header and the video row share one layout; each case hides the half it does not use.
      if (0 == position) {
         viewHolder.headView.setVisibility(View.VISIBLE);
         viewHolder.videoView.setVisibility(View.GONE);
         // The current time is appended after "?=", so each bind requests a different URL for the
         // same icon.
         viewHolder.headCover.setHttpImage(userIcon + "?=" + System.currentTimeMillis());
         viewHolder.headCover.setBorderWidth(Utils.pxFromDp(ctx, 2f));
         viewHolder.headCover.setBorderColor(Color.parseColor("#565165"));
         // The header icon opens self settings only on the signed-in user's own page: when userId
         // equals the stored id, or when userId is still 0.
         if (userId == sharedPreferences.getInt("id", 0) || userId == 0) {
            viewHolder.headCover.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  Intent intent = new Intent(ctx, SelfSettingActivity_.class);
                  ctx.startActivity(intent);
                  ctx.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
               }
            });
         }

      } else {
         viewHolder.headView.setVisibility(View.GONE);
         viewHolder.videoView.setVisibility(View.VISIBLE);
         if (null != videoList && !videoList.isEmpty()) {
            // Rows are shifted by the header, so row 1 reads index 0 and row 5 reads index 4.
            final VideoInfo videoInfo = videoList.get(position - 1);
            LoadImage loadImage = new LoadImage(viewHolder.videoCover);
            loadImage.execute(videoInfo.getCoverUrl());
            // icons alternates user id and icon URL
            for (int i = 0; i < videoInfo.getIcons().size(); i++) {
               // Only odd indexes hold URLs, and the id sits just before each one. For icons
               // ["12", urlA, "34", urlB], i = 1 shows urlA in headCover1 and i = 3 shows urlB in
               // headCover2 with id 34. Indexes beyond 11 match no case, so at most six avatars
               // are shown.
               if (1 == i % 2) {
                  // Parsed before the switch, so a non-numeric id entry throws
                  // NumberFormatException even for the first avatar, which uses no id.
                  final int id = Integer.parseInt(videoInfo.getIcons().get(i - 1));
                  switch (i) {
                     case 1:
                        // The first avatar is shown as laid out and gets no click listener, unlike
                        // avatars two to six.
                        viewHolder.headCover1.setHttpImage(videoInfo.getIcons().get(i));
                        break;
                     case 3:
                        // A null, empty or literal "null" URL leaves this avatar and its
                        // connecting line hidden, as the layout sets them.
                        if (null == videoInfo.getIcons().get(i) || "".equals(videoInfo.getIcons().get(i))
                              || "null".equals(videoInfo.getIcons().get(i))) {
                           break;
                        }
                        viewHolder.headCover2.setVisibility(View.VISIBLE);
                        viewHolder.tv_line1.setVisibility(View.VISIBLE);
                        viewHolder.headCover2.setHttpImage(videoInfo.getIcons().get(i));
                        viewHolder.headCover2.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                              // Opens the tapped user's video list only when that user is neither
                              // the signed-in user nor the user whose list is on screen, so
                              // tapping yourself or the current owner does nothing.
                              if (id != sharedPreferences.getInt("id", 0) && id != userId) {
                                 Intent intent = new Intent(ctx, VideoListActivity_.class);
                                 intent.putExtra("userId", id);
                                 ctx.startActivity(intent);
                              }
                           }
                        });
                        break;
                     case 5:
                        if (null == videoInfo.getIcons().get(i) || "".equals(videoInfo.getIcons().get(i))
                              || "null".equals(videoInfo.getIcons().get(i))) {
                           break;
                        }
                        viewHolder.headCover3.setVisibility(View.VISIBLE);
                        viewHolder.tv_line2.setVisibility(View.VISIBLE);
                        viewHolder.headCover3.setHttpImage(videoInfo.getIcons().get(i));
                        viewHolder.headCover3.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                              if (id != sharedPreferences.getInt("id", 0) && id != userId) {
                                 Intent intent = new Intent(ctx, VideoListActivity_.class);
                                 intent.putExtra("userId", id);
                                 ctx.startActivity(intent);
                              }
                           }
                        });
                        break;
                     case 7:
                        if (null == videoInfo.getIcons().get(i) || "".equals(videoInfo.getIcons().get(i))
                              || "null".equals(videoInfo.getIcons().get(i))) {
                           break;
                        }
                        viewHolder.headCover4.setVisibility(View.VISIBLE);
                        viewHolder.tv_line3.setVisibility(View.VISIBLE);
                        viewHolder.headCover4.setHttpImage(videoInfo.getIcons().get(i));
                        viewHolder.headCover4.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                              if (id != sharedPreferences.getInt("id", 0) && id != userId) {
                                 Intent intent = new Intent(ctx, VideoListActivity_.class);
                                 intent.putExtra("userId", id);
                                 ctx.startActivity(intent);
                              }
                           }
                        });
                        break;
                     case 9:
                        if (null == videoInfo.getIcons().get(i) || "".equals(videoInfo.getIcons().get(i))
                              || "null".equals(videoInfo.getIcons().get(i))) {
                           break;
                        }
                        viewHolder.headCover5.setVisibility(View.VISIBLE);
                        viewHolder.tv_line4.setVisibility(View.VISIBLE);
                        viewHolder.headCover5.setHttpImage(videoInfo.getIcons().get(i));
                        viewHolder.headCover5.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                              if (id != sharedPreferences.getInt("id", 0) && id != userId) {
                                 Intent intent = new Intent(ctx, VideoListActivity_.class);
                                 intent.putExtra("userId", id);
                                 ctx.startActivity(intent);
                              }
                           }
                        });
                        break;
                     case 11:
                        if (null == videoInfo.getIcons().get(i) || "".equals(videoInfo.getIcons().get(i))
                              || "null".equals(videoInfo.getIcons().get(i))) {
                           break;
                        }
                        viewHolder.headCover6.setVisibility(View.VISIBLE);
                        viewHolder.tv_line5.setVisibility(View.VISIBLE);
                        viewHolder.headCover6.setHttpImage(videoInfo.getIcons().get(i));
                        viewHolder.headCover6.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                              if (id != sharedPreferences.getInt("id", 0) && id != userId) {
                                 Intent intent = new Intent(ctx, VideoListActivity_.class);
                                 intent.putExtra("userId", id);
                                 ctx.startActivity(intent);
                              }
                           }
                        });
                        break;
                  }

               }
            }

            viewHolder.videoLikeNum.setText(String.valueOf(videoInfo.getLikeCount()));
            // countLike starts from the model's count so the like button can change it locally
            // without waiting for the server.
            viewHolder.countLike = videoInfo.getLikeCount();
            viewHolder.videoCommentNum.setText(String.valueOf(videoInfo.getCommentCount()));
            viewHolder.videoLocation.setText(videoInfo.getAddress());
            viewHolder.videoTitle.setText(String.valueOf(videoInfo.getTagname()));
            viewHolder.showTime.setText(Utils.showTime(videoInfo.getCreatedAt(), ctx));
            // The like state chooses the button background here; the click handler below flips it
            // afterwards.
            viewHolder.isLike = videoInfo.isLike();
            if (viewHolder.isLike) {
               viewHolder.videoLike.setBackgroundResource(R.drawable.btn_like_states);
            } else {
               viewHolder.videoLike.setBackgroundResource(R.drawable.btn_unlike_states);
            }
         }
      }
      // Every listener below is also attached on the header row; the header hides the views that
      // carry them.
      viewHolder.videoPlay.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(ctx, FullScreenDisplayVideoActivity_.class);
            intent.putExtra("videoPath", videoList.get(position - 1).getVideoUrl());
            intent.putExtra("coverPath", videoList.get(position - 1).getCoverUrl());
            intent.putExtra("mvId", videoList.get(position - 1).getMvId());
            intent.putExtra("ownerName", videoList.get(position - 1).ownerName);
            intent.putExtra("tagName", videoList.get(position - 1).getTagname());
            ctx.startActivity(intent);
         }
      });

      viewHolder.videoMore.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            final int videoId = videoList.get(position - 1).getMvId();
            // Only the owner of the listed videos, whose stored id equals userId, gets the edit
            // and delete dialog; every other viewer gets the report dialog.
            if (sharedPreferences.getInt("id", 0) == userId) {
               // Videos whose tag WebAddress.isSpecialID accepts cannot be edited or deleted; a
               // toast is shown instead.
               if (!WebAddress.isSpecialID(videoList.get(position - 1).getTagId())) {
                  VideoEditDialog dialog = new VideoEditDialog(ctx, videoId, R.style.dialog,
                        new VideoEditDialog.VideoEditListener() {

                           @Override
                           public void delete(VideoEditDialog dialog) {
                              // Passes the list index (position − 1) together with the server id
                              // so the row can be removed when the delete succeeds.
                              deleteVideo(videoId, position - 1);
                           }

                           @Override
                           public void videoEdit(VideoEditDialog dialog) {
                              Intent intent = new Intent(ctx, EditVideoActivity.class);
                              intent.putExtra("mvId", videoList.get(position - 1).getMvId());
                              // Tells EditVideoActivity that it was started from this list.
                              intent.putExtra("from", EditVideoActivity.FROM_VIDEO_LIST_AVTIVITY);
                              ctx.startActivity(intent);
                              dialog.dismiss();
                           }
                        });
                  dialog.setCanceledOnTouchOutside(true);
                  dialog.show();

               } else {
                  Toast.makeText(ctx, R.string.can_not_edit, Toast.LENGTH_SHORT).show();
               }
            } else {
               VideoEditDialog dialog = new VideoEditDialog(ctx, R.style.dialog, true,
                     new VideoEditDialog.VideoReportListener() {

                        @Override
                        public void report(VideoEditDialog dialog) {
                           Intent intent = new Intent(ctx, ReportAvtivity.class);
                           intent.putExtra("mvId", videoId);
                           // The report screen gets the id under "mvId" with isMv true, and
                           // "videoId" set to 0.
                           intent.putExtra("videoId", 0);
                           intent.putExtra("isMv", true);
                           ctx.startActivity(intent);
                           dialog.dismiss();
                        }
                     });
               dialog.setCanceledOnTouchOutside(true);
               dialog.show();
            }
         }
      });

      viewHolder.videoTitle.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(ctx, VideoListPageActivity_.class);
            // The title's current text is passed on as the page title, with the tag id selecting
            // the videos of that tag.
            intent.putExtra("title", viewHolder.videoTitle.getText());
            intent.putExtra("tagId", videoList.get(position - 1).getTagId());
            ctx.startActivity(intent);
         }
      });
      viewHolder.videoShare.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(ctx, ShareToThirdActivity_.class);
            intent.putExtra("coverPage", videoList.get(position - 1).getCoverUrl());
            intent.putExtra("ownerName", videoList.get(position - 1).ownerName);
            intent.putExtra("tagName", String.valueOf(videoList.get(position - 1).getTagname()));
            intent.putExtra("MVID", videoList.get(position - 1).getMvId());
            intent.putExtra("isFromSelf", false);
            ctx.startActivity(intent);
         }
      });
      viewHolder.videoComment.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(ctx, CommentsActivity_.class);
            intent.putExtra("MVID", videoList.get(position - 1).getMvId());
            ctx.startActivity(intent);
         }
      });

      // Sends the toggle to the server, then flips the icon and count at once without waiting for
      // the reply. With 5 likes and not liked, a tap shows 6 and liked; a second tap shows 5
      // again. The reply updates only the VideoInfo, which takes effect on the next bind.
      viewHolder.videoLike.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (null != videoList) {
               likeVideo(videoList.get(position - 1));
            }
            if (viewHolder.isLike) {
               viewHolder.videoLike.setBackgroundResource(R.drawable.btn_unlike_states);
               viewHolder.isLike = false;
               viewHolder.countLike--;
               viewHolder.videoLikeNum.setText(String.valueOf(viewHolder.countLike));
            } else {
               viewHolder.videoLike.setBackgroundResource(R.drawable.btn_like_states);
               viewHolder.isLike = true;
               viewHolder.countLike++;
               viewHolder.videoLikeNum.setText(String.valueOf(viewHolder.countLike));
            }
         }
      });
      return layout;
   }

   /**
    * Removes the video on the server and, on success, removes it from the list and tells other
    * screens to reload. The WebAddress here is a new local instance that hides the field of the
    * same name.
    */
   public void deleteVideo(final int mvId, final int position) {
      WebAddress webAddress = new WebAddress(ctx);

      Map<Object, Object> params = new HashMap<>();
      params.put("mvId", mvId);
      // Cancelling pending deletes first means only the newest delete in the queue delivers a
      // response.
      PcamApplication.getHttpQueues().cancelAll(TAG_DELETE_VIDEO);
      JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST, webAddress.mvDelUrl,
            new JSONObject(params), new Response.Listener<JSONObject>() {
         @Override
         public void onResponse(JSONObject jsonobj) {
            // retCode 1 means success; a missing retCode gives 0 from optInt, which counts as a
            // failure and shows the delete-failed toast.
            if (jsonobj.optInt("retCode") == 1) {
               // Removes by the index captured when the dialog was used, then redraws the list.
               // The EventBus post with isVideoListActivityRefresh set tells subscribers to
               // reload.
               videoList.remove(position);
               notifyDataSetChanged();
               VideoRefreshNotify videoRefreshNotify = new VideoRefreshNotify();
               videoRefreshNotify.isVideoListActivityRefresh = true;
               EventBus.getDefault().post(videoRefreshNotify);
            } else {
               Toast.makeText(ctx, R.string.movie_delete_fail, Toast.LENGTH_SHORT).show();
            }
         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            Toast.makeText(ctx, ctx.getResources().getString(R.string.please_check_net), Toast.LENGTH_SHORT).show();
         }
      });
      // Volley retries while the retry count stays at or below the maximum; with a maximum of −1
      // the first failure is final, so the request is never retried.
      newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
      newMissRequest.setTag(TAG_DELETE_VIDEO);
      PcamApplication.getHttpQueues().add(newMissRequest);
   }

   /**
    * Posts a like toggle for one video and copies the server's reply into that VideoInfo, so the
    * next bind shows the confirmed state.
    */
   private void likeVideo(final VideoInfo videoInfo) {

      // A fast second tap cancels the first request's delivery, so only the latest reply updates
      // the model.
      PcamApplication.getHttpQueues().cancelAll(TAG_LIKE);
      Map<Object, Object> params = new HashMap<>();
      params.put("mvId", videoInfo.getMvId());

      JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST, webAddress.mvLikeUrl,
            new JSONObject(params), new Response.Listener<JSONObject>() {
         @Override
         public void onResponse(JSONObject jsonObj) {
            try {
               // getBoolean and getInt throw when a key is missing or has the wrong type; the
               // empty catch drops the reply, and any setter already called keeps its new value.
               videoInfo.setLike(jsonObj.getBoolean("like"));
               videoInfo.setIsLike(jsonObj.getBoolean("isLike"));
               videoInfo.setLikeCount(jsonObj.getInt("likeCount"));
            } catch (Exception e) {
            }
         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            // Network and server errors are passed as the error's text to
            // HttpResultExceptionCatch, which decides what to show.
            HttpResultExceptionCatch httpResultExceptionCatch = new HttpResultExceptionCatch(ctx);
            httpResultExceptionCatch.catchExceptionFromHttpResult(error.toString());
         }
      });
      newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
      newMissRequest.setTag(TAG_LIKE);
      PcamApplication.getHttpQueues().add(newMissRequest);
   }

   /**
    * Keeps references to the row's views, plus the like state and count, which change locally on
    * each like tap.
    */
   static class ViewHolder {
      BottomCropImage videoCover;
      LinearLayout headView;
      LinearLayout videoView;
      CircleImageView headCover;
      CircleImageView headCover1;
      CircleImageView headCover2;
      CircleImageView headCover3;
      CircleImageView headCover4;
      CircleImageView headCover5;
      CircleImageView headCover6;
      ImageView videoPlay;// 进入全屏播放
      ImageView videoMore;// 进入视频编辑
      ImageView videoLike;// 视频点赞
      ImageView videoComment;// 视频评论
      ImageView videoShare;// 视频分享
      TextView videoLocation;// 视频位置
      TextView videoTitle;// 视频标题
      TextView videoLikeNum;// 视频点赞数量
      TextView showTime;// 视频发布时间
      TextView videoCommentNum;// 视频评论数量
      /**
       * Boxed, and set from VideoInfo.isLike only in video rows; in the header it stays false.
       */
      Boolean isLike = false;
      int countLike = 0;
      /**
       * Lines that join the avatars: tv_lineN is shown together with avatar N + 1, so a line
       * appears only beside a visible avatar.
       */
      TextView tv_line1;
      TextView tv_line2;
      TextView tv_line3;
      TextView tv_line4;
      TextView tv_line5;

   }

   /**
    * Redraws every visible row, so it is needed after setList, setIcon or setUserId for the change
    * to show.
    */
   public void refresh() {
      notifyDataSetChanged();
   }

   /**
    * Only swaps the reference without notifying the list view; call refresh afterwards.
    */
   public void setList(List<VideoInfo> videoList) {
      this.videoList = videoList;
   }

   public void setIcon(String iconPath) {
      userIcon = iconPath;
   }

   public void setUserId(int id) {
      userId = id;
   }

   /**
    * Downloads and decodes one cover image off the main thread and sets it on the given view when
    * done.
    */
   private class LoadImage extends AsyncTask<String, String, Bitmap> {
      private BottomCropImage image;

      public LoadImage(BottomCropImage image) {
         this.image = image;
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }

      @Override
      protected Bitmap doInBackground(String... args) {
         Bitmap bitmap = null;
         // Only args[0] is used; try-with-resources closes the stream even if decoding fails.
         try (InputStream in = (InputStream) new URL(args[0]).getContent()) {
            bitmap = BitmapFactory.decodeStream(in);
         } catch (Exception e) {
            e.printStackTrace();
         }
         return bitmap;
      }

      @Override
      protected void onPostExecute(Bitmap image) {
         // A failed download or decode leaves the view's current image in place.
         if (image != null) {
            this.image.setImageBitmap(image);
         }
      }
   }
}
