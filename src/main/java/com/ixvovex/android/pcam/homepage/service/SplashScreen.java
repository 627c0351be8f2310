/*
 * Launch screen that records the display size, checks the app version with the server, then routes
 * the user onward. onResume starts checkAppVersion. A reply with retCode 1 and isMustUpdate 3 goes
 * to isHaveLogin. Any other isMustUpdate opens the update screen for result, and its return
 * through onActivityResult also leads to isHaveLogin. A failed or refused check opens sign-in.
 * isHaveLogin replays the saved token, stores the returned profile in the user_info preferences
 * and opens the next screen. After every version reply, getHttp downloads the root config, parses
 * it and starts ConfigService.
 */
package com.ixvovex.android.pcam.homepage.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.ixvovex.android.pcam.BaseActivity;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.VersionUpdataActivity_;
import com.ixvovex.android.pcam.config.parse.PullParser;
import com.ixvovex.android.pcam.config.service.ConfigService;
import com.ixvovex.android.pcam.login.LoginAndRegisterActivity_;
import com.ixvovex.android.pcam.login.UserHeadAndNameActivity;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.tool.CloseActivityClass;
import com.ixvovex.android.pcam.tool.MyCookieRequest;
import com.ixvovex.android.pcam.tool.SPUtil;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
//启动页面
public class SplashScreen extends BaseActivity {

	/**
	 * Points at the most recently created splash screen; assigned in onCreate.
	 */
	public static SplashScreen instance = null;
	/**
	 * Volley tags that let checkAppVersion, isHaveLogin and onStop cancel pending version and
	 * login requests.
	 */
	private final String TAG_VERSION = "tag_version";
	private final String TAG_HAS_LOGIN = "tag_has_login";
	/**
	 * Filled by getCurVersion; it stays empty if the package lookup fails, and the version check
	 * then sends an empty version.
	 */
	public String VERSION_NAME = "";
	Context context;
	/**
	 * Saved session token read by isHaveLogin and replaced by the one the login reply returns.
	 */
	String token = null;
	String language;
	private String TAG = "SplashScreen";
	/**
	 * Both refer to the user_info preferences opened in onCreate; isHaveLogin reads and writes
	 * through them, so it must run after onCreate.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Only 3 skips the update screen; every other value, including 0 when the field is missing,
	 * opens it.
	 */
	private int isMustUpdate; // 服务器强制更新状态码
	private boolean updateClosed; // back from the update screen: onActivityResult goes on to the sign-in
	// loopj holds a response handler only weakly, so this keeps the root config's until its reply arrives.
	private AsyncHttpResponseHandler configHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();
		instance = this;
		language = context.getResources().getConfiguration().locale
				.getLanguage();
		// 启动页面
		setContentView(R.layout.splash_screen_activity);

		// Fills PcamApplication.screenWidth and screenHeight, so it must run before anything reads
		// them.
		getWindowRaw();

		CloseActivityClass.activityList.add(this);
		// True only when the preference allows the cover ad and its file is already on disk;
		// isHaveLogin then picks EventRecommendActivity_ over HomeActivity_.
		PcamApplication.hasAdv = SPUtil.isShowCoverAD(this) && new File(ConfigService.PATH_COVER_AD).exists();

		sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	public void getWindowRaw() {
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();

		PcamApplication.screenWidth = display.getWidth();
		PcamApplication.screenHeight = display.getHeight();
	}

	// 获取当前版本号
	public String getCurVersion(Context context) {
		// On NameNotFoundException the previous VERSION_NAME is returned unchanged, which is empty
		// on first use.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			VERSION_NAME = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return VERSION_NAME;

	}

