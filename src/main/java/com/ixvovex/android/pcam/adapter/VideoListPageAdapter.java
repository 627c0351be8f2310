/*
 * Binds a list of VideoInfo items to the rows of a video feed and turns taps on each row into
 * screen launches or server requests. getView inflates a new row on every call, fills it from the
 * item at that position, starts a LoadImage task to download the cover, and attaches listeners
 * that read videoList only when tapped. Liking and deleting go through Volley requests on the
 * application-wide queue. deleteVideo removes the row and posts a refresh event only after the
 * server confirms, while a like tap changes the row on screen before any reply arrives. The
 * signed-in user's id, read from the "user_info" preferences, decides which row actions are
 * offered.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ypy.eventbus.EventBus;
import com.ixvovex.android.pcam.CommentsActivity_;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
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

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 视频列表Adapter
 */
public class VideoListPageAdapter extends BaseAdapter {
    /**
     * Tag the list was opened for. Its only use is in the "more" handler, where
     * WebAddress.isSpecialID(tagId) blocks the owner's edit dialog.
     */
    private int tagId = 0;
    private final String URL1 = "&mvid=";
    
    //请求标示
    private final String TAG_DELETE_VIDEO = "tag_delete_video";
    //点赞请求
    private final String TAG_LIKE = "tag_detail";
    /**
     * Holds the Context passed to the constructor, cast to Activity. Used to start activities,
     * build dialogs and show toasts.
     */
    private Activity ctx;
    private WebAddress webAddress;
    /**
     * The caller's list reference, not a copy. deleteVideo removes from it directly, so the
     * caller's list shrinks too.
     */
    private List<VideoInfo> videoList;
    Resources resources;
    // 用户信息文件
    private SharedPreferences sharedPreferences;
    
