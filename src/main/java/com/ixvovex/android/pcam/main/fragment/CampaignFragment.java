/*
 * Shows a pull-to-refresh list of campaign tags with an ad banner above it, both fed by network
 * requests started in onActivityCreated. getDataFromClient posts the page number to the events
 * endpoint. The reply comes back through httpResponse, which either only stops the list indicators
 * or parses tags into the adapter via upgradeXListView. REFRESH_LOADMORE, set by onRefresh or
 * onLoadMore, decides which adapter method and indicator apply. getEventInfo fetches the banner
 * list, builds ADInfo objects and hands image views to the CycleViewPager fragment. A banner tap
 * opens WebviewActivity for a result, which onActivityResult turns into a page switch on
 * HomeActivity.
 */
package com.ixvovex.android.pcam.main.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.homepage.service.EventHttpResponseListener;
import com.ixvovex.android.pcam.homepage.service.VolleyRequest;
import com.ixvovex.android.pcam.main.activity.HomeActivity;
import com.ixvovex.android.pcam.main.adapter.CampaignAdapter;
import com.ixvovex.android.pcam.main.banner.activity.WebviewActivity;
import com.ixvovex.android.pcam.main.banner.bean.ADInfo;
import com.ixvovex.android.pcam.main.banner.lib.CycleViewPager;
import com.ixvovex.android.pcam.main.banner.utils.ViewFactory;
import com.ixvovex.android.pcam.main.info.CampaignInfo;
import com.ixvovex.android.pcam.tool.HttpPostAndGet;
import com.ixvovex.android.pcam.tool.HttpResponseListener;
import com.ixvovex.android.pcam.tool.LG;
import com.ixvovex.android.pcam.tool.WebAddress;
import com.ixvovex.android.pcam.widget.XListView;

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
import org.json.JSONException;
import org.json.JSONObject;

@EFragment
public class CampaignFragment extends Fragment implements XListView.IXListViewListener, HttpResponseListener {
    private final String TAG_CAMPAIGN ="tag_campaign";
    /**
     * Page sent with each list request; onRefresh resets it to 1 and onLoadMore adds one, each
     * only after its 1000 ms delay.
     */
    private int pageNum=1;
    CampaignAdapter campaignAdapter;
    String location="31.226461,121.467456";
    /**
     * Either REFRESH or LOADMORE, set when a gesture starts and read when the reply arrives, to
     * choose the adapter method and which indicator to stop.
     */
    private String REFRESH_LOADMORE="REFRESH";
    public int radius=50000;
    /**
     * The list handed to the adapter in updateDiscoveryList; upgradeXListView builds its own local
     * list of the same name, so responses do not refill this field.
     */
    List<CampaignInfo> campaignInfoList=new ArrayList<CampaignInfo>();
    XListView xlist_view;
    Context context;
    SharedPreferences sharedPreferences;

