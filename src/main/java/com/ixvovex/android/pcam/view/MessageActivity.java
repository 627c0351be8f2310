/*
 * Shows the user's messages in a pull-to-refresh XListView, one page at a time. Once the views are
 * bound, page 1 is requested. A pull-down goes back to page 1 and a pull-up moves to the next
 * page, each after a one-second delay. Each request first cancels any pending request with the
 * same tag, then posts the page number and parses the reply into MessageInfo objects for the
 * adapter. REFRESH_LOADMORE is set when the gesture starts and read again when the reply arrives.
 * It decides which indicator onLoad stops and which reFresh form the adapter gets, so it must
 * match the request in flight.
 */
package com.ixvovex.android.pcam.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.UiThread;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.ixvovex.android.pcam.BaseActivity;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.adapter.NewMessageAdapter;
import com.ixvovex.android.pcam.infomation.MessageInfo;
import com.ixvovex.android.pcam.infomation.UserHeadAndId;
import com.ixvovex.android.pcam.infomation.UserMessageInfo;
import com.ixvovex.android.pcam.tool.CloseActivityClass;
import com.ixvovex.android.pcam.tool.HttpResultExceptionCatch;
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

/***
 * 消息页面
 *
 */
@EActivity(R.layout.new_message_layout)
public class MessageActivity extends BaseActivity implements XListView.IXListViewListener {
    @ViewById
    XListView new_message_list_view;

    @ViewById
    ImageView callback_backImgBtn;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    private final String TAG_MESSAGE = "tag_message";
    private NewMessageAdapter newMessageAdapter;
    private UserMessageInfo userMessageInfo = new UserMessageInfo();
    List<MessageInfo> listMessageInfo = new ArrayList<>();

