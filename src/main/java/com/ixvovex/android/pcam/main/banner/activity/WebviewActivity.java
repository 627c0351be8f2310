/*
 * Shows a web page given by intent under a title bar with back, take-photo and select controls,
 * each of which ends the page through enterActivity. onCreate reads the extras before building the
 * views, since the title and the WebView use them. The goHome extra picks the exit: when set, the
 * page brings the home activity forward itself; when unset, actions go back to the caller as
 * result code 2. Analytics page tracking brackets each visible period in onResume and onPause.
 */
package com.ixvovex.android.pcam.main.banner.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixvovex.android.pcam.BaseActivity;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.group.util.StringUtil;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.main.fragment.VideoRecoderFragment;

/**
 * Description: activity page  when WebView is from Web
 */

public class WebviewActivity extends BaseActivity {
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_GOHOME = "goHome";
	public static final String TITLE_ID = "titleid";
	
	private String mUrl = "";
	private String mTitle = "";
	private WebView mWebview;
	
	private LinearLayout mDreamLayout;
	private boolean isGoHome = false;
	private int titleId;
	/**
	 * Set true only by the select action in goHome mode, just before home is brought forward;
	 * being static, it outlives this instance.
	 */
	public static boolean isHave = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_webview);
	
		//show status bar
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and up, clearing both translucent flags keeps the status and navigation
            // bars opaque over this page.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
		initIntent();
		initBody();
		
	}
	
	private void initIntent() {
		mUrl = getIntent().getStringExtra(EXTRA_URL);
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		isGoHome = getIntent().getBooleanExtra(EXTRA_GOHOME, false);
		titleId = getIntent().getIntExtra(TITLE_ID, 0);
	}

	private void initBody() {
		initTitle();
		initWebview();
		initDreamLayout();
	}

	private void initTitle() {
		ImageView back = (ImageView) findViewById(R.id.image_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 3 starts home and finishes without setting a result, so a caller waiting
				// for one receives RESULT_CANCELED, which is 0.
				enterActivity(3);
			}
			
		});
        TextView title = (TextView) findViewById(R.id.title_text);
        if (StringUtil.isEmpty(mTitle)) {
        	title.setText(R.string.dream_come_true);
		} else {
			title.setText(mTitle);
		}
	}

	private void initWebview() {
		mWebview = (WebView) findViewById(R.id.banner_webview);
		mWebview.loadUrl(mUrl);
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		 mWebview.setWebViewClient(new WebViewClient() {
             @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 view.loadUrl(url);
                 return true;
             }
         });
		 mWebview.getSettings().setJavaScriptEnabled(true);
	}

	private void initDreamLayout() {
		mDreamLayout = (LinearLayout) findViewById(R.id.webview_dream_layout);
		mDreamLayout.setVisibility(View.VISIBLE);
		TextView photo = (TextView) findViewById(R.id.webview_take_photo);
		TextView select = (TextView) findViewById(R.id.webview_select_from_self);
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterActivity(1);
			}
		});
		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterActivity(0);
			}
		});
	}
	
	/**
	 * Carries out one exit action, then always finishes. Opened from the banner, with no goHome
	 * extra, a tap on select (type 0) puts type 0, the title id and the title into an intent set
	 * as result code 2. With goHome set, the same tap marks isHave and starts home instead. Type 1
	 * in goHome mode first writes the title id and name into VideoRecoderFragment's static fields.
	 * REORDER_TO_FRONT brings a running home instance forward rather than adding another.
	 */
	private void enterActivity(int type) {
		Intent intent = new Intent(this ,HomeActivity_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if(type == 0){
			if(isGoHome){
				isHave = true;
				startActivity(intent);
			}else{
				 intent.putExtra("type", type);
				 intent.putExtra("titleId", titleId);
				 intent.putExtra("titleName", mTitle);
				 setResult(2, intent);
			}
		}else if(type == 1){
			if (isGoHome) {
				VideoRecoderFragment.thisTitleId=titleId;
				VideoRecoderFragment.thisTitleName=mTitle;
				 startActivity(intent);
			}else{
				 intent.putExtra("type", type);
				 intent.putExtra("titleId", titleId);
				 intent.putExtra("titleName", mTitle);
				 setResult(2, intent);
			}
		}else if (type == 3) {
			startActivity(intent);
		}
		finish();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("webview");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("webview");
		MobclickAgent.onPause(this);
	}
	
	@Override  
	protected void onDestroy() {
		super.onDestroy();
	} 
	
	@Override
	public boolean onKeyDown(int keyCode,  KeyEvent event) {
    	// Only the first back press, with repeat count 0, is taken. In goHome mode it goes home
    	// like the back image; otherwise default handling finishes the page with no result.
    	if ((keyCode == KeyEvent.KEYCODE_BACK )&&(event.getRepeatCount() == 0)){
    		if (isGoHome) {
    			enterActivity(3);
    			return true;
			}
        }
        return super.onKeyDown(keyCode, event);
   }

}