    /**
     * Image views for the banner pager, rebuilt from mBannerInfos on each banner response; with
     * more than one banner it holds two more entries than mBannerInfos.
     */
    private  List<ImageView> views =new ArrayList<ImageView>();
    private List<ADInfo> mBannerInfos = new ArrayList<ADInfo>();
    private CycleViewPager mCycleViewPager;
    private RelativeLayout mBannerLayout;
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            Intent intent = new Intent(getActivity(),WebviewActivity.class);
            intent.putExtra(WebviewActivity.TITLE_ID, info.getTitleId());
            intent.putExtra(WebviewActivity.EXTRA_URL, info.getContentUrl());
            intent.putExtra(WebviewActivity.EXTRA_TITLE, info.getContentTitle());
            startActivityForResult(intent, 0);
        }
    };

    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application context is kept for the adapter and the HTTP helpers below.
        context=getActivity().getApplicationContext();
        return inflater.inflate(R.layout.campaign_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        xlist_view=(XListView)getView().findViewById(R.id.xlist_view);
        mBannerLayout = (RelativeLayout) getView().findViewById(R.id.banner_layout);

        getEventInfo();//get Banner data

        initXlistView();
        getDataFromClient(location, radius, pageNum);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 comes from WebviewActivity's take-photo or select action: the title is stored for
        // VideoRecoderFragment and the home pager moves to the page given by type, default 1. Code
        // 0 is what that activity returns when closed by back without goHome, and moves the pager
        // to page 2; data is not read there, as it may be null.
        if (resultCode == 2) {
            VideoRecoderFragment.thisTitleName = data.getStringExtra("titleName");
            VideoRecoderFragment.thisTitleId = data.getIntExtra("titleId", 0);
            if (HomeActivity.instance!=null) {
                HomeActivity.instance.setViewPageItem(data.getIntExtra("type", 1));
            }
        } else if (resultCode == 0) {
            if (HomeActivity.instance != null) {
                HomeActivity.instance.setViewPageItem(2);
            }
        }
    }

    private void initXlistView() {
        // Created on the thread running onActivityCreated, so the delayed refresh and load-more
        // runnables run on that same thread.
        mHandler = new Handler();

        xlist_view.setPullRefreshEnable(true);
        // Load-more starts off; upgradeXListView turns it on only after a reply with at least 10
        // tags.
        xlist_view.setPullLoadEnable(false);
        xlist_view.setAutoLoadEnable(true);
        xlist_view.setXListViewListener(this);
        xlist_view.setRefreshTime(getTime());
        xlist_view.setColorFooter(getResources().getColor(R.color.video_list_title_bg),
                getResources().getColor(R.color.listview_divider_color));

        updateDiscoveryList();

    }
    @UiThread
    public void updateDiscoveryList(){
        campaignAdapter=new CampaignAdapter(getActivity(),context,campaignInfoList);
        xlist_view.setAdapter(campaignAdapter);

    }
    @Background
    public void getDataFromClient(String location, int radius, int pageNum) {
        Map<Object, Object> params = new HashMap();
        params.put("location", "31.226461,121.467456");
        params.put("radius", radius);
        params.put("pageNum", pageNum);

        WebAddress webAddress = new WebAddress(context);
        HttpPostAndGet httpPostAndGet = new HttpPostAndGet(context);
        httpPostAndGet.setHttpResponseListener(this);
        httpPostAndGet.commonHttpResult(params, webAddress.searchEventsUrl, TAG_CAMPAIGN);

    }

    /**
     * 获取Banner资源
     */
    public void getEventInfo() {
        VolleyRequest volleyRequest = new VolleyRequest();
        volleyRequest.setHttpResponseListener(new EventHttpResponseListener() {

            @Override
            public void httpResponse(String jsonObject) {
                LG.e(CampaignFragment.class, "jsonObject = " + jsonObject);
                try {
                    // A reply that is not a JSON array throws before anything is cleared, and only
                    // the stack trace is printed.
                    JSONArray ja = new JSONArray(jsonObject);
                    // A fetch again for a recreated view replaces the banners, not adds to them.
                    mBannerInfos.clear();
                    views.clear();
                    int durationTime = 0;
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject job = ja.getJSONObject(i);
                        // adImageUrl becomes the image URL, adBrowserAction the page opened on tap
                        // and adName its title; missing keys become empty strings through
                        // optString.
                        mBannerInfos.add(new ADInfo(WebAddress.WCTTitleID, job.optString("adImageUrl")
                                , job.optString("adBrowserAction")
                                , job.optString("adName")
                                , job.optString("adAppActionPackageName") //adAppActionPackageName
                                , job.optString("adAppActionClassName"))); // adAppActionClassName

                        // Overwritten on each pass, so the last entry's adDurationTime is the one
                        // used; a missing value gives 0.
                        durationTime = job.optInt("adDurationTime");
                    }
                    if (mBannerInfos.size() != 0) {
                        initialize(mBannerInfos.size(), durationTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void httpREsponseError(VolleyError error){
                // A failed banner request hides the banner area; the list below is not touched.
                mBannerLayout.setVisibility(View.GONE);
            }
        });
        getCurrentLauguageUseResources();
        String bannerUrl = "https://cloud.adhost.example/adserver/adversFetch.do?deviceId=123&init=true&advertuserId=3&language=zh";

        volleyRequest.requestGet(bannerUrl, TAG_GET_EVENT);
    }

    private static final String TAG_GET_EVENT = "get_banner";

    private String getCurrentLauguageUseResources() {
        Locale locale = getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    /**
     * Fills the banner pager once data is in, returning early when the fragment is no longer
     * attached, since the reply can arrive later. The pager is looked up through the framework
     * FragmentManager, which needs API 11. One banner gets a single view and no indicator. For
     * more, the views list is padded with the last banner in front and the first at the end:
     * banners A, B, C give views C, A, B, C, A, five views for three entries, and cycling and
     * auto-wheel are switched on.
     */
    @TargetApi(11)
    private void initialize(int size, int duration) {
        if (getActivity() == null ||
                getActivity().getFragmentManager() == null) {
            return;
        }
        mCycleViewPager = (CycleViewPager) getActivity().getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        mBannerLayout.setVisibility(View.VISIBLE);

        if (size == 1) {
            views.add(ViewFactory.getImageView(getActivity(), mBannerInfos.get(0).getUrl()));

            mCycleViewPager.setData(views, mBannerInfos, mAdCycleViewListener);
            mCycleViewPager.hideIndicator();
        } else {
            views.add(ViewFactory.getImageView(getActivity(), mBannerInfos.get(mBannerInfos.size() - 1).getUrl()));
            for (int i = 0; i < mBannerInfos.size(); i++) {
                views.add(ViewFactory.getImageView(getActivity(), mBannerInfos.get(i).getUrl()));
            }
            views.add(ViewFactory.getImageView(getActivity(), mBannerInfos.get(0).getUrl()));

            mCycleViewPager.setCycle(true);
            mCycleViewPager.setData(views, mBannerInfos, mAdCycleViewListener);
            mCycleViewPager.setWheel(true);
            // A duration of 0, as from a missing adDurationTime, falls back to 5000.
            if (duration == 0) {
                mCycleViewPager.setTime(5000);
            } else {
                mCycleViewPager.setTime(duration);
            }
            mCycleViewPager.setIndicatorCenter(); // 设置圆点指示图标组居中显示，默认靠右
        }
    }

    @Override
    public void onRefresh() {
        REFRESH_LOADMORE="REFRESH";
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Resetting inside the runnable means both the reset and the request happen after
                // the delay.
                pageNum=1;
                getDataFromClient(location, radius, pageNum);

            }
        }, 1000);


    }

    @Override
    public void onLoadMore() {
        REFRESH_LOADMORE="LOADMORE";
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                pageNum = pageNum + 1;
                getDataFromClient(location, radius, pageNum);
            }
        }, 1000);
    }


    /**
     * Stops whichever indicator the current gesture started and stamps the refresh time; it runs
     * after each list reply, including failures.
     */
    private void onLoad() {
        xlist_view.stopRefresh();
        xlist_view.setRefreshTime(getTime());
        if (REFRESH_LOADMORE.equals("REFRESH")) {
            xlist_view.stopRefresh();
        } else {
            xlist_view.stopLoadMore();
        }
        xlist_view.setRefreshTime(getTime());
    }

    /**
     * Formats the current time as month-day hour:minute, the label shown as the last refresh time.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }


    @Override
    public void httpResponse(JSONObject jsonObject, Map<Object, Object> params) {
        // A response whose msg is "Hello World" leaves the list untouched; only the indicators
        // stop.
        if(jsonObject.optString("msg").equals("Hello World")){
            onLoad();
        }else{
           upgradeXListView(jsonObject);

        }
    }

    @Override
    public void httpREsponseError() {

        // On a failed request the indicators stop and the list keeps its items.
        onLoad();
       }

    @Override
    public void checkStatusReponse(JSONObject jsonObject) {

    }

    @Override
    public void checkStatusError() {

    }
    @UiThread
    public void upgradeXListView(JSONObject jsonObject){
        try {
            List<CampaignInfo> campaignInfoList = new ArrayList<CampaignInfo>();
            JSONArray tags = jsonObject.optJSONArray("tags");
            // Fewer than 10 tags turns load-more off; 10 or more keeps it on for the next page.
            if(tags.length()<10){
                xlist_view.setPullLoadEnable(false);
            }else {
                xlist_view.setPullLoadEnable(true);
            }

            for (int i = 0; i < tags.length(); i++) {

                CampaignInfo campaignInfo = new CampaignInfo();
                JSONObject obj = tags.getJSONObject(i);

                campaignInfo.tagId = obj.optInt("tagId");
                campaignInfo.tagName = obj.optString("tagName");
                campaignInfo.count = obj.optInt("count");

                // Only odd positions of icons are taken as head URLs: an array of 6 gives indices
                // 1, 3 and 5, while an odd length of 5 gives 1 and 3 and drops the last.
                for (int j = 0; j < obj.optJSONArray("icons").length()/2; j++) {
                    String userHeadUrl=obj.optJSONArray("icons").get(j*2+1).toString();
                    campaignInfo.icon.add(userHeadUrl);

                }

                campaignInfoList.add(campaignInfo);
            }
            // REFRESH calls the adapter's reFresh; load-more calls refresh instead.
            if (REFRESH_LOADMORE.equals("REFRESH")) {
                campaignAdapter.reFresh(campaignInfoList);
            } else {
                campaignAdapter.refresh(campaignInfoList);
            }

        }catch (Exception e){

        }
        onLoad();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
