/*
 * Drives the login screen: a looping background video plays behind phone, WeChat and Facebook
 * login buttons. The phone button opens a separate number-entry screen. The WeChat and Facebook
 * flows both end in loginAccount, which posts the third-party account id to the server through the
 * shared Volley queue. It then stores the returned profile in the "user_info" preferences and
 * routes to profile setup or the main screens. Lifecycle methods start and stop the video,
 * analytics and push tracking, cancel pending login requests and keep the static instance and the
 * shared activity list in step.
 */
package com.ixvovex.android.pcam.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.ixvovex.android.pcam.BaseActivity;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.homepage.service.EventRecommendActivity_;
import com.ixvovex.android.pcam.login.facebook.LogInStateListener;
import com.ixvovex.android.pcam.login.facebook.LoginManager;
import com.ixvovex.android.pcam.login.facebook.User;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.tool.CloseActivityClass;
import com.ixvovex.android.pcam.tool.LG;
import com.ixvovex.android.pcam.tool.MyCookieRequest;
import com.ixvovex.android.pcam.tool.SendLogToClient;
import com.ixvovex.android.pcam.tool.WebAddress;
import com.ixvovex.android.pcam.widget.FullScreenVideoView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

/**
 * The activity is also the Facebook login listener, so a successful Facebook sign-in comes back
 * through OnLoginSuccess.
 */