    /**
     * ctx must be an Activity, because it is cast at once and any other Context throws
     * ClassCastException. The "user_info" preferences opened here hold the user's "id", which the
     * click handlers compare against avatar and owner ids.
     */
    public VideoListPageAdapter(Context ctx, List<VideoInfo> videoList, int tagId) {
        this.ctx = (Activity)ctx;
        this.videoList = videoList;
        this.webAddress = new WebAddress(ctx);
        this.tagId = tagId;
        resources = ctx.getResources();
        sharedPreferences = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // Requires a non-null list. This size is how many rows the list view asks getView for.
        return this.videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so after a deletion every later row takes a new id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// convertView is ignored. Each call builds a fresh holder and inflates a new row, so every
    	// row starts from the layout's defaults, and the code below only has to switch views on.
    	final ViewHolder viewHolder = new ViewHolder();
        View view = View.inflate(ctx, R.layout.video_list_item, null);
        viewHolder.headCover1 = (CircleImageView)view.findViewById(R.id.headCover1);
        // Every avatar gets the same border colour, and a 1.5 dp width passed through
        // Utils.pxFromDp, repeated for all six views.
        viewHolder.headCover1.setBorderColor(Color.parseColor("#E8E8E8"));
        viewHolder.headCover1.setBorderWidth(Utils.pxFromDp(ctx,1.5f));//设置边框宽度 1.5dp
        viewHolder.headCover2 = (CircleImageView)view.findViewById(R.id.headCover2);
        viewHolder.headCover2.setBorderWidth(Utils.pxFromDp(ctx,1.5f));
        viewHolder.headCover2.setBorderColor(Color.parseColor("#E8E8E8"));
        viewHolder.headCover3 = (CircleImageView)view.findViewById(R.id.headCover3);
        viewHolder.headCover3.setBorderWidth(Utils.pxFromDp(ctx,1.5f));
        viewHolder.headCover3.setBorderColor(Color.parseColor("#E8E8E8"));
        viewHolder.headCover4 = (CircleImageView)view.findViewById(R.id.headCover4);
        viewHolder.headCover4.setBorderWidth(Utils.pxFromDp(ctx,1.5f));
        viewHolder.headCover4.setBorderColor(Color.parseColor("#E8E8E8"));
        viewHolder.headCover5 = (CircleImageView)view.findViewById(R.id.headCover5);
        viewHolder.headCover5.setBorderWidth(Utils.pxFromDp(ctx,1.5f));
        viewHolder.headCover5.setBorderColor(Color.parseColor("#E8E8E8"));
        viewHolder.headCover6 = (CircleImageView)view.findViewById(R.id.headCover6);
        viewHolder.headCover6.setBorderWidth(Utils.pxFromDp(ctx,1.5f));
        viewHolder.headCover6.setBorderColor(Color.parseColor("#E8E8E8"));
        viewHolder.videoCover = (BottomCropImage)view.findViewById(R.id.videoCover);
        viewHolder.videoPlay= (ImageView)view.findViewById(R.id.videoPlay);
        viewHolder.videoLike = (ImageView)view.findViewById(R.id.videoLike);
        viewHolder.videoComment = (ImageView)view.findViewById(R.id.videoComment);
        viewHolder.videoShare = (ImageView)view.findViewById(R.id.videoShare);
        viewHolder.videoMore = (ImageView)view.findViewById(R.id.videoMore);
        viewHolder.videoLikeNum = (TextView)view.findViewById(R.id.videoLikeNum);
        viewHolder.videoCommentNum = (TextView)view.findViewById(R.id.videoCommentNum);
        viewHolder.tv_line1 = (TextView)view.findViewById(R.id.line1);
        viewHolder.tv_line2 = (TextView)view.findViewById(R.id.line2);
        viewHolder.tv_line3 = (TextView)view.findViewById(R.id.line3);
        viewHolder.tv_line4 = (TextView)view.findViewById(R.id.line4);
        viewHolder.tv_line5 = (TextView)view.findViewById(R.id.line5);
        // The holder is attached to the row, but getView never reads it back because it inflates a
        // new row each time.
        view.setTag(viewHolder);
        // This guards only the data binding. The listeners further down are attached either way
        // and index into videoList when tapped.
        if(videoList != null && !videoList.isEmpty()) {
            VideoInfo videoInfo = videoList.get(position);
            // Each call starts its own background download into this row's cover view. The picture
            // appears whenever that task finishes.
            LoadImage loadImage = new LoadImage(viewHolder.videoCover);
            loadImage.execute(videoInfo.getCoverUrl());

            // 头像列表按 用户id、头像地址 成对排列
            if(videoInfo.getIcons() != null) {
                // Loops over the whole icon list but acts only on odd indices. Each odd entry is
                // an avatar URL, and the entry before it is that user's id.
                for(int i = 0; i < videoInfo.getIcons().size(); i++) {
                    if(i % 2 == 1) {
                        // The id entry must be a decimal integer, or parseInt throws
                        // NumberFormatException while the row is being built.
                        final int id = Integer.parseInt(videoInfo.getIcons().get(i - 1));
                        // Odd index i maps to avatar (i+1)/2, so 1→headCover1, 3→headCover2, up to
                        // 11→headCover6. For ["12","urlA","34","urlB"], index 1 shows headCover1
                        // for user 12 and index 3 shows headCover2 for user 34. Pairs past index
                        // 11 match no case and are not shown.
                        switch (i) {
                            case 1:
                                viewHolder.headCover1.setVisibility(View.VISIBLE);
                                viewHolder.headCover1.setHttpImage(videoInfo.getIcons().get(i));
                                viewHolder.headCover1.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping your own avatar does nothing. With no stored id
                                        // the default 0 is used, so an avatar whose id is 0 is
                                        // also ignored.
                                        if(id != sharedPreferences.getInt("id", 0)) {
                                            Intent intent = new Intent(ctx, VideoListActivity_.class);
                                            intent.putExtra("userId", id);
                                            ctx.startActivity(intent);
                                        }
                                    }
                                });
                                break;
                            // From the second avatar on, the connector line before it is made
                            // visible too (tv_line1 for headCover2), so lines appear only between
                            // shown avatars.
                            case 3:
                                viewHolder.headCover2.setVisibility(View.VISIBLE);
                                viewHolder.tv_line1.setVisibility(View.VISIBLE);
                                viewHolder.headCover2.setHttpImage(videoInfo.getIcons().get(i));
                                viewHolder.headCover2.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(id != sharedPreferences.getInt("id", 0)) {
                                            Intent intent = new Intent(ctx, VideoListActivity_.class);
                                            intent.putExtra("userId", id);
                                            ctx.startActivity(intent);
                                        }
                                    }
                                });
                                break;
                            case 5:
                                viewHolder.headCover3.setVisibility(View.VISIBLE);
                                viewHolder.tv_line2.setVisibility(View.VISIBLE);
                                viewHolder.headCover3.setHttpImage(videoInfo.getIcons().get(i));
                                viewHolder.headCover3.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(id != sharedPreferences.getInt("id", 0)) {
                                            Intent intent = new Intent(ctx, VideoListActivity_.class);
                                            intent.putExtra("userId", id);
                                            ctx.startActivity(intent);
                                        }
                                    }
                                });
                                break;
                            case 7:
                                viewHolder.headCover4.setVisibility(View.VISIBLE);
                                viewHolder.tv_line3.setVisibility(View.VISIBLE);
                                viewHolder.headCover4.setHttpImage(videoInfo.getIcons().get(i));
                                viewHolder.headCover4.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(id != sharedPreferences.getInt("id", 0)) {
                                            Intent intent = new Intent(ctx, VideoListActivity_.class);
                                            intent.putExtra("userId", id);
                                            ctx.startActivity(intent);
                                        }
                                    }
                                });
                                break;
                            case 9:
                                viewHolder.headCover5.setVisibility(View.VISIBLE);
                                viewHolder.tv_line4.setVisibility(View.VISIBLE);
                                viewHolder.headCover5.setHttpImage(videoInfo.getIcons().get(i));
                                viewHolder.headCover5.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(id != sharedPreferences.getInt("id", 0)) {
                                            Intent intent = new Intent(ctx, VideoListActivity_.class);
                                            intent.putExtra("userId", id);
                                            ctx.startActivity(intent);
                                        }
                                    }
                                });
                                break;
                            case 11:
                                viewHolder.headCover6.setVisibility(View.VISIBLE);
                                viewHolder.tv_line5.setVisibility(View.VISIBLE);
                                viewHolder.headCover6.setHttpImage(videoInfo.getIcons().get(i));
                                viewHolder.headCover6.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(id != sharedPreferences.getInt("id", 0)) {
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
            }
            // countLike is seeded from the model so the like tap can change the number locally
            // without re-reading VideoInfo.
            viewHolder.videoLikeNum.setText(String.valueOf(videoInfo.getLikeCount()));
            viewHolder.countLike = videoInfo.getLikeCount();
            viewHolder.videoCommentNum.setText(String.valueOf(videoInfo.getCommentCount()));
            viewHolder.isLike = videoInfo.isLike();
            // The initial icon follows the model's isLike. After that, taps switch it using the
            // holder's copy.
            if(viewHolder.isLike) {
            	viewHolder.videoLike.setBackgroundResource(R.drawable.btn_like_states);
            } else {
            	viewHolder.videoLike.setBackgroundResource(R.drawable.btn_unlike_states);
            }
        }
        
        // 点赞按钮
        viewHolder.videoLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The request is sent first, then the row toggles at once from the holder's state.
			    // likeVideo's response updates only the VideoInfo model, so this row changes only
			    // through the toggle below until getView binds it again.
			    if(videoList != null)
			    {
			        likeVideo(videoList.get(position));
			    }
			    // 已经点赞，取消赞
				if(viewHolder.isLike) 
				{
					viewHolder.videoLike.setBackgroundResource(R.drawable.btn_unlike_states);
					viewHolder.isLike = false;
					// Example: a liked video showing 5 becomes unliked showing 4. A second tap
					// restores the liked icon and 5.
					viewHolder.countLike--;
					viewHolder.videoLikeNum.setText(String.valueOf(viewHolder.countLike));
				} 
				// 未赞，可以点赞
				else 
				{
					viewHolder.videoLike.setBackgroundResource(R.drawable.btn_like_states);
					viewHolder.isLike = true;
					viewHolder.countLike++;
					viewHolder.videoLikeNum.setText(String.valueOf(viewHolder.countLike));
				}
			}
		});
         
        // 评论按钮
		viewHolder.videoComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(ctx, CommentsActivity_.class);
	             // position is the final parameter captured when the row was built, so the item is
	             // looked up in videoList at tap time.
	             intent.putExtra("MVID", videoList.get(position).getMvId());
	             ctx.startActivity(intent);
			}
		});
		 // 右上角更多按钮
		viewHolder.videoMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 是自己点击更多按钮
				if(sharedPreferences.getInt("id", 0) == videoList.get(position).getOwnerId()) {
				    // 特殊标签下不可编辑
				    if(!WebAddress.isSpecialID(tagId)) {
					    // The owner variant of VideoEditDialog takes the mvId and a listener with
					    // delete and edit callbacks.
					    VideoEditDialog dialog = new VideoEditDialog(ctx, videoList.get(position).getMvId(),R.style.dialog, new VideoEditDialog.VideoEditListener() {
	                        @Override
	                        public void delete(VideoEditDialog dialog) {
	                            // Deletes by the position captured when this row was built.
	                            // deleteVideo removes that index only after the server confirms.
	                            deleteVideo(videoList.get(position).getMvId(), position);
	                        }
	                        @Override
	                        public void videoEdit(VideoEditDialog dialog) {
	                            Intent intent = new Intent(ctx, EditVideoActivity.class);
	                            intent.putExtra("mvId", videoList.get(position).getMvId());
	                            // Tells EditVideoActivity that it was opened from this list page.
	                            intent.putExtra("from", EditVideoActivity.FROM_VIDEO_LIST_PAGE_ACTIVITY);
	                            ctx.startActivity(intent);
	                            dialog.dismiss();
	                        }
	                    });
	                    dialog.setCanceledOnTouchOutside(true);
	                    dialog.show();
				    } else {
				        Toast.makeText(ctx, R.string.can_not_edit, Toast.LENGTH_SHORT).show();
				    }
				}
				// 别人点击更多按钮
				else {
					// Non-owners get the VideoEditDialog constructor that takes a report listener
					// instead of an edit listener.
					VideoEditDialog dialog = new VideoEditDialog(ctx, R.style.dialog, true, new VideoEditDialog.VideoReportListener() {
                        @Override
                        public void report(VideoEditDialog dialog) {
                            Intent intent = new Intent(ctx, ReportAvtivity.class);
                            intent.putExtra("mvId", videoList.get(position).getMvId());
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
        // 分享按钮
		viewHolder.videoShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			     Intent intent = new Intent(ctx, ShareToThirdActivity_.class);
                 
                 intent.putExtra("coverPage", videoList.get(position).getCoverUrl());
                 intent.putExtra("ownerName", videoList.get(position).ownerName);
                 intent.putExtra("MVID", videoList.get(position).getMvId());
                 intent.putExtra("tagName", videoList.get(position).getTagname());
                 // Always false from this list, even when the signed-in user owns the video.
                 intent.putExtra("isFromSelf", false);
                 
                 ctx.startActivity(intent);
			}
		});
		// 播放按钮
		viewHolder.videoPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Unlike the cover tap below, the play button also sends the cover URL as
			    // coverPath.
			    Intent intent = new Intent(ctx, FullScreenDisplayVideoActivity_.class);
                intent.putExtra("videoPath", videoList.get(position).getVideoUrl());
                intent.putExtra("coverPath", videoList.get(position).getCoverUrl());
                intent.putExtra("mvId", videoList.get(position).getMvId());
                intent.putExtra("ownerName", videoList.get(position).ownerName);
                intent.putExtra("tagName", videoList.get(position).getTagname());
                ctx.startActivity(intent);
			}
		});
		// 视频封面
        viewHolder.videoCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover tap passes no coverPath; the play button does.
                Intent intent = new Intent(ctx, FullScreenDisplayVideoActivity_.class);
                intent.putExtra("videoPath", videoList.get(position).getVideoUrl());
                intent.putExtra("mvId", videoList.get(position).getMvId());
                intent.putExtra("ownerName", videoList.get(position).ownerName);
                intent.putExtra("tagName", videoList.get(position).getTagname());
                ctx.startActivity(intent);
            }
        });
        return view;
    }
    
    /**
     * 删除视频
     */
    public void deleteVideo(int mvId, final int position) {
         // This local WebAddress shadows the field and supplies mvDelUrl.
         WebAddress webAddress = new WebAddress(ctx);
         Map<Object, Object> params = new HashMap<Object, Object>();
         params.put("mvId", mvId);
         
         // 取消没有的请求
         PcamApplication.getHttpQueues().cancelAll(TAG_DELETE_VIDEO);
         JsonObjectRequest newMissRequest;
         newMissRequest = new JsonObjectRequest(Method.POST, webAddress.mvDelUrl,new JSONObject(params),
                 new Response.Listener<JSONObject>() {

                     @Override
                     public void onResponse(JSONObject jsonobj) {
                         
                         // Only retCode 1 counts as success. optInt returns 0 when the key is
                         // missing, so a reply without retCode shows the failure toast.
                         if(jsonobj.optInt("retCode") == 1)
                         {
                             // Removes by index and then rebuilds the rows. The index is the one
                             // captured when the dialog's row was built.
                             videoList.remove(position);
                             // 动态刷新视频列表
                             VideoListPageAdapter.this.notifyDataSetChanged();
                             
                             // 通知视频列表页面刷新
                             VideoRefreshNotify videoRefreshNotify = new VideoRefreshNotify();
							 videoRefreshNotify.isVideoListActivityPageRefresh = true;
                             // Posts a VideoRefreshNotify with isVideoListActivityPageRefresh set,
                             // so EventBus subscribers know the video list page should reload.
                             EventBus.getDefault().post(videoRefreshNotify);
                         }
                         else
                         {
                             Toast.makeText(ctx, R.string.movie_delete_fail, Toast.LENGTH_SHORT).show();
                         }
                     }
                 }, new Response.ErrorListener() {

                     @Override
                     public void onErrorResponse(VolleyError error) {
                         
                         // Every Volley error, including a timeout, shows the same check-network
                         // toast.
                         Toast.makeText(ctx, ctx.getResources().getString(R.string.please_check_net), Toast.LENGTH_SHORT).show();
                     }
                 });
         // A max retry count of -1 means DefaultRetryPolicy never has an attempt left, so the
         // request is tried once, with 0 as the timeout.
         newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
         newMissRequest.setTag(TAG_DELETE_VIDEO);
         PcamApplication.getHttpQueues().add(newMissRequest);
    }

    /**
     * Downloads one cover image off the UI thread and sets it on the BottomCropImage captured in
     * the constructor.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        private BottomCropImage image;
        private int width;
        private int height;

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
            // getContent's result is cast to InputStream. Content of another type throws
            // ClassCastException, which the catch below absorbs, and try-with-resources closes the
            // stream.
            try (InputStream in = (InputStream)new URL(args[0]).getContent()) {
                bitmap = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                // Any failure, whether a bad URL, a network error or an undecodable image, is
                // logged and yields null.
                e.printStackTrace();
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap image) {
            // A null bitmap leaves the cover as the layout defined it. The parameter shadows the
            // field, hence this.image for the view.
            if(image != null){
                this.image.setImageBitmap(image);
            }
        }
    }

    /**
     * One holder per row view. The listeners capture it, so isLike and countLike carry the row's
     * like state from one tap to the next.
     */
    static class ViewHolder {
        CircleImageView headCover1;
        CircleImageView headCover2;
        CircleImageView headCover3;
        CircleImageView headCover4;
        CircleImageView headCover5;
        CircleImageView headCover6;
        BottomCropImage videoCover;
        ImageView videoPlay;
        ImageView videoLike;
        ImageView videoComment;
        ImageView videoShare;
        ImageView videoMore;
        TextView videoLikeNum;
        TextView videoCommentNum;
        TextView tv_line1;
        TextView tv_line2;
        TextView tv_line3;
        TextView tv_line4;
        TextView tv_line5;
        // 标记是否已经点赞过
        Boolean isLike = false;
        /**
         * Mirrors the like count shown in videoLikeNum so taps can add or subtract 1.
         */
        int countLike = 0;
    }

    /**
     * Posts the video's mvId to mvLikeUrl. The success listener copies the server's like state
     * into the given VideoInfo, which is also the list element, so the next getView shows the
     * server values.
     */
    private void likeVideo(final VideoInfo videoInfo) {
        // 取消没有的请求
        PcamApplication.getHttpQueues().cancelAll(TAG_LIKE);
        // The request body is a JSON object with the single key "mvId".
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("mvId", videoInfo.getMvId());
        JsonObjectRequest newMissRequest;
        newMissRequest = new JsonObjectRequest(Method.POST, webAddress.mvLikeUrl,new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        try {
                            // 用服务器返回的点赞状态更新数据
                            videoInfo.setLike(jsonObj.getBoolean("like"));
                            // Fields are set in order, and a missing or mistyped key throws
                            // JSONException, which is swallowed. If "isLike" is absent, setLike
                            // has already run but likeCount is not updated.
                            videoInfo.setIsLike(jsonObj.getBoolean("isLike"));
                            videoInfo.setLikeCount(jsonObj.getInt("likeCount"));
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    	// The error's string form is handed to HttpResultExceptionCatch, which
                    	// handles what the user sees.
                    	HttpResultExceptionCatch httpResultExceptionCatch = new HttpResultExceptionCatch(ctx);
                    	httpResultExceptionCatch.catchExceptionFromHttpResult(error.toString());
                    }
                });
        // Same single-attempt policy as deleteVideo. cancelAll(TAG_LIKE) above means only the
        // newest like request's response gets delivered.
        newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        newMissRequest.setTag(TAG_LIKE);
        PcamApplication.getHttpQueues().add(newMissRequest);
    }
}