	/**
	 * Runs off the UI thread through AndroidAnnotations.
	 */
	@Background
	public void checkAppVersion() {

		WebAddress webAddress = new WebAddress(this);
		// Dropping any pending check first keeps a single version request in flight when onResume
		// fires repeatedly.
		PcamApplication.getHttpQueues().cancelAll(TAG_VERSION);

		Map<String, String> userInfoMap = new HashMap<String, String>();
		userInfoMap.put("version", getCurVersion(this));
		userInfoMap.put("client", "Android");

		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				Request.Method.POST, webAddress.userCheckversion, new JSONObject(
						userInfoMap),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonobj) {

						// Any retCode but 1, including a missing one read as 0, sends the user
						// straight to sign-in without the update screen.
						if (jsonobj.optInt("retCode") == 1) {

							isMustUpdate = jsonobj.optInt("isMustUpdate");
							if (isMustUpdate == 3) { // 不更新进入应用
								isHaveLogin(PcamApplication.jpushId);
							} else {
								// Request code 4 is never checked; any return from the update
								// screen lands in onActivityResult, which goes on to the login
								// check.
								Intent versionIntent = new Intent(
										SplashScreen.this,
										VersionUpdataActivity_.class);
								versionIntent.putExtra("homePageCheckVersion",
										true);
								versionIntent.putExtra("newVersion",
										jsonobj.optString("newVersion"));
								versionIntent.putExtra("downloadUrl",
										jsonobj.optString("downloadUrl"));
								versionIntent.putExtra("remark",
										jsonobj.optString("remark"));
								versionIntent.putExtra("isMustUpdate",
										jsonobj.optInt("isMustUpdate"));
								startActivityForResult(versionIntent, 4);
							}
							// Cleared after a retCode 1 answer and set by the error listener; a
							// retCode other than 1 leaves it unchanged.
							PcamApplication.initWebAddress = false;

						} else {
							Intent loginintent = new Intent(SplashScreen.this,
									LoginAndRegisterActivity_.class);
							startActivity(loginintent);
							finish();
						}
                        // Runs on every reply, even after finish(), so the root config is fetched
                        // whichever screen follows.
                        getHttp();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PcamApplication.initWebAddress = true;
						Intent loginintent = new Intent(SplashScreen.this,
								LoginAndRegisterActivity_.class);
						startActivity(loginintent);
						finish();
						getHttp();
					}
				});

		// Sets a 5000 ms timeout with one retry; Volley grows the timeout by its own value times
		// the multiplier 1.0, so the retry waits 10000 ms, about 15 s in all.
		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		newMissRequest.setTag(TAG_VERSION);
		PcamApplication.getHttpQueues().add(newMissRequest);

	}

	/**
	 * Without a saved token the user goes straight to sign-in; otherwise the token is posted to
	 * the login endpoint, and the reply decides the next screen.
	 */
	@Background
	public void isHaveLogin(String jpushId) {
		token = sharedPreferences.getString("token", "");
		if (token != null && !token.equals("")) {
			PcamApplication.getHttpQueues().cancelAll(TAG_HAS_LOGIN);
			WebAddress web = new WebAddress(this);
			// Only token and jpushId carry values; the account fields go out empty.
			Map<Object, Object> params = new HashMap<Object, Object>();
			params.put("token", token);
			params.put("accountType", "");
			params.put("account", "");
			params.put("pin", "");
			params.put("cilentType", 2);
			params.put("jpushId", jpushId);
			MyCookieRequest newMissRequest = new MyCookieRequest(Request.Method.POST,
					web.loginUrl, new JSONObject(params),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonobj) {
							if (jsonobj.optInt("retCode") == 1) {
								try {
									JSONObject userInof = new JSONObject(
											jsonobj.optString("userInfo"));
									token = jsonobj.optString("token");
									// The new token and the cookies captured by MyCookieRequest
									// are committed at once, before the profile fields are read.
									editor.putString("token", token);
									editor.putString("cookies",
											MyCookieRequest.cookies);
									editor.commit();

									// id is written to disk only by one of the two commit calls
									// further down.
									editor.putInt("id", userInof.optInt("id"));
									PcamApplication.userId = userInof
											.optInt("id");
									PcamApplication.defaultVideoLenght = userInof
											.optInt("videoLength");
									// A real phone number gives loginType phone; otherwise a
									// stored wechat type is kept and anything else becomes
									// facebook. For example, phone "null" with no stored type
									// gives facebook. optString renders a JSON null as the text
									// "null", hence that extra check.
									boolean isPhone = false;
									if (userInof.optString("phone") != null && !userInof.optString("phone").equals("") && !"null".equals(userInof.optString("phone"))) {
										editor.putString("account", userInof.optString("phone"));
										editor.putString("loginType", "phone");
										isPhone = true;
									}else {
										if (sharedPreferences.getString("loginType", "").equals("wechat")) {
											editor.putString("loginType", "wechat");
										}else {
											editor.putString("loginType", "facebook");
										}
										
									}
									
									// With a nickname, the user goes to the event page when a
									// cover ad is ready, or home otherwise. Without one, the
									// profile screen opens and is told whether the account is
									// phone-based.
									if (userInof.optString("nickname") != null && !"null".equals(userInof.optString("nickname")) && !userInof.optString("nickname").equals("")) {
										editor.putString("nickname", userInof.optString("nickname"));
										editor.putString("icon", userInof.optString("icon"));
										editor.commit();
										Intent intent;
										if (PcamApplication.hasAdv) {
											intent = new Intent(SplashScreen.this, EventRecommendActivity_.class);

										} else {
											intent = new Intent(SplashScreen.this, HomeActivity_.class);
										}
										startActivity(intent);
									}else {
										editor.commit();
										Intent modifyUserInfoIntent = new Intent(SplashScreen.this,UserHeadAndNameActivity.class);
										modifyUserInfoIntent.putExtra("isPhoneLogin", isPhone);
										startActivity(modifyUserInfoIntent);
									}
									
									// Both branches end the splash screen; a JSONException in
									// userInfo skips this and leaves it open.
									finish();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// Any retCode but 1, like a network error below, opens sign-in.
								Intent loginintent = new Intent(
										SplashScreen.this,
										LoginAndRegisterActivity_.class);
								startActivity(loginintent);
								finish();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Intent loginintent = new Intent(SplashScreen.this,
									LoginAndRegisterActivity_.class);
							startActivity(loginintent);
							finish();
						}
					});

			newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
			newMissRequest.setTag(TAG_HAS_LOGIN);
			PcamApplication.getHttpQueues().add(newMissRequest);
		} else {
			Intent intent = new Intent(SplashScreen.this,
					LoginAndRegisterActivity_.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the update screen closes, onActivityResult runs before onResume, so the flag skips
		// exactly one version check and is then reset; every other resume repeats the check.
		if (!updateClosed) {
			checkAppVersion();
		}
		updateClosed = false;
		// Push and analytics sessions opened here are closed in onPause, keeping each pair
		// balanced.
		JPushInterface.onResume(this);
		/** 页面启动 */
		MobclickAgent.onPageStart("LaunchPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("LaunchPage");
		MobclickAgent.onPause(this);

	}

	/**
	 * Any request or result code continues to the login check; setting updateClosed first stops
	 * the following onResume from asking for the version again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		updateClosed = true;
		isHaveLogin(PcamApplication.jpushId);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pending version and login requests are dropped when the screen leaves view, so their
		// listeners never fire afterwards.
		PcamApplication.getHttpQueues().cancelAll(TAG_HAS_LOGIN);
		PcamApplication.getHttpQueues().cancelAll(TAG_VERSION);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Creates a new client on each call and keeps its handler in configHandler. On success,
	 * PullParser reads the bytes and ConfigService starts; a failed download or a parse exception
	 * starts nothing.
	 */
	private void getHttp() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://config.example/prod_config/app/common-android/rootConfig.xml", configHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					InputStream is = new ByteArrayInputStream(responseBody);
					PullParser parser = new PullParser();
					parser.parse(is);
					is.close();

					Intent intent = new Intent(SplashScreen.this, ConfigService.class);
					startService(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}
}