@EActivity
public class LoginAndRegisterActivity extends BaseActivity implements
		LogInStateListener {

	Context context;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	WebAddress webAddress;
	Resources resources;
	/**
	 * Set in onCreate and cleared in onDestroy, so the static onFinish can close the live login
	 * screen from elsewhere.
	 */
	public static LoginAndRegisterActivity instance = null;
	Button mLoginPhoneBtn;
	Button mLoginWechatBtn;
	Button mLoginFbBtn;
	RelativeLayout home_login_layout;
	private FullScreenVideoView video_view;
	String videopath;
	/**
	 * Marks every login request, so loginAccount and onStop can cancel pending ones by tag before
	 * they deliver a response.
	 */
	private final String TAG_REG_AND_LOGIN = "tag_register_and_login";
	private String account;
	private int tagId;
	private String tagName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		// Points at the bundled raw login_bg resource; playVideo parses it into a Uri on every
		// resume and after each completion.
		videopath = "android.resource://" + getPackageName() + "/"
				+ R.raw.login_bg;
		resources = getResources();
		setContentView(R.layout.login_register_layout);
		webAddress = new WebAddress(this);
		sharedPreferences = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		instance = this;
		// Registered here and removed in onDestroy, so the shared list only holds screens that are
		// still alive.
		CloseActivityClass.activityList.add(this);
		initLayout();
	}

	public void initLayout() {
		mLoginPhoneBtn = (Button) findViewById(R.id.phone_login_btn);
		mLoginWechatBtn=(Button)findViewById(R.id.wechat_login_btn);
		mLoginFbBtn = (Button) findViewById(R.id.facebook_login_btn);
		home_login_layout = (RelativeLayout) findViewById(R.id.home_login_layout);
		video_view=(FullScreenVideoView)findViewById(R.id.video_view);
		initOnClickListener();
	}

	
	/**
	 * Binds the Facebook button to LoginManager with this activity as the callback target;
	 * onActivityResult must forward results for this flow to finish.
	 */
	private void initFaceBookLogin(){
		LoginManager.init(this);
		LoginManager.setFaceBookLoginParams(this, mLoginFbBtn, null, this);
		
	}
	
	public void initOnClickListener() {
		
		initFaceBookLogin();
		mLoginPhoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inputPhone = new Intent(LoginAndRegisterActivity.this,
						InputPhoneNumActivity_.class);
				startActivity(inputPhone);
			}
		});
		mLoginWechatBtn.setOnClickListener(chatClickListener);
	}

	/**
	 * Shared field, overwritten by each login response before the profile-setup decision is made.
	 */
	String nickname = null;
	/**
	 * WeChat flow: authorize first, then fetch the profile in the authorization callback, then log
	 * in with unionid, nickname and head image.
	 */
	private View.OnClickListener chatClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
			mController.doOauthVerify(LoginAndRegisterActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
				
				@Override
				public void onStart(SHARE_MEDIA platform) {
				}
				
				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {

				}
				
				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) {
					mController.getPlatformInfo(LoginAndRegisterActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
						
						@Override
						public void onStart() {
							LG.e(LoginAndRegisterActivity.class, "onStart() + onComplete");
						}
						
						@Override
						public void onComplete(int status, Map<String, Object> info) {
							// A login starts only when the status is 200 and all three fields are
							// present; any other result ends the flow without a message.
							if (status == 200 && info != null) {
								if (info.get("unionid") != null && info.get("nickname") != null && info.get("headimgurl") != null) {
									loginAccount(info.get("unionid").toString(), info.get("nickname").toString(), info.get("headimgurl").toString(), "wechat");
								}
							}
						}
					});

				}
				
				@Override
				public void onCancel(SHARE_MEDIA platform) {

					System.out.println("授权取消");
				}
			});
			//回调处理
			SocializeListeners.SnsPostListener mSnsPostListener  = new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {
					System.out.println("回调开始");
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {


				}
			};
			//注册分享监听器
			try {
				// Any exception from registering the post listener is ignored, so the click
				// handler still returns normally.
				mController.registerListener(mSnsPostListener);
			} catch (Exception e){

			}
		}
	};
	
	/**
	 * Posts one login request for a third-party account, with type "wechat" or "facebook".
	 * NICKNAME and headIconUrl are only kept locally when the server has no nickname of its own.
	 */
	public void loginAccount(final String account, final String NICKNAME, final String headIconUrl,
			final String type) {
		// Drops any earlier login still in flight, so a double tap or a second provider can't
		// trigger two navigations.
		PcamApplication.getHttpQueues().cancelAll(TAG_REG_AND_LOGIN);
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("token", "");
		params.put("accountType", type);
		params.put("account", account);
		params.put("pin", "");
		params.put("jpushId", PcamApplication.jpushId);
		params.put("cilentType", 2);// Android端
		MyCookieRequest newMissRequest = new MyCookieRequest(Request.Method.POST, webAddress.loginUrl, new JSONObject(params),
					new Response.Listener<JSONObject>() {

						public void onResponse(JSONObject jsonobj) {
							try {
								// userInfo arrives as a nested JSON string and is parsed a second
								// time; if it is missing or malformed, the catch below shows the
								// network error toast.
								JSONObject userInofo = new JSONObject(jsonobj.optString("userInfo"));
								editor.putInt("id", userInofo.optInt("id"));
								PcamApplication.userId = userInofo.optInt("id");
								editor.putString("token", jsonobj.optString("token"));
								editor.putString("cookies", MyCookieRequest.cookies);
								// This first commit saves id, token and cookies before any
								// branching, so the session survives even if a later step throws.
								editor.commit();
								// 如果昵称在网络中为空，则跳转页面填写
								nickname = userInofo.optString("nickname");
								editor.putString("gender",userInofo.optString("gender"));
								editor.putString("city", userInofo.optString("city"));
								// "account" receives the display name passed in, not the account
								// id that was sent to the server.
								editor.putString("account", NICKNAME);
								editor.putString("birthday",userInofo.optString("birthday"));
								editor.putString("jpushId",userInofo.optString("jpushId"));
								editor.putString("loginType", type);
								editor.commit();
								
								// An empty value or the literal text "null" counts as no nickname;
								// the third-party name and icon are then saved and the user is
								// sent to fill in their profile.
								if (nickname == null || "".equals(nickname) || "null".equals(nickname)) {
									editor.putString("nickname", NICKNAME);
									editor.putString("icon", headIconUrl);
									editor.commit();
									
									Intent modifyUserInfoIntent = new Intent(
											LoginAndRegisterActivity.this,
											UserHeadAndNameActivity.class);
									modifyUserInfoIntent.putExtra("isPhoneLogin", false);
											startActivity(modifyUserInfoIntent);
								} else {
									
									editor.putString("nickname", nickname);
									editor.putString("icon", userInofo.optString("icon"));
									editor.commit();
									
									//进入应用首页
									finish();
									Intent intent;
									// hasAdv picks the event recommendation screen over the home
									// screen as the first page after login.
									if(PcamApplication.hasAdv){
										intent=new Intent(LoginAndRegisterActivity.this, EventRecommendActivity_.class);
									}else{
										intent=new Intent(LoginAndRegisterActivity.this, HomeActivity_.class);
									}
									startActivity(intent);
								}

								// Runs for both new and returning users once their preferences are
								// written.
								SendLogToClient.sendLogToClient(userInofo.optInt("id"));

							} catch (Exception ex) {
								// Parse failures show the same toast as transport errors, so the
								// user cannot tell the two apart.
								Toast.makeText(context, getString(R.string.web_error_notify), Toast.LENGTH_SHORT).show();
							}
						}
					}, 
					new Response.ErrorListener() {

						public void onErrorResponse(VolleyError error) {
							Toast.makeText(context, getString(R.string.web_error_notify), Toast.LENGTH_SHORT).show();
						}
					});
				newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
				newMissRequest.setTag(TAG_REG_AND_LOGIN);
			PcamApplication.getHttpQueues().add(newMissRequest);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		playVideo();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("LoginPage");
		MobclickAgent.onResume(this);
		// The buttons are shown on resume and hidden again in onPause, so they only appear while
		// the screen is in front.
		mLoginPhoneBtn.setVisibility(View.VISIBLE);
		mLoginWechatBtn.setVisibility(View.VISIBLE);
		mLoginFbBtn.setVisibility(View.VISIBLE);
	}
	
	public void playVideo(){
		 Uri uri = Uri.parse(videopath);
		 //设置视频路径
		 video_view.setVideoURI(uri);
		 //开始播放视频
		 video_view.start();
		 // Restarts playback once prepared and turns on looping, since the start call above may
		 // run before the video is ready.
		 video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		  @Override
		  public void onPrepared(MediaPlayer mp) {
			  mp.start();
			  mp.setLooping(true);
		  }
		 });
		 // Reloads and restarts the video whenever it completes, as a second way to keep it
		 // running.
		 video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener () {

			@Override
			public void onCompletion(MediaPlayer mp) {
				 Uri uri = Uri.parse(videopath);
				 video_view.setVideoURI(uri);
				 //开始播放视频
				 video_view.start();
			}
			});
		 //设置视频播放失败的回调
		 video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false marks the error as not handled, which leaves the default
					// VideoView error handling in place.
					return false;
				}
			}); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("LoginPage");
		MobclickAgent.onPause(this);
		mLoginPhoneBtn.setVisibility(View.GONE);
		mLoginWechatBtn.setVisibility(View.GONE);
		mLoginFbBtn.setVisibility(View.GONE);
	}

		
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling here means a login response cannot navigate or write preferences after the
		// screen has been left.
		PcamApplication.getHttpQueues().cancelAll(TAG_REG_AND_LOGIN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoginManager.onDestory();
		// The identity check stops an older instance being destroyed from clearing a newer one.
		if (instance == this) {
			instance = null;
		}
		CloseActivityClass.activityList.remove(this);
	}

	
	/**
	 * Static entry point for other screens; it does nothing when no login screen is alive.
	 */
	public static void onFinish() {
		if (instance != null) {
			instance.finish();
		}
	}
	
	@Override
	public void OnLoginSuccess(User user, String accessToken) {

		// Facebook's user id is sent as the account, the user name as the nickname and the profile
		// link as the head icon URL.
		loginAccount(user.getUserId(), user.getUserName(), user.getLink(), "facebook");
	}

	@Override
	public void OnLoginError(String error) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook login results reach this activity first and must be passed on for
		// OnLoginSuccess or OnLoginError to fire.
		LoginManager.onActivityResult(requestCode, resultCode, data);
	}

}
