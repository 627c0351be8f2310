/*
 * Shows the comments on one movie and posts new ones. The movie id is read from the int extra
 * MVID, which is 0 when absent. initLayout wires the pull-to-refresh XListView and fetches page 1.
 * onRefresh and onLoadMore set the mode flag REFRESH_LOADMORE and pageNum, then call getComments,
 * whose response replaces or extends commentsList, the list the inner adapter reads. A successful
 * sendComment ends in onRefresh, so the new comment appears after a reload from page 1. Both
 * requests go through the shared Volley queue under their own tags, which onStop cancels.
 */
package com.ixvovex.android.pcam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.ixvovex.android.pcam.infomation.NewCommentsInfo;
import com.ixvovex.android.pcam.tool.CircleImageView;
import com.ixvovex.android.pcam.tool.CloseActivityClass;
import com.ixvovex.android.pcam.tool.HttpResultExceptionCatch;
import com.ixvovex.android.pcam.tool.InitImageLoader;
import com.ixvovex.android.pcam.tool.TimeExchange;
import com.ixvovex.android.pcam.tool.TokenTimeoutFix;
import com.ixvovex.android.pcam.tool.WebAddress;
import com.ixvovex.android.pcam.view.VideoListActivity_;
import com.ixvovex.android.pcam.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 评论页面: comments of one movie (extra "MVID"), 10 per page, and a box to post a new one.
 */
@EActivity(R.layout.comments_activity)
public class CommentsActivity extends BaseActivity implements XListView.IXListViewListener {
    @ViewById
    XListView comments_list_view;

    @ViewById
    ImageView comments_backImgBtn;

    @ViewById
    EditText comment_edit;

    @ViewById
    TextView comment_send;

