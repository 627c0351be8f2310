/*
 * Shows a share panel for one video and sends it to WeChat Moments, a WeChat chat or Facebook.
 * Tapping a platform icon stores its key in shareType and posts mvId and that key to the server. A
 * retCode of 1 returns a page URL, which sharedVideoToThird passes to SharedManager for WeChat or
 * to the Facebook ShareDialog. When isFromSelf is set, an event tile appears that lets the owner
 * of a self video send a phone number through joinLotus. shareType survives recreation and decides
 * whether onActivityResult forwards results to Facebook's CallbackManager, after Umeng's SSO
 * handler has seen them.
 */
package com.ixvovex.android.pcam.sharedout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.dialog.InputPhoneDialog;
import com.ixvovex.android.pcam.login.facebook.LogInStateListener;
import com.ixvovex.android.pcam.login.facebook.LoginManager;
import com.ixvovex.android.pcam.login.facebook.User;
import com.ixvovex.android.pcam.tool.HttpResultExceptionCatch;
import com.ixvovex.android.pcam.tool.InitImageLoader;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

@EActivity
public class ShareToThirdActivity extends Activity implements View.OnClickListener,LogInStateListener {
	/**
	 * Read from intent extras. With isTagMovie it decides what a tap on the event image does, and
	 * only a self video that is not yet a tag movie opens the phone dialog.
	 */
	boolean isSelfVideo;
	private boolean isFromSelf;
	private boolean isTagMovie;
	Resources resources;
	 /**
	  * Volley tag that lets a new share tap and onStop cancel pending share-URL requests without
	  * touching join requests.
	  */
	 private final String TAG_SHARE_VIDEO = "tag_share_video";
	 private static final String TAG_JOIN_LOTUS = "join_lotus";
	/**
	 * Stays 0 when the MVID extra is missing, and is sent to the server unchanged.
	 */
	int mvId = 0;
	RelativeLayout friend_cyc;
	RelativeLayout friend_wechat;
	RelativeLayout sina_weibo;
	RelativeLayout cancel_layout;
	RelativeLayout tv_layout;
	ImageView cyc_image;
	ImageView wechat_image;
	ImageView sina_image;
	ImageView tv_image;
	TextView tv_text;
	Context context;
	SharedManager sharedManager;
	Context mContext;

	/**
	 * Platform keys, sent to the server as shareWhere and compared again in sharedVideoToThird.
	 */
	public static String SINA = "sina";
	public static String WECHART = "wechat";
	public static String MOMENTS = "moments";
	public static String FACEBOOK = "facebook";
	private WebAddress webAddress;
	String sharePageUrl;
	/**
	 * Key of the platform tapped last. It is saved in the instance bundle and read when a result
	 * comes back.
	 */
	String shareType;
	String coverPage;
	String ownerName;
	public String tagName;
	private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;
	private UMSocialService mController;
	OauthHelper oauthHelper;
	private InitImageLoader mImageloader;
	int tagId = 0;
	String loginType;

	/**
	 * Pre-fills the phone dialog only for a phone login, otherwise it is empty.
	 */
	String account;

	SharedPreferences sharedPreferences;

	// facebook sdk的api对象， 用于回调CallbackManager， 主要是用于分享后回调
	CallbackManager callbackManager;
	ShareDialog shareDialog;// 仅仅分享

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK must be initialized before initFaceBook, which builds the CallbackManager and
		// ShareDialog.
		FacebookSdk.sdkInitialize(getApplicationContext());
		initFaceBook();
		setContentView(R.layout.shared_activity);
		sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		loginType = sharedPreferences.getString("loginType", "");
		if ("phone".equals(loginType)){
			account = sharedPreferences.getString("account", "");
		}else{
			account = "";
		}
		
		mImageloader = new InitImageLoader();//init imageloader
		context = getApplicationContext();
		mContext = this;
		resources = getApplicationContext().getResources();
		Intent intent = getIntent();
		// Extras must be read before initLayout, because isFromSelf decides whether the event tile
		// is shown.
		if (intent != null) {
			initIntent(getIntent());
		}

