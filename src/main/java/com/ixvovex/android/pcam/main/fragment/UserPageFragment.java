/*
 * Shows the signed-in user's video feed in a pull-to-refresh list, fetching pages by player id and
 * pageNum. It can also open a messages screen and a settings screen. The fetch goes through
 * HttpPostAndGet, whose callback is httpResponse, and a valid reply is parsed by refreshPage into
 * UserPageInfo items for the adapter. Pull-to-refresh, load-more and VideoRefreshNotify events
 * each set REFRESH_LOADMORE and pageNum before a fetch. refreshPage and onLoad read that shared
 * state later to decide whether to replace or append rows and which list indicator to stop.
 */
package com.ixvovex.android.pcam.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.SelfSettingActivity_;
import com.ixvovex.android.pcam.main.adapter.UserPageAdapter;
import com.ixvovex.android.pcam.main.info.IconAndId;
import com.ixvovex.android.pcam.main.info.UserPageInfo;
import com.ixvovex.android.pcam.main.utils.VideoRefreshNotify;
import com.ixvovex.android.pcam.tool.HttpPostAndGet;
import com.ixvovex.android.pcam.tool.HttpResponseListener;
import com.ixvovex.android.pcam.tool.LG;
import com.ixvovex.android.pcam.tool.TokenTimeoutFix;
import com.ixvovex.android.pcam.tool.WebAddress;
import com.ixvovex.android.pcam.view.MessageActivity_;
import com.ixvovex.android.pcam.widget.XListView;
import com.ixvovex.android.pcam.widget.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own list listener, HTTP listener and click listener, so every callback lands on this
 * instance and shares its fields.
 */
@EFragment
public class UserPageFragment extends Fragment implements IXListViewListener,HttpResponseListener,OnClickListener {