    /**
     * The tags let cancelAll drop a pending request of either kind without touching other screens'
     * requests on the shared queue.
     */
    private final String TAG_GET_COMMENTS = "tag_get_comments";
    private final String TAG_SEND_COMMENT = "tag_send_comment";
    private WebAddress webAddress;
    private CommentsAdapter commentsAdapter;
    /**
     * Backing list of the adapter; only the getComments response changes it, on the main thread
     * where Volley delivers responses.
     */
    private List<NewCommentsInfo> commentsList = new ArrayList<NewCommentsInfo>();
    /**
     * Mode of the latest request, "REFRESH" or "LOADMORE"; the response reads it to choose between
     * clearing and appending, and onLoad reads it to stop the matching list indicator.
     */
    private String REFRESH_LOADMORE = "REFRESH";
    /**
     * Page last requested, starting at 1; onRefresh resets it and onLoadMore advances it before
     * the request is sent.
     */
    private int pageNum = 1;
    private int mvId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before a content view is set; the annotated layout is applied
        // only after this method returns.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Replaces the activity that BaseActivity stored with the application context, which both
        // error listeners pass to HttpResultExceptionCatch.
        context = getApplicationContext();
        mvId = getIntent().getIntExtra("MVID", 0);
        // Adds this screen to the shared CloseActivityClass.activityList.
        CloseActivityClass.activityList.add(this);
    }

    @AfterViews
    public void initLayout() {
        // initLayout runs after the views are bound, so the list can be configured here rather
        // than in onCreate.
        webAddress = new WebAddress(this);
        comments_list_view.setPullRefreshEnable(true);
        // Load-more stays off until a page of 10 comments arrives.
        comments_list_view.setPullLoadEnable(false);
        comments_list_view.setXListViewListener(this);
        // Shows the current time as the last-refresh label before anything has loaded.
        comments_list_view.setRefreshTime(getTime());
        commentsAdapter = new CommentsAdapter(this);
        comments_list_view.setAdapter(commentsAdapter);
        // pageNum is 1 and the mode is "REFRESH" at this point, so the first response fills the
        // empty list.
        getComments(pageNum);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart("CommentPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("CommentPage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled requests deliver no response, so neither listener touches the views after the
        // screen stops.
        PcamApplication.getHttpQueues().cancelAll(TAG_GET_COMMENTS);
        PcamApplication.getHttpQueues().cancelAll(TAG_SEND_COMMENT);
    }

    @Click
    void comments_backImgBtn() {
        finish();
    }

    @Click
    void comment_send() {
        String comment = comment_edit.getText().toString().trim();
        // Input that is empty after trimming is ignored without a message; a comment of only
        // spaces sends nothing.
        if ("".equals(comment)) {
            return;
        }
        sendComment(comment);
    }

    @Override
    public void onRefresh() {
        REFRESH_LOADMORE = "REFRESH";
        pageNum = 1;
        getComments(pageNum);
    }

    @Override
    public void onLoadMore() {
        REFRESH_LOADMORE = "LOADMORE";
        // Example: after page 1 returned 10 comments, pulling up asks for page 2, and its rows are
        // appended after the first 10.
        pageNum = pageNum + 1;
        getComments(pageNum);
    }

    private String getTime() {
        // Header label with month, day, hour and minute.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * 获取评论列表 (mv/getcomments); page 1 replaces the list, later pages are appended.
     */
    public void getComments(int page) {
        // Keeps one comments request in flight: a new refresh or load-more drops the previous one,
        // so an older page cannot arrive late.
        PcamApplication.getHttpQueues().cancelAll(TAG_GET_COMMENTS);
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("mvId", mvId);
        params.put("pageNum", page);
        JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST, webAddress.mvGetCommentUrl,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobj) {
                // A msg of "Hello World" is passed to TokenTimeoutFix, and the method returns
                // before onLoad and before touching the list.
                if (jsonobj.optString("msg").equals("Hello World")) {
                    TokenTimeoutFix.tokenTimeoutFix(CommentsActivity.this);
                    return;
                }
                // Every other response, including a failed retCode, stops the refresh or load-more
                // indicator here.
                onLoad();
                if (jsonobj.optInt("retCode") != 1) {
                    return;
                }
                JSONArray comments = jsonobj.optJSONArray("comments");
                List<NewCommentsInfo> pageList = new ArrayList<NewCommentsInfo>();
                // A missing comments array is treated as an empty page.
                for (int i = 0; comments != null && i < comments.length(); i++) {
                    JSONObject obj = comments.optJSONObject(i);
                    NewCommentsInfo info = new NewCommentsInfo();
                    info.playerId = obj.optInt("playerId");
                    info.nikeName = obj.optString("nickname");
                    info.icon = obj.optString("icon");
                    info.comment = obj.optString("comment");
                    info.createdAt = obj.optLong("createdAt");
                    pageList.add(info);
                }
                // Example: a page of 10 rows keeps load-more on, while 7 rows or an empty page
                // switch it off.
                comments_list_view.setPullLoadEnable(pageList.size() >= 10);
                // A refresh replaces the whole list with page 1, while load-more appends the new
                // page to what is shown.
                if (REFRESH_LOADMORE.equals("REFRESH")) {
                    commentsList.clear();
                }
                commentsList.addAll(pageList);
                commentsAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoad();
                HttpResultExceptionCatch httpResultExceptionCatch = new HttpResultExceptionCatch(context);
                httpResultExceptionCatch.catchExceptionFromHttpResult(error.toString());
            }
        });
        // With -1 retries a failed request is never retried, and the timeout of 0 ms is read by
        // the HTTP connection as no limit.
        newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
        newMissRequest.setTag(TAG_GET_COMMENTS);
        PcamApplication.getHttpQueues().add(newMissRequest);
    }

    /**
     * 发表评论 (mv/comment); on success the box is cleared and the list reloads from page 1.
     */
    public void sendComment(String comment) {
        // The button stays disabled until one of the listeners runs, so a second tap cannot post
        // the same text while the first post is pending.
        comment_send.setEnabled(false);
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("mvId", mvId);
        params.put("comment", comment);
        JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST, webAddress.mvCommentUrl,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobj) {
                comment_send.setEnabled(true);
                if (jsonobj.optString("msg").equals("Hello World")) {
                    TokenTimeoutFix.tokenTimeoutFix(CommentsActivity.this);
                } else if (jsonobj.optInt("retCode") == 1) {
                    comment_edit.setText("");
                    // Hides the soft keyboard that was opened to type the comment.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(comment_edit.getWindowToken(), 0);
                    // onRefresh switches to "REFRESH" mode and page 1, so the list is rebuilt and
                    // includes the new comment.
                    onRefresh();
                } else {
                    Toast.makeText(CommentsActivity.this, getString(R.string.comment_send_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                comment_send.setEnabled(true);
                HttpResultExceptionCatch httpResultExceptionCatch = new HttpResultExceptionCatch(context);
                httpResultExceptionCatch.catchExceptionFromHttpResult(error.toString());
            }
        });
        newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
        newMissRequest.setTag(TAG_SEND_COMMENT);
        PcamApplication.getHttpQueues().add(newMissRequest);
    }

    /**
     * Called from both getComments listeners; it ends whichever indicator the current mode started
     * and stamps the header with the time of this response.
     */
    private void onLoad() {
        if (REFRESH_LOADMORE.equals("REFRESH")) {
            comments_list_view.stopRefresh();
        } else {
            comments_list_view.stopLoadMore();
        }
        comments_list_view.setRefreshTime(getTime());
    }

    /**
     * Adapter over the enclosing activity's commentsList; it holds no rows of its own, so calling
     * notifyDataSetChanged after that list changes is what updates the screen.
     */
    class CommentsAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater mInflater;
        InitImageLoader initImageLoader;
        TimeExchange timeExchange;

        CommentsAdapter(Context mContext) {
            this.mContext = mContext;
            mInflater = LayoutInflater.from(mContext);
            // The image loader and time formatter are built once per adapter and reused for every
            // row.
            initImageLoader = new InitImageLoader();
            timeExchange = new TimeExchange(mContext);
        }

        @Override
        public int getCount() {
            return commentsList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change whenever a refresh replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final NewCommentsInfo info = commentsList.get(position);
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in the view's tag, which avoids calling
            // findViewById on every scroll.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.comment_item, null);
                viewHolder.headCover = (CircleImageView) convertView.findViewById(R.id.comment_head);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.comment_name);
                viewHolder.tvComment = (TextView) convertView.findViewById(R.id.comment_text);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.comment_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every field is rebound on each call, the avatar included, so a recycled row never
            // keeps the previous comment's content.
            initImageLoader.getImageLoader().displayImage(info.icon, viewHolder.headCover, initImageLoader.getOptions());
            viewHolder.tvName.setText(info.nikeName);
            viewHolder.tvComment.setText(info.comment);
            // createdAt is the age of the comment in seconds, as for messages.
            viewHolder.tvTime.setText(info.createdAt != null ? timeExchange.getTime(info.createdAt) : "");
            // The listener is replaced on every bind because it captures this row's info; for
            // example, tapping the avatar of a comment by player 42 opens VideoListActivity_ with
            // userId 42.
            viewHolder.headCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VideoListActivity_.class);
                    intent.putExtra("userId", info.playerId);
                    mContext.startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the four child views of one comment_item row.
         */
        class ViewHolder {
            CircleImageView headCover;
            TextView tvName;
            TextView tvComment;
            TextView tvTime;
        }
    }
}
