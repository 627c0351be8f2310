/*
 * Shows a full-screen promotional image whose URL is read from the "event_info" preferences, then
 * moves on after a stored time. onCreate reads the duration and calls initView, which wires the
 * clicks and calls showEventImage. That method loads the image and posts a delayed message to
 * mHandler, which opens the home screen. Tapping skip opens home at once, while tapping the image
 * opens the stored link in a web view, or home if no link is stored.
 */
package com.ixvovex.android.pcam.homepage.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixvovex.android.pcam.BaseActivity;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.main.banner.activity.WebviewActivity;
import com.ixvovex.android.pcam.tool.CloseActivityClass;
import com.ixvovex.android.pcam.tool.InitImageLoader;
import com.ixvovex.android.pcam.tool.WebAddress;

import org.androidannotations.annotations.EActivity;

/**
 * 启动屏界面
 */
@EActivity
public class EventRecommendActivity extends BaseActivity implements View.OnClickListener {
  


    /**
     * Set by either tap; the delayed message checks it, so the timer does not start a second
     * screen after a tap.
     */
    public boolean hasClick;
    Context context;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    InitImageLoader initImageLoader;
    ImageView event_image;
    TextView skip_text;
    /**
     * Display time in milliseconds, default 3000, used as the delay of the message that leaves
     * this screen.
     */
    int duration;
    String linkUrl;

    private static String TAG_GET_EVENT = "tag_get_event";

    /**
     * 异步消息处理
     */
    Handler mHandler = new Handler() {
        // Runs once the delay set in sendMessageExit ends; msg.what is not checked, so any message
        // delivered here leads to the home screen.
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if(!hasClick){
            	intentToActivity(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        setContentView(R.layout.event_recomment);
        // Registers this activity in the shared static list held by CloseActivityClass.
        CloseActivityClass.activityList.add(this);

        initImageLoader = new InitImageLoader(getApplicationContext());
        sharedPreferences = getSharedPreferences("event_info", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Must be read before initView, because initView leads to showEventImage, which schedules
        // the timer with this value.
        duration = sharedPreferences.getInt("duration",3000);
        initView();
    }

    /**
     * 发送一条信息
     */
    public void sendMessageExit(){
        Message msg = new Message();
        msg.what = 0;// 标识
        mHandler.sendMessageDelayed(msg, duration);// 发送消息
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initView() {
        event_image = (ImageView) findViewById(R.id.event_image);
        skip_text = (TextView) findViewById(R.id.skip_text);
        
        skip_text.setOnClickListener(this);
        event_image.setOnClickListener(this);
        showEventImage(sharedPreferences.getString("imgUrl",""));


    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reports this screen to MobclickAgent under the page name "Advertisment"; onPause ends
    	// the same name, so the two strings must match.
    	MobclickAgent.onPageStart("Advertisment");
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("Advertisment");
    	MobclickAgent.onPause(this);
    }

    public void showEventImage(String viewUri) {
        // A null or empty URL shows the bundled adv_bg background instead; in both cases the timer
        // is started afterwards.
        if (viewUri != null && !"".equals(viewUri)) {
            String base_path = viewUri;
            // For screen widths of 1080 or 720 a density suffix goes before the last four
            // characters, taken as the extension: ad.png becomes ad_xxhdpi.png or ad_xhdpi.png.
            // Other widths load the URL unchanged. A URL shorter than four characters makes
            // substring throw.
            if (PcamApplication.screenWidth == 1080) {
                base_path = base_path.substring(0,
                        (base_path.length() - 4))
                        + "_xxhdpi"
                        + viewUri.substring(viewUri.length() - 4,
                                viewUri.length());
                viewUri = base_path;
            } else if(PcamApplication.screenWidth == 720) {
                base_path = base_path.substring(0,
                        (base_path.length() - 4))
                        + "_xhdpi"
                        + viewUri.substring(viewUri.length() - 4,
                                viewUri.length());
                viewUri = base_path;
            }
            initImageLoader.getImageLoader().displayImage(viewUri,
                    event_image, initImageLoader.getOptions());

        }else{
        	event_image.setBackgroundResource(R.drawable.adv_bg);
        }
        //发送消息，指定时间后自跳转
        sendMessageExit();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * With goHome true this opens HomeActivity_. With false it opens the stored linkUrl in
     * WebviewActivity and passes true as the "goHome" extra, or opens home when no link is stored.
     * In every case this activity then finishes, so it does not stay in the back stack.
     */
    public void intentToActivity(boolean goHome){
        Intent intent;
        if(goHome){
        	intent = new Intent(EventRecommendActivity.this, HomeActivity_.class);
        }else{
        	String htmlUrl = sharedPreferences.getString("linkUrl", "");
        	String htmlTitle = sharedPreferences.getString("adName", "");
        	if (htmlUrl != null && !"".equals(htmlUrl)) {
        		intent = new Intent(EventRecommendActivity.this,
        				WebviewActivity.class);
        		intent.putExtra("titleid", WebAddress.WCTTitleID);
        		intent.putExtra("url", htmlUrl);
        		intent.putExtra("title",htmlTitle);
        		intent.putExtra("goHome", !goHome);
        	}else{
        		intent = new Intent(EventRecommendActivity.this, HomeActivity_.class);
        	}
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);

        finish();
    }


    @Override
    public void onClick(View v) {
        // Both branches set hasClick before navigating, because the pending timer message is not
        // removed here and still arrives later.
        switch (v.getId()){

            case R.id.skip_text:
            	hasClick = true;
            	intentToActivity(true);
                break;

            case R.id.event_image:
            	hasClick = true;
				intentToActivity(false);
            	
                break;

        }
    }

    /**
     * 重写按键事件，屏蔽返回按钮
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
