/*
 * Shows the videos for one tag in a two-column grid, fetching them page by page from the
 * event-detail endpoint and turning each JSON response into TitleGroupInfo items for the adapter.
 * The tag id and title come from the launching intent; the left arrow closes the screen and the
 * right one opens the manager screen for the same tag. Requests run through AndroidAnnotations
 * @Background, and responses come back through the HttpResponseListener callbacks, where only a
 * retCode of 1 is parsed. A Handler loop re-posts message 1 every five seconds until onDestroy
 * clears it.
 */
package com.ixvovex.android.pcam.group.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovex.android.pcam.BaseActivity;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.group.adapter.TitleGroupAdapter;
import com.ixvovex.android.pcam.group.titlegroup.TitleGroupInfo;
import com.ixvovex.android.pcam.group.widget.PullToRefreshBase;
import com.ixvovex.android.pcam.group.widget.TitleGroupRecycleView;
import com.ixvovex.android.pcam.tool.HttpPostAndGet;
import com.ixvovex.android.pcam.tool.HttpResponseListener;
import com.ixvovex.android.pcam.tool.LG;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity
public class TitleGroupActivity extends BaseActivity
        implements View.OnClickListener,HttpResponseListener{


    int tagId = 0;//视频列表id
    /**
     * Pull-down advances this and pull-up resets it to 1; e.g. two pull-downs from the start
     * request pages 2 then 3, and a pull-up requests page 1 again.
     */
    int pageNum = 1;//请求列表的页码

    TitleGroupRecycleView title_recycleView;//RecycleView
    private RecyclerView mRecycleView;//代替ListView
    TitleGroupAdapter titleGroupAdapter;//视图适配器
    LinearLayoutManager mLayoutManager;//布局管理器

    TextView title_name;//标题头
    ImageView image_left;//左边的返回箭头
    ImageView image_right;//右边的管理
    String title;
    private final String TAG_DETAIL_EVENT = "tag_detail_event";//标签属性约定值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_group_activity);
        // initData must run before initView, which reads title and tagId for the header, the
        // adapter and the first request.
        initData(getIntent());
        initView();
    }

    public void initView(){
        title_name = (TextView)findViewById(R.id.title_name);
        image_left = (ImageView)findViewById(R.id.image_left);
        image_right = (ImageView)findViewById(R.id.image_right);
        title_name.setText(title);

        title_recycleView = (TitleGroupRecycleView)findViewById(R.id.title_recycleView);
        title_recycleView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        title_recycleView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

                // The page advances and the request starts after a one-second delay, and
                // onRefreshComplete runs right after the request call returns, not when the
                // response arrives.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNum = pageNum + 1;
                        getTitleGroupVideo(tagId,pageNum);
                        title_recycleView.onRefreshComplete();
                    }
                },1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                pageNum = 1;
                getTitleGroupVideo(tagId,pageNum);
                title_recycleView.onRefreshComplete();
            }
        });

        // The adapter starts with the intent's tagId, and pullClientData later passes the tagId
        // from each response.
        titleGroupAdapter = new TitleGroupAdapter(TitleGroupActivity.this,tagId);
        mRecycleView = title_recycleView.getRefreshableView();
        mRecycleView .setAdapter(titleGroupAdapter);
        mLayoutManager = new GridLayoutManager(getApplication(),2);
        mRecycleView.setLayoutManager(mLayoutManager);
        initOnClicklLisener();

        // Initial load of page 1.
        getTitleGroupVideo(tagId,pageNum);
    }

    public void initOnClicklLisener(){
        image_left.setOnClickListener(this);
        image_right.setOnClickListener(this);
    }

    /*初始化参数*/
    public void initData(Intent intent){
        tagId  = intent.getIntExtra("tagId",0);
        title = intent.getStringExtra("title");
    }

    @Background //通过标签获取视频列表
    public void getTitleGroupVideo(int tagId,int pageNum){
        Map<Object,Object> params = new HashMap<Object,Object>();
        params.put("tagId",tagId);
        params.put("pageNum",pageNum);
        WebAddress webAddress = new WebAddress(getApplicationContext());
        HttpPostAndGet httpPostAndGet = new HttpPostAndGet(getApplicationContext());
        httpPostAndGet.setHttpResponseListener(this);
        httpPostAndGet.commonHttpResult(params,webAddress.eventDetailUrl,TAG_DETAIL_EVENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending message-1 posts and delayed refresh runnables so the five-second loop
        // stops with the activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_left:
                finish();
                break;
            case R.id.image_right:
                // Starts the generated manager subclass and forwards the title under the key
                // tagName, which that screen reads.
                Intent intent = new Intent(this,TitleGroupManagerActivity_.class);
                intent.putExtra("tagId",tagId);
                intent.putExtra("tagName",title);
                startActivity(intent);
                break;
            default:break;
        }
    }

    @Override
    public void httpResponse(JSONObject jsonObject, Map<Object, Object> params) {
        LG.e(TitleGroupActivity.class,"jsonObject = "+jsonObject);
        // optInt gives 0 when retCode is absent, so such responses are ignored like any other
        // code.
        if(jsonObject.optInt("retCode") == 1){
            pullClientData(jsonObject);
        }
    }

    @Override
    public void httpREsponseError() {

    }

    @Override
    public void checkStatusReponse(JSONObject jo) {

    }

    @Override
    public void checkStatusError() {

    }
    public void pullClientData(JSONObject jsonObject){
        // This local tagId is read from the response and shadows the field; it is what each item
        // and the adapter receive.
        int tagId = jsonObject.optInt("tagId");
        JSONArray videos = jsonObject.optJSONArray("videos");
        List<TitleGroupInfo> listVideoInfo = new ArrayList<TitleGroupInfo>();
        for(int i = 0;i < videos.length();i++) {
            JSONObject obj = videos.optJSONObject(i);
            TitleGroupInfo titleGroupInfo = new TitleGroupInfo();
            titleGroupInfo.coverUrl = obj.optString("coverUrl");
            titleGroupInfo.videoUrl = obj.optString("videoUrl");
            titleGroupInfo.like = obj.optBoolean("like");
            titleGroupInfo.ownerName = obj.optString("ownerName");
            titleGroupInfo.mvId = obj.optInt("mvId");
            titleGroupInfo.ownerId = obj.optInt("ownerId");
            titleGroupInfo.tagId = tagId;
            // When icons is absent the loop body never runs.
            JSONArray icons = obj.optJSONArray("icons");
            List<String> iconList = new ArrayList<String>();
            // icons holds id/URL pairs: only the URLs (odd indexes) are avatars.
            for (int j = 1; icons != null && j < icons.length(); j += 2) {
                titleGroupInfo.icons.add(icons.optString(j));

            }
            listVideoInfo.add(titleGroupInfo);
            // Each item also posts message 1.
            mHandler.sendEmptyMessageDelayed(1,1000 * 5);
        }
        // Called once per response with the full parsed page, after all items are built.
        titleGroupAdapter.refreshData(listVideoInfo,tagId);
    }

    /*定时器*/
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Removing message 1 first collapses the many posts from pullClientData into one. For
            // example, ten items queue ten messages; the first to fire clears the other nine and
            // queues a single repeat, which then recurs every five seconds.
            switch (msg.what){
                case 1:
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1,1000 *5);
                    break;
            }
        }
    };
}