		initLayout();
		webAddress = new WebAddress(this);
		// A result can reach onActivityResult before onResume when the screen was recreated, so
		// the controller and the platform tapped last must already be there.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// Null when no bundle entry exists, for example when no platform had been tapped before
		// the activity was saved.
		if (savedInstanceState != null) {
			shareType = savedInstanceState.getString("shareType");
		}
	}

	/**
	 * A successful or failed Facebook share shows a toast and closes the panel. A cancel keeps the
	 * panel open so another platform can be tried.
	 */
	public void initFaceBook() {
		  LoginManager.init(getApplicationContext());
		  LoginManager.setFaceBookLoginParamsWithOutButton(null, this);
		   callbackManager =CallbackManager.Factory.create();
		   //share
		   shareDialog =new ShareDialog(this);
		   shareDialog.registerCallback(callbackManager,
				   new FacebookCallback<Sharer.Result>() {
					   @Override
					    public void onSuccess(Sharer.Result result) {
					    	 Toast.makeText(getApplicationContext(),
					    			 getString(R.string.success_share),
					    			 Toast.LENGTH_SHORT).show();
					    	 finish();
					    }
					  
					    @Override
					    public void onCancel() {}
					  
					    @Override
					    public void onError(FacebookException error) {
					    	Toast.makeText(getApplicationContext(), 
							    			 getString(R.string.fail_share),
							    			 Toast.LENGTH_SHORT).show();
					    	finish();
					    }
					   });


	}
	/**
	 * Missing extras leave the ints at 0, the booleans false and the strings null. Those null
	 * strings then appear in share texts.
	 */
	public void initIntent(Intent intent) {
		mvId = intent.getIntExtra("MVID", 0);
		coverPage = intent.getStringExtra("coverPage");
		ownerName = intent.getStringExtra("ownerName");
		tagName = intent.getStringExtra("tagName");
		isSelfVideo = intent.getBooleanExtra("isSelfVideo", false);
		isFromSelf = intent.getBooleanExtra("isFromSelf", false);
		isTagMovie = intent.getBooleanExtra("isTagMovie",false);
		tagId = intent.getIntExtra("tagId", 0);
	}

	/**
	 * Must run after setContentView and initIntent, since it finds views and reads isFromSelf.
	 */
	public void initLayout() {
		friend_cyc = (RelativeLayout) findViewById(R.id.friend_cyc);
		friend_wechat = (RelativeLayout) findViewById(R.id.friend_wechat);
		sina_weibo = (RelativeLayout) findViewById(R.id.sina_weibo);
		tv_layout = (RelativeLayout) findViewById(R.id.tv_layout);
		if(isFromSelf){
			tv_layout.setVisibility(View.VISIBLE);
		}else{
			tv_layout.setVisibility(View.GONE);
				
		}
		cancel_layout = (RelativeLayout) findViewById(R.id.cancel_layout);
		cyc_image = (ImageView) findViewById(R.id.cyc_image);
		wechat_image = (ImageView) findViewById(R.id.wechat_image);
		sina_image = (ImageView) findViewById(R.id.sina_image);
		tv_image = (ImageView) findViewById(R.id.tv_image);
		tv_text = (TextView) findViewById(R.id.tv_text);
		// The event image comes from an application-wide URL, not from this video's intent extras.
		mImageloader.getImageLoader().displayImage(PcamApplication.eventImageUrl, tv_image); 
		initOnClickListener();
	}

	/**
	 * onClick handles only the four images and cancel_layout. Taps on the other three layouts
	 * reach its default branch and do nothing.
	 */
	public void initOnClickListener() {
		friend_cyc.setOnClickListener(this);
		friend_wechat.setOnClickListener(this);
		sina_weibo.setOnClickListener(this);
		cancel_layout.setOnClickListener(this);

		cyc_image.setOnClickListener(this);
		wechat_image.setOnClickListener(this);
		sina_image.setOnClickListener(this);
		tv_image.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		oauthHelper = new OauthHelper();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null or blank event title falls back to the built-in string resource.
		if(PcamApplication.eventTitle == null || "".equals(PcamApplication.eventTitle.trim())){
			tv_text.setText(getString(R.string.tv_lianhua));
		}else{
			tv_text.setText(PcamApplication.eventTitle);
		}
		// The WCTTitleID tag hides the event tile even when isFromSelf showed it.
		if(tagId == WebAddress.WCTTitleID ){
			tv_layout.setVisibility(View.GONE);
		}
		// Created here because the share response uses sharedManager, and onResume always runs
		// before any tap can start a request.
		sharedManager = new SharedManager();
		 mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops pending share-URL requests so no share dialog opens after the panel is hidden.
		// Join requests keep running.
		PcamApplication.getHttpQueues().cancelAll(TAG_SHARE_VIDEO);
	}

	@Background
	public void getShareVideoUrl(String shareType) {
		// Only the latest tap's request stays queued, so quick taps on several icons lead to one
		// share.
		PcamApplication.getHttpQueues().cancelAll(TAG_SHARE_VIDEO);

		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("mvId", mvId);
		params.put("shareWhere", shareType);// 分享平台SINA,WECHART,MOMENTS,FACEBOOK
		params.put("type", 1);

		JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST,
				webAddress.mvShare, new JSONObject(params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject object) {
						try {
							// optInt gives 0 when retCode is missing, which counts as a
							// non-success.
							int retCode = object.optInt("retCode");
							if (retCode == 1) {
								sharePageUrl = object.optString("sharePageUrl");
								// Reads the field rather than the parameter, so the platform is
								// whichever was tapped last. A retCode other than 1 shares
								// nothing, and an exception shows the share failure.
								sharedVideoToThird(sharePageUrl,ShareToThirdActivity.this.shareType);
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), getString(R.string.fail_share), Toast.LENGTH_SHORT).show();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are passed as error text to HttpResultExceptionCatch, and no
						// share toast is shown here.
						HttpResultExceptionCatch resultExceptionCatch = new HttpResultExceptionCatch(context);
						resultExceptionCatch.catchExceptionFromHttpResult(error.toString());

					}
				});

		// With a maximum retry count of -1, Volley's retry check fails after the first attempt, so
		// a failed request is not retried.
		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(
				0, -1, 1.0f));
		newMissRequest.setTag(TAG_SHARE_VIDEO);

		PcamApplication.getHttpQueues().add(newMissRequest);
	}

	/**
	 * Builds texts from the intent extras. For example, tagName "run" gives the title "#run# "
	 * followed by the share string. Any key other than the three below shares nothing.
	 */
	public void sharedVideoToThird(String url, String shareType) {
		if(MOMENTS.equals(shareType)){
			// Passes empty content so that SharedManager fills in its default text.
			sharedManager.shareToWeChatCircle(ShareToThirdActivity.this, url,
					"", "#"+tagName+"# "+resources.getString(R.string.share), coverPage);
		}else if(WECHART.equals(shareType)){
			sharedManager.shareToWeChatFriends(ShareToThirdActivity.this, url,
					ownerName+
					getResources().getString(R.string.owner_and)+
					ownerName+ 
					getResources().getString(R.string.watch_movie_with), 
					"#"+tagName+"# "+
					resources.getString(R.string.share), coverPage);
		}else if(FACEBOOK.equals(shareType)){
			Uri image_uri= Uri.parse(coverPage); 
		    ShareLinkContent content =new ShareLinkContent.Builder()
		    .setContentTitle("#"+tagName+"# "+resources.getString(R.string.share))
		    .setImageUrl(image_uri)
		    .setContentDescription(
		    		ownerName+
					getResources().getString(R.string.owner_and)+
					ownerName+ 
					getResources().getString(R.string.watch_movie_with)).
					  setContentUrl(Uri.parse(url))
					  .build();
		    // The outcome comes back through onActivityResult, then callbackManager, then the
		    // callback registered in initFaceBook.
		    shareDialog.show(content);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_layout:
			finish();
			break;
		case R.id.cyc_image:
			shareType = MOMENTS;
			getShareVideoUrl(shareType);
			break;
		case R.id.wechat_image:
			shareType = WECHART;
			getShareVideoUrl(shareType);
			break;
		case R.id.sina_image:
			// The image with id sina_image starts the Facebook flow.
			shareType = FACEBOOK;
			getShareVideoUrl(shareType);
			break;
		case R.id.tv_image:
			// For a self video: not yet a tag movie opens the phone dialog, already a tag movie
			// shows the not-again toast. Any other video shows the not-join toast.
			if (isSelfVideo) {
				if(!isTagMovie){
					InputPhoneDialog phoneDialog = new InputPhoneDialog(account,this, new InputPhoneDialog.OnConfirmListener() {
						
						@Override
						public void confirm(String phoneNum) {
							joinLotus(phoneNum);
						}
					});
					phoneDialog.show();
				}else{
					Toast.makeText(this, R.string.not_join_again, Toast.LENGTH_SHORT).show();				
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.not_join_game),
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes the panel, then still passes the key to the default handling.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("shareType", shareType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Umeng returns an SSO handler only for request codes it registered, such as the Sina
    	// handler from SharedManager.
    	UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
    			requestCode);
    	if(ssoHandler != null){
    		ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    	}
    	// Forwards to Facebook only when Facebook was the last platform tapped.
    	if(shareType.equals(FACEBOOK)){
			callbackManager.onActivityResult(
			         requestCode, 
			         resultCode,
			         data);
		}
    }
    
    /**
     * retCode 1 thanks the user and retCode 0 reports an earlier join, and both close the panel.
     * Any other code, or a network error, leaves it open with no message.
     */
    public void joinLotus(String phoneNumber){
		PcamApplication.getHttpQueues().cancelAll(TAG_JOIN_LOTUS);
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("mvId", mvId);
		params.put("phoneNumber", phoneNumber);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST,
				webAddress.joinlotus, new JSONObject(params),
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobj) {
				int retCode = jsonobj.optInt("retCode");
					if(retCode == 1){
					Toast.makeText(ShareToThirdActivity.this, R.string.thx_for_join, Toast.LENGTH_SHORT).show();
					finish();						
					}else if(retCode ==0){
					Toast.makeText(ShareToThirdActivity.this, R.string.not_join_again, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {}
			});
		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(
				0, -1, 1.0f));
		newMissRequest.setTag(TAG_JOIN_LOTUS);
		PcamApplication.getHttpQueues().add(newMissRequest);
    }
    /**
     * Both login callbacks are empty. They exist because initFaceBook registers this activity as
     * the LoginManager listener.
     */
    @Override
	public void OnLoginSuccess(User user, String logType) {
		
	}
	@Override
	public void OnLoginError(String errorMessage) {
		
	}
}