    ImageView image_right;
    XListView list_view;
    UserPageAdapter userPageAdapter;
    List<UserPageInfo> userPageInfoList;
    TextView user_name;
    Context context;
    Activity activity;
    private Handler mHandler;
    private final String TAG_MV_LIST = "tag_mv_list";
    String TAG = "UserPageFragment";
    SharedPreferences sharedPreferences;
    /**
     * Page that the next or most recent fetch asks for; 1 means the first page, which also gets
     * the header row.
     */
    int pageNum = 1;
    /**
     * Either "REFRESH" or "LOADMORE"; it is set before a fetch and read when its reply arrives.
     */
    private String REFRESH_LOADMORE = "REFRESH";
    ImageView image_left;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mHandler = new Handler();
        // Registered here and unregistered in onDestroy, so VideoRefreshNotify events reach
        // onEventMainThread for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
        activity = getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.userpage_fragment, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views only exist after onCreateView, so they are looked up here rather than in
        // onCreate.
        image_right = (ImageView) getView().findViewById(R.id.image_right);
        image_left = (ImageView) getView().findViewById(R.id.image_left);
        image_left.setBackgroundResource(R.drawable.user_btn_message);
        user_name = (TextView) getView().findViewById(R.id.user_name);
        list_view = (XListView) getView().findViewById(R.id.list_view);
        initOnClickListener();
    }

    public void initOnClickListener() {
        list_view.setPullRefreshEnable(true);
        // Load-more starts off and is switched on by refreshPage only once a page comes back full.
        list_view.setPullLoadEnable(false);
        list_view.setAutoLoadEnable(true);
        list_view.setXListViewListener(this);
        list_view.setRefreshTime(getTime());
        userPageInfoList = new ArrayList<UserPageInfo>();
        
        userPageAdapter = new UserPageAdapter(getActivity(),context, userPageInfoList);
        list_view.setAdapter(userPageAdapter);
        image_right.setOnClickListener(this);
        image_left.setOnClickListener(this);
        // The stored user id falls back to 0 when none is saved; this first load runs in refresh
        // mode, the field's initial value.
        getUserMVInfo(sharedPreferences.getInt("id", 0), pageNum);
    }

    @Background
    public void getUserMVInfo(int playerId,int pageNum) {
        Map<Object, Object> params = new HashMap<>();
        params.put("playerId", playerId);
        params.put("pageNum", pageNum);
        WebAddress webAddress = new WebAddress(context);
        HttpPostAndGet httpPostAndGet = new HttpPostAndGet(context);
        httpPostAndGet.setHttpResponseListener(this);
        httpPostAndGet.commonHttpResult(params,webAddress.userGetMVListUrl, TAG_MV_LIST);
    }

    @Override
    public void onStop() {
        super.onStop();
        PcamApplication.getHttpQueues().cancelAll(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        userPageAdapter.cancelTasks();
        // Drops any refresh or load-more fetch still waiting on its 1-second delay, so none runs
        // after the fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void httpResponse(JSONObject jsonObject, Map<Object, Object> params) {
        LG.e(UserPageFragment.class,"JSONObject jsonObject = "+""+jsonObject.optString("msg"));
        // this message is handled as an expired token
        if(jsonObject.optString("msg").equals("Hello World")){
        	TokenTimeoutFix.tokenTimeoutFix(activity);
        }else{
			refreshPage(jsonObject);
		}
	}
    
    @Override
	public void httpREsponseError() {
    	// A failed request gets the same handling as the token-expiry reply.
    	TokenTimeoutFix.tokenTimeoutFix(activity);
	}
    
    @Override
    public void checkStatusReponse(JSONObject jsonObject) {
    }
    
    @Override
    public void checkStatusError() {
    }

    @Override
    public void onRefresh() {
    	// The mode is set at once, but pageNum only changes when the delayed runnable runs.
    	REFRESH_LOADMORE = "REFRESH";
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNum = 1;
                getUserMVInfo(sharedPreferences.getInt("id", 0), pageNum);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
    	REFRESH_LOADMORE = "LOADMORE";
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Incremented inside the runnable, so each load-more asks for the page after the
                // last one requested; for example, after page 1, it asks for page 2.
                pageNum++;
                getUserMVInfo(sharedPreferences.getInt("id", 0), pageNum);
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        user_name.setText(sharedPreferences.getString("nickname", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_left:
                Intent msgintent = new Intent(getActivity(), MessageActivity_.class);
                startActivity(msgintent);
                // The badge-free message icon is restored once the messages screen is opened.
                image_left.setBackgroundResource(R.drawable.user_btn_message);
                break;
            case R.id.image_right:
                Intent intent = new Intent(context, SelfSettingActivity_.class);
                activity.startActivity(intent);
                break;
        }

    }

    /**
     * EventBus delivers each VideoRefreshNotify on the main thread. Page 1 is then reloaded in
     * refresh mode, so it replaces the list.
     */
    public void onEventMainThread(VideoRefreshNotify videoRefreshNotify) {
    	REFRESH_LOADMORE = "REFRESH";
    	pageNum = 1;
    	getUserMVInfo(sharedPreferences.getInt("id", 0), pageNum);
    }
    public void refreshPage(JSONObject jsonObj){
		try {
			List<UserPageInfo> userPageList = new ArrayList<UserPageInfo>();
			// Any non-zero newMsg switches the left button to its new-messages drawable.
			if(jsonObj.optInt("newMsg") != 0){
				upgradeNewMessageIcon();
			}
			if(pageNum == 1){
				// The first page gets an extra leading item that holds only the user's icon.
				UserPageInfo userPage = new UserPageInfo();
				userPage.icon = jsonObj.optString("icon");
				userPageList.add(userPage);
			}
			JSONArray videos = jsonObj.optJSONArray("mv");
			// A page of fewer than 10 videos is treated as the last one: for example, 7 items turn
			// load-more off, while 10 items keep it on. A missing "mv" array throws here, and the
			// catch still stops the indicator.
			if(videos.length()<10){
				list_view.setPullLoadEnable(false);
			}else{
				list_view.setPullLoadEnable(true);
			}
			for (int i = 0; i < videos.length(); i++) {
				UserPageInfo userPageInfo = new UserPageInfo();
				JSONObject obj= videos.getJSONObject(i);
				userPageInfo.isLike = obj.optBoolean("like");
				userPageInfo.mvId = obj.optInt("mvId");
				userPageInfo.tagName = obj.optString("tagName");
				userPageInfo.tagId = obj.optInt("tagId");
				userPageInfo.address = obj.optString("address");
				userPageInfo.likeCount = obj.optInt("likeCount");
				userPageInfo.commentCount = obj.optInt("commentCount");
				userPageInfo.videoUrl = obj.optString("videoUrl");
				userPageInfo.coverUrl = obj.optString("coverUrl");
				userPageInfo.createdAt = obj.optInt("createdAt");
				userPageInfo.ownerName = obj.optString("ownerName");
				userPageInfo.ownerId = obj.optInt("ownerId");
				// icons alternates user ids and icon urls
				JSONArray icons = obj.optJSONArray("icons");
				// Pairs are read as (id at 2j, url at 2j+1), capped at 6: 14 entries give 7 pairs
				// but only 6 are taken, and 5 entries give 2 pairs with the odd last entry
				// ignored.
				for(int j=0;j<(icons.length()/2) && j<6;j++){
					IconAndId iconAndId = new IconAndId();
					iconAndId.userId = icons.optInt(j*2);
					iconAndId.icon = icons.optString(j*2+1);
					userPageInfo.icons.add(iconAndId);
				}
				
				// At most one id/url pair marks the video as the user's own.
				if(icons.length()<=2){
					userPageInfo.isSelfVideo = true;
				}else{
					userPageInfo.isSelfVideo = false;
				}
				userPageList.add(userPageInfo);
			}
			
			if(REFRESH_LOADMORE.equals("REFRESH")){
				// Refresh mode replaces the adapter's data and scrolls back to the top; load-more
				// appends it.
				userPageAdapter.reFresh(userPageList, true);
				list_view.setSelection(0);
			}else{
				userPageAdapter.reFresh(userPageList);
			}
			onLoad();
		} catch (Exception e) {
			// The indicator is stopped even when parsing fails, so the list does not stay stuck in
			// its loading state.
			onLoad();
		}
    }
    /**
     * Swaps the left button to the drawable that shows unread messages.
     */
    public void upgradeNewMessageIcon(){
    	image_left.setBackgroundResource(R.drawable.user_btn_messages);
    }
    /**
     * Stops whichever indicator matches the mode set by the last onRefresh, onLoadMore or
     * event-bus reload.
     */
    private void onLoad() {
		if (REFRESH_LOADMORE.equals("REFRESH")) {
			list_view.stopRefresh();
		} else {
			list_view.stopLoadMore();
		}
		// Updates the "last refreshed" label after each finished or failed load.
		list_view.setRefreshTime(getTime());
	}

	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		// Formats the current time as month-day and 24-hour hour:minute, with no year or seconds.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}
}