    private Context context;
    private WebAddress webAddress;
    private String REFRESH_LOADMORE = "REFRESH";
    private Handler mHandler;
    /**
     * Last page asked for. It starts at 1, rises with each load-more, goes back to 1 on refresh
     * and steps back one when a later page fails.
     */
    private int pageNum = 1;
    /**
     * Latest page request, kept so onStart can tell whether onStop cancelled it.
     */
    private JsonObjectRequest messageRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before any content view is installed; otherwise Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        context = getApplicationContext();
        sharedPreferences = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        CloseActivityClass.activityList.add(this);
    }

    @AfterViews
    public void initLayout() {
        // Must be built before the first request, because getUserMessageInfo reads its message
        // URL.
        webAddress = new WebAddress(this);
        initOnClickListener();
        updateMessageList();
    }

    /**
     * 初始化 oncliclk listener
     */
    public void initOnClickListener() {
        // 设置xlistview的属性
        new_message_list_view.setPullRefreshEnable(true);
        // Load-more starts off; the reply turns it on only when a full page arrives.
        new_message_list_view.setPullLoadEnable(false);
        new_message_list_view.setAutoLoadEnable(true);
        new_message_list_view.setXListViewListener(this);
        new_message_list_view.setRefreshTime(getTime());

        // Page 1 is requested before the adapter exists; the reply handler uses newMessageAdapter
        // and mHandler once it arrives.
        getUserMessageInfo(pageNum);
        newMessageAdapter = new NewMessageAdapter(context, listMessageInfo);

        initDisplayInfo();
    }

    public void initDisplayInfo() {
        // Runs the one-second delay for both pull gestures and the adapter refresh that follows a
        // reply 2.5 seconds later.
        mHandler = new Handler();
    }

    /**
     * 刷新 adapter数据源，并更新ui
     */
    @UiThread
    public void updateMessageList() {
        new_message_list_view.setAdapter(newMessageAdapter);
    }

    @Override
    public void onRefresh() {
        // The flag is set now, not inside the delayed task, so any reply that arrives during the
        // delay is already handled as a refresh.
        REFRESH_LOADMORE = "REFRESH";
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Going back to page 1 makes the reply start the list over instead of continuing
                // from the last page loaded.
                pageNum = 1;
                getUserMessageInfo(pageNum);
            }
        }, 1000);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();
        // A page request that onStop dropped is sent again, so its indicator stops and no page
        // is skipped.
        if (messageRequest != null && messageRequest.isCanceled()) {
            getUserMessageInfo(pageNum);
        }
    }

    /**
     * onStop 释放资源
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled Volley requests deliver no reply, so an indicator left running is restarted by
        // onStart's resend.
        PcamApplication.getHttpQueues().cancelAll(TAG_MESSAGE);
    }

    @Override
    public void onLoadMore() {
        //请求更多的数据
        REFRESH_LOADMORE = "LOADMORE";
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pages count up from 1: the first load-more asks for page 2, the next for page 3.
                pageNum = pageNum + 1;
                getUserMessageInfo(pageNum);
            }
        }, 1000);
    }

    /**
     * 返回按钮
     */
    @Click
    void callback_backImgBtn() {
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Opening the page sets the stored "newMessage" count in user_info to 0; commit writes it
        // synchronously.
        editor.putInt("newMessage", 0);
        editor.commit();

        JPushInterface.onResume(this);
        MobclickAgent.onPageStart("NewsPage");
        MobclickAgent.onResume(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();

        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("NewsPage");
        MobclickAgent.onPause(this);
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    private String getTime() {
        // Month-day and hour:minute, shown as the list's last-refresh label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * 网络请求获取用户的信息
     */
    @Background
    public void getUserMessageInfo(int pageNum) {
        // Only the latest page request can answer. For example, a pull-up while page 1 is still
        // loading drops the page 1 request.
        PcamApplication.getHttpQueues().cancelAll(TAG_MESSAGE);

        Map<Object, Object> params = new HashMap<>();
        // The body is a single field, such as {"pageNum":2}.
        params.put("pageNum", pageNum);

        JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST, webAddress.userGetMessageUrl,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                try {
                    userMessageInfo.setRetCode(jsonObj.optInt("retCode"));
                    // If "msg" is absent, optJSONArray returns null, length() throws, and the
                    // catch branch runs instead.
                    JSONArray messages = jsonObj.optJSONArray("msg");
                    List<MessageInfo> listMassageInfo = new ArrayList<>();

                    // A reply with fewer than 10 items counts as the last page: 7 items turn
                    // load-more off, 10 items leave it on.
                    if (messages.length() < 10) {
                        new_message_list_view.setPullLoadEnable(false);
                    } else {
                        new_message_list_view.setPullLoadEnable(true);
                    }

                    for (int i = 0; i < messages.length(); i++) {
                        MessageInfo messageInfo = new MessageInfo();
                        JSONObject obj = messages.getJSONObject(i);
                        messageInfo.setRead(obj.optBoolean("isRead"));
                        messageInfo.setPlayerId(obj.optInt("playerId"));
                        messageInfo.setNickname(obj.optString("nickname"));
                        messageInfo.setCreatedAt(obj.optString("createdAt"));
                        messageInfo.setComment(obj.optString("comment"));
                        messageInfo.compoundCount = obj.optInt("compoundCount");
                        messageInfo.tagName = obj.optString("tagName");
                        messageInfo.tagId = obj.optInt("tagId");
                        messageInfo.setMessageType(obj.optInt("messageType"));
                        // Only type 3 fills typeOneIcons; every other type gets just the single
                        // icon set below.
                        if(obj.optInt("messageType") == 3) {

                            // icon 数组按 (userId, 头像url) 成对排列
                            for (int j = 1; j < obj.optJSONArray("icon").length() / 2; j++) {
                                UserHeadAndId userHeadAndId = new UserHeadAndId();
                                // With an 8-entry icon array, length/2 is 4, so j runs 1 to 3 and
                                // reads indices 2 to 7. A non-numeric id throws
                                // NumberFormatException into the catch.
                                userHeadAndId.userId = Integer.valueOf(obj.optJSONArray("icon").get(j * 2).toString());
                                userHeadAndId.userHeadUrl = obj.optJSONArray("icon").get(j * 2 + 1).toString();

                                messageInfo.typeOneIcons.add(userHeadAndId);
                            }

                        }
                        // Every message takes entry 1 of its icon array. One message with no icon
                        // array throws, and the whole page is lost.
                        messageInfo.icon = obj.optJSONArray("icon").get(1).toString();
                        listMassageInfo.add(messageInfo);
                    }
                    // Stops whichever indicator the flag names before the adapter gets the new
                    // items.
                    onLoad();
                    if (REFRESH_LOADMORE.equals("REFRESH")) {
                        //重新刷新数据源
                        newMessageAdapter.reFresh(listMassageInfo, true);
                    } else {
                        //重新刷新数据源
                        newMessageAdapter.reFresh(listMassageInfo);
                    }

                    // A second, argument-free adapter refresh runs 2.5 seconds after each
                    // successful page.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            newMessageAdapter.reFresh();
                        }
                    }, 2500);
                } catch (Exception e) {
                    // Stops the indicator so a bad reply does not leave it spinning.
                    onLoad();
                    // A failed later page is asked for again by the next load-more.
                    if (pageNum > 1) {
                        // The unqualified pageNum is the parameter, the page that failed, so the
                        // field is set from the request rather than from any later change.
                        MessageActivity.this.pageNum = pageNum - 1;
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                HttpResultExceptionCatch httpResultExceptionCatch = new HttpResultExceptionCatch(context);
                // The error's text goes to HttpResultExceptionCatch for handling.
                httpResultExceptionCatch.catchExceptionFromHttpResult(error.toString());
                onLoad();
                // If a load-more for page 3 fails, the field goes back to 2, so the next pull-up
                // asks for page 3 again. Page 1 stays at 1.
                if (pageNum > 1) {
                    MessageActivity.this.pageNum = pageNum - 1;
                }
            }
        });

        // No retries: with a retry limit of -1, Volley gives up after the first failure.
        newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
        //设置请求标签
        newMissRequest.setTag(TAG_MESSAGE);
        // Kept so onStart can resend the page if onStop cancelled this request.
        messageRequest = newMissRequest;
        //添加请求队列RequestQueue
        PcamApplication.getHttpQueues().add(newMissRequest);
    }

    /**
     * 停止刷新或者加载
     */
    private void onLoad() {
        // After a pull-down the refresh header stops. After a pull-up, or a reply handled while
        // the flag says LOADMORE, the footer stops.
        if (REFRESH_LOADMORE.equals("REFRESH")) {
            new_message_list_view.stopRefresh();
        } else {
            new_message_list_view.stopLoadMore();
        }

        // 设置刷新数据的时间
        new_message_list_view.setRefreshTime(getTime());
    }

}
