/*
 * Account-settings screen that shows the signed-in user's nickname, masked account, app version
 * and avatar, and lets them rename, change the avatar, check for updates, send feedback, read the
 * terms or log out. Profile values are read once from the "user_info" preferences in onCreate, and
 * each server action (version check, nickname edit, avatar upload, logout) is a Volley JSON POST
 * tagged with its own constant. Each action cancels its previous tag before queueing, and onStop
 * cancels all four. Server replies write results back through the shared editor. The avatar flow
 * starts a picker with request code 3, and onActivityResult compresses and uploads the returned
 * bitmap.
 */
package com.ixvovex.android.pcam;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.ixvovex.android.pcam.dialog.OnConfirmListener;
import com.ixvovex.android.pcam.dialog.RenameDialog;
import com.ixvovex.android.pcam.login.LoginAndRegisterActivity_;
import com.ixvovex.android.pcam.login.facebook.LogOutStateListener;
import com.ixvovex.android.pcam.login.facebook.LoginManager;
import com.ixvovex.android.pcam.main.activity.HomeActivity;
import com.ixvovex.android.pcam.tool.BitmapManager;
import com.ixvovex.android.pcam.tool.CircleImageView;
import com.ixvovex.android.pcam.tool.ClearThirdInfo;
import com.ixvovex.android.pcam.tool.CloseActivityClass;
import com.ixvovex.android.pcam.tool.HttpResultExceptionCatch;
import com.ixvovex.android.pcam.tool.ImageCompressUtil;
import com.ixvovex.android.pcam.tool.TokenTimeoutFix;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

@EActivity
public class SelfSettingActivity extends BaseActivity implements View.OnClickListener{
	RelativeLayout head_icon_layout,name_layout,phone_info,version_info_layout,
					customr_callback,customr_protocol,back_load;
	ImageView self_backImgBtn,new_version;
	SharedPreferences sharedPreferences;
	/**
	 * Single editor shared by every response callback; each callback commits its own change.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Profile values cached from preferences in onCreate; gender, city, birthday and jpushId are
	 * sent back unchanged with every nickname edit.
	 */
	String headUri,nickname,account,loginType,headFileName,gender,city,birthday,jpushId,remark;
	CircleImageView head_icon;
	TextView version_info,modify_name,phone_or_wechat,phone_number;
	WebAddress webAddress;
	String downloadUrl,newVersion;
	int isMustUpdate;
	Context context;
	private final String TAG_VERSION = "tag_setting_version";
	private final String TAG_USER_NAME = "tag_user_name";
	private final String TAG_LOG_OUT = "tag_log_out";
	private final String TAG_USER_ICON = "tag_user_icon";
	String parleySession = "?parley_session_id=";
	/**
	 * Holds the last version name read by getCurVersion and stays "" if the package lookup fails.
	 */
	public String VERSION_NAME = "";
	Bitmap modHeadbitmap;
	boolean clickCheckVersion = false;
	/**
	 * Defaults to false, so until a version reply arrives, or if the check fails, tapping the
	 * version row opens the update screen.
	 */
	boolean isLastVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		context=getApplicationContext();
		setContentView(R.layout.self_setting_layout);
		sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
		editor=sharedPreferences.edit();
		// Missing keys read as "", which initdisplayInfo treats as no avatar and non-phone login.
		loginType = sharedPreferences.getString("loginType", "");
		headUri=sharedPreferences.getString("icon", "");
		account=sharedPreferences.getString("account", "");
		nickname=sharedPreferences.getString("nickname", "");
		gender =sharedPreferences.getString("gender", "");
		city = sharedPreferences.getString("city", "");
		birthday = sharedPreferences.getString("birthday", "");
		jpushId = sharedPreferences.getString("jpushId", "");
		// webAddress must be built before initLayout, because initLayout immediately posts the
		// version check to webAddress.userCheckversion.
		webAddress=new WebAddress(this);
		initLayout();
		// Registers the screen in the shared activity list so that CloseActivityClass can close it
		// along with the others.
		CloseActivityClass.activityList.add(SelfSettingActivity.this);
	}
	
	public void initLayout(){
		head_icon_layout=(RelativeLayout) findViewById(R.id.head_icon_layout);
		name_layout=(RelativeLayout) findViewById(R.id.name_layout);
		phone_info=(RelativeLayout) findViewById(R.id.phone_info);
		version_info_layout=(RelativeLayout) findViewById(R.id.version_info_layout);
		customr_callback=(RelativeLayout) findViewById(R.id.customr_callback);
		customr_protocol=(RelativeLayout) findViewById(R.id.customr_protocol);
		back_load=(RelativeLayout) findViewById(R.id.back_load);
		version_info=(TextView) findViewById(R.id.version_info);
		modify_name=(TextView) findViewById(R.id.modify_name);
		head_icon=(CircleImageView) findViewById(R.id.head_icon);
		phone_or_wechat=(TextView) findViewById(R.id.phone_or_wechat);
		self_backImgBtn=(ImageView) findViewById(R.id.self_backImgBtn);
		phone_number=(TextView) findViewById(R.id.phone_number);
		new_version=(ImageView) findViewById(R.id.new_version);
		// Runs before the listeners and display text are set up; initOnClickListener in turn calls
		// initdisplayInfo, so all screen setup starts from this method.
		checkAppVersion(webAddress.userCheckversion, getCurVersion(this));
		initOnClickListener();
	}
	/*
	 * 查询版本
	 */
	@Background
	public void checkAppVersion(String webUrl,String versionName){
		// Dropping any queued request with the same tag keeps at most one version check pending
		// from this screen.
		PcamApplication.getHttpQueues().cancelAll(TAG_VERSION);
		Map<String,String> userInfoMap = new HashMap<String,String>();
		userInfoMap.put("version", versionName);
		userInfoMap.put("client", "Android");
		JsonObjectRequest newMissRequest = new JsonObjectRequest(
					Request.Method.POST, 
					webUrl, 
					new JSONObject(userInfoMap),
					new Response.Listener<JSONObject>(){
						@Override
						public void onResponse(JSONObject jsonobj) {
							// Only retCode 1 is acted on; any other code leaves the badge hidden
							// and isLastVersion unchanged.
							if(jsonobj.optInt("retCode")==1){
								// Any isMustUpdate value other than 3 counts as an available
								// update, e.g. 0 or 1 shows the badge, while 3 marks the installed
								// build as current.
								if(jsonobj.optInt("isMustUpdate") !=3){
									//有新版本
									new_version.setVisibility(View.VISIBLE);
									isLastVersion = false;
								}else{
									//无新版本
									isLastVersion = true;
								}
							}
						}		
					}, 
					new Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError error) {
							HttpResultExceptionCatch httpResultExceptionCatch=new HttpResultExceptionCatch(context);
							httpResultExceptionCatch.catchExceptionFromHttpResult(error.toString());
						}
					});
		// Timeout 0 with a retry count of -1 means Volley makes no retry once the first attempt
		// fails.
		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		newMissRequest.setTag(TAG_VERSION);
		PcamApplication.getHttpQueues().add(newMissRequest);
	}
		
	public void initOnClickListener(){
		head_icon_layout.setOnClickListener(this);
		name_layout.setOnClickListener(this);
		phone_info.setOnClickListener(this);
		version_info_layout.setOnClickListener(this);
		customr_callback.setOnClickListener(this);
		customr_protocol.setOnClickListener(this);
		back_load.setOnClickListener(this);
		self_backImgBtn.setOnClickListener(this);
		// Keeps the round avatar drawn above its surrounding row layout.
		head_icon.bringToFront();
		initdisplayInfo();
	}
	
	public String getCurVersion(Context context){
		try {
			PackageManager pm = context.getPackageManager();
			// On NameNotFoundException the previous VERSION_NAME is returned, which is "" on the
			// first call.
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_CONFIGURATIONS);
			VERSION_NAME = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
				return VERSION_NAME;
		}
		return VERSION_NAME;
	}
	
	BitmapManager bitmapManager;
	public void initdisplayInfo(){
		modify_name.setText(nickname);
		if("phone".equals(loginType)){
			phone_or_wechat.setText(R.string.phone_number);
			try{
				// Masks a phone account as its first 7 and last 3 characters. For example,
				// "13812345678" gives "1381234" + "xxxx" + "678" = "1381234xxxx678". An account
				// shorter than 7 characters makes substring throw, and the catch leaves it shown
				// unmasked.
				account=account.substring(0,7)+"xxxx"+account.substring(account.length()-3, account.length());
			}catch(Exception e){
			}
		}else{
			if("facebook".equals(loginType)){
				phone_or_wechat.setText(R.string.facebook_account_string);
			}else{
				phone_or_wechat.setText(R.string.weixin_number);
			}
		}
		phone_number.setText(account);
		String versionFormat = getResources().getString(R.string.version_number_string);
		String versionText = String.format(versionFormat,getCurVersion(this));
		version_info.setText(versionText);
		bitmapManager=new BitmapManager();
		// The literal string "null" is treated like an empty value, so only a real URL starts the
		// download and anything else shows the default drawable.
		if(headUri!=null&&!"".equals(headUri)&&!"null".equals(headUri)){
			MyAsynaTask mTask=new MyAsynaTask();
			mTask.execute(headUri);
		}else{
			head_icon.setImageResource(R.drawable.shoot_btn_flash);
		}
	}
	/*
	 * 上传昵称
	 */
	public void uploadUserName(final String nickname){
		// Cancels any earlier nickname upload still queued, so the most recent edit is the only
		// one pending.
		PcamApplication.getHttpQueues().cancelAll(TAG_USER_NAME);
		Map<String, String> userInfoMap = new HashMap<String, String>();
		userInfoMap.put("nickname", nickname);
		userInfoMap.put("gender", gender);
		userInfoMap.put("city",city);
		userInfoMap.put("birthday", birthday);
		userInfoMap.put("jpushId", jpushId);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				Request.Method.POST, 
				webAddress.editprofile, 
				new JSONObject(userInfoMap),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonobj) {
						// A "Hello World" msg is handled as an expired session and passed to
						// TokenTimeoutFix; in that case the new nickname is not stored.
						if (jsonobj.optString("msg").equals("Hello World")) {
							TokenTimeoutFix.tokenTimeoutFix(SelfSettingActivity.this);
						}else {
							editor.putString("nickname", nickname);
						}
						// Commits in both branches; in the token-timeout branch nothing new has
						// been put, so the commit writes no change from this request.
						editor.commit();
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						HttpResultExceptionCatch httpResultExceptionCatch=new HttpResultExceptionCatch(context);
						httpResultExceptionCatch.catchExceptionFromHttpResult(error.toString());
					}
				});
		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		newMissRequest.setTag(TAG_USER_NAME);
		PcamApplication.getHttpQueues().add(newMissRequest);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.self_backImgBtn:
			finish();
			break;
		case R.id.head_icon_layout:
			Intent intent=new Intent(SelfSettingActivity.this,SelectHeadActivity.class);
			// Request code 3 is the one onActivityResult checks to pick up the chosen avatar
			// bitmap.
			startActivityForResult(intent,3);
			break;
		case R.id.name_layout:
			RenameDialog dialog = new RenameDialog(SelfSettingActivity.this, "Enter your name", new RenameDialog.OnCustomDialogListener() {
				@Override
				public void back(String sName) {
					if(sName != null && !"".equals(sName)){
						if(sName.matches("^[a-zA-Z0-9\u4e00-\u9fa5_]+$")){
							modify_name.setText(sName);
							uploadUserName(sName);
							RenameDialog.instance.disMiss();
						}else{
							Toast.makeText(SelfSettingActivity.this, 
								SelfSettingActivity.this.getResources().getString(R.string.input_type_error), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(SelfSettingActivity.this, 
								SelfSettingActivity.this.getResources().getString(R.string.input_empty), Toast.LENGTH_SHORT).show();
					}
				}
			});
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		case R.id.version_info_layout:
			// Relies on the reply of checkAppVersion; a confirmed current build shows a toast
			// instead of the update screen.
			if(!isLastVersion) {
				Intent versionIntent = new Intent(SelfSettingActivity.this, VersionUpdataActivity_.class);
				startActivity(versionIntent);
			}else{
				Toast.makeText(context,getResources().getString(R.string.have_last_version), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.customr_callback:
			Intent callbackIntent = new Intent(this,CustomerCallBackActivity_.class);
			startActivity(callbackIntent);
			break;
		case R.id.customr_protocol:
			Intent customprotecelIntent = new Intent(this,CustomerProtecelActivity.class);
			startActivity(customprotecelIntent);
			break;
		case R.id.back_load:
		
			dialog();
			
			break;
		default:
			break;
		}
	}
	
	/*
	 * 退出按钮的dialog
	 */
	protected void dialog() {
		// The confirm action first clears third-party login data, then calls logout, which
		// contacts the server.
		FbLoginOutDialog dialog = new FbLoginOutDialog(SelfSettingActivity.this, R.string.confirm_logout,new OnConfirmListener(){

			@Override
			public void confirm() {
				ClearThirdInfo.clearThirdDate();
				SelfSettingActivity.this.logout();
			}});
		dialog.show();
	}
	
	
	

	/**
	 * 设置Bitmap转换成byte[]；
	 */
	public byte[] bitmap2Bytes(Bitmap bm){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the bytes produced.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	/*
	 * 退出重新登陆
	 */
	public void logout(){
		PcamApplication.getHttpQueues().cancelAll(TAG_LOG_OUT);
		Map<String, String> userInfoMap = new HashMap<String, String>();
		// The logout body is an empty JSON object.
		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				Request.Method.POST, 
				webAddress.logoutUri, 
				new JSONObject(userInfoMap),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonobj) {
						if(jsonobj.optInt("retCode")==1){
							// On success all "user_info" preferences are cleared before the login
							// screen is opened, so the next screen starts without the cached
							// account.
							editor.clear();
							editor.commit();
							CloseActivityClass.exitClient(getApplicationContext());
							Intent reloadIntent = new Intent(SelfSettingActivity.this,LoginAndRegisterActivity_.class);
							startActivity(reloadIntent);
							// HomeActivity.instance may be null when the home screen is not alive,
							// so it is finished only if present.
							if(HomeActivity.instance!=null){
								HomeActivity.instance.onFinish();
							}
							// Resets app-wide state held on PcamApplication, so a later sign-in
							// starts with no bookmark flag and an empty upload list.
							PcamApplication.setBookMark = false;
							PcamApplication.uploadVideoList.clear();
							Toast.makeText(context, getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
						}else{
							
							Toast.makeText(context, getString(R.string.logout_fail), Toast.LENGTH_SHORT).show();
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						HttpResultExceptionCatch httpResultExceptionCatch=new HttpResultExceptionCatch(context);
						httpResultExceptionCatch.catchExceptionFromHttpResult(error.toString());
					}
				});
		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		newMissRequest.setTag(TAG_LOG_OUT);
		PcamApplication.getHttpQueues().add(newMissRequest);
	}
	
	
	
	
    /*
     * 
     * 上传头像
     */
    @Background
    public void uploadUserIcon(){
    	// The name is built from the current time in milliseconds, e.g. "PAL1500000000000.png",
    	// and is set even when no bitmap is present.
    	headFileName = "PAL" + System.currentTimeMillis() + ".png";
    	// Does nothing without a picked bitmap; modHeadbitmap is set in onActivityResult just
    	// before this is called.
    	if(modHeadbitmap != null){
    		PcamApplication.getHttpQueues().cancelAll(TAG_USER_ICON);
    		byte[] headBitmapByte = bitmap2Bytes(modHeadbitmap);
    		// The PNG bytes are sent as Base64 text in the "file" field, and the other upload
    		// fields are sent as empty strings.
    		String bitmapStr = Base64.encodeToString(headBitmapByte, Base64.DEFAULT);
    		
    		Map<String, String> params = new HashMap<String, String>();
    		
    		params.put("startTime", "");
    		params.put("fileType", "");
    		params.put("address", "");
    		params.put("location", "");
    		params.put("phoneNumber", "");
    		params.put("file", bitmapStr);
    		params.put("length", "");
    		params.put("fileName", headFileName);
    		params.put("groupId", "");

    		JsonObjectRequest newMissRequest = new JsonObjectRequest(
    				Request.Method.POST, 
    				webAddress.mv_uploadfile, 
    				new JSONObject(params),
    				new Response.Listener<JSONObject>() {
    					@Override
    					public void onResponse(JSONObject jsonobj) {
							if (jsonobj.optString("msg").equals("Hello World")) {
								TokenTimeoutFix.tokenTimeoutFix(SelfSettingActivity.this);
							}else if (jsonobj.optString("icons").length() >= 4) {
		    					String icons = jsonobj.optString("icons");
	    						String iconUrl = icons.substring(2,icons.length() - 2).replaceAll("\\\\", "");
								editor.putString("icon",iconUrl);
								editor.commit();
							}
    					}
    				}, 
    				new Response.ErrorListener() {
    					@Override
    					public void onErrorResponse(VolleyError error) {
    						HttpResultExceptionCatch httpResultExceptionCatch=new HttpResultExceptionCatch(context);
    						httpResultExceptionCatch.catchExceptionFromHttpResult(error.toString());
    					}
    				});
    		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			newMissRequest.setTag(TAG_USER_ICON);
    		PcamApplication.getHttpQueues().add(newMissRequest);
    	}
    }
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 3:
			if(data!=null){
				modHeadbitmap=data.getParcelableExtra("bitmap");
				// The picked bitmap is replaced by the output of ImageCompressUtil.compressBySize
				// with 100 and 100, and that result is both shown and uploaded.
				modHeadbitmap = ImageCompressUtil.compressBySize(modHeadbitmap, 100, 100);
				head_icon.setImageBitmap(modHeadbitmap);
				uploadUserIcon();
			}
			break;
		default:
			break;
		}
		// Every result, not only request code 3, is also forwarded to LoginManager.
		LoginManager.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Push and analytics resume calls here are paired with the pause calls in onPause under
		// the same "SettingPage" name.
		JPushInterface.onResume(this);  
		MobclickAgent.onPageStart("SettingPage");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("SettingPage");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling every tag when the screen stops means Volley delivers none of their responses
		// afterwards, so no callback updates views or preferences after this point.
		PcamApplication.getHttpQueues().cancelAll(TAG_USER_ICON);
		PcamApplication.getHttpQueues().cancelAll(TAG_LOG_OUT);
		PcamApplication.getHttpQueues().cancelAll(TAG_USER_NAME);
		PcamApplication.getHttpQueues().cancelAll(TAG_VERSION);
	}
	
	 /**
	  * Downloads the avatar from the URL passed to execute and shows it in head_icon.
	  */
	 public class MyAsynaTask extends AsyncTask<String, Integer, Bitmap>{
		 
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = null;
				try {
					URL url = new URL(params[0]);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream inputStream = connection.getInputStream();
					// Any failure in opening, reading or decoding is swallowed and leaves bitmap
					// null.
					bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				} catch (Exception e) {
				}
				return bitmap;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				// A null result from a failed download is passed straight to the view.
				head_icon.setImageBitmap(result);
				super.onPostExecute(result);
			}
			
			
			
	 }
	 
	 /**
	  * Logout confirmation dialog whose confirm button is wired through LoginManager rather than a
	  * plain click listener.
	  */
	 private class FbLoginOutDialog extends Dialog {

			private Context mContext;
			private int mNoticeTextId;
			private OnConfirmListener listener;

			public FbLoginOutDialog(Context context, int noticeId,OnConfirmListener listener) {
				super(context, R.style.dialog);
				mContext = context;
				mNoticeTextId = noticeId;
				this.listener=listener;
			}

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.edit_dialog_layout);
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.dialog_layout);
				// Tapping the outer layout closes the dialog without logging out.
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				TextView notice = (TextView) findViewById(R.id.dialog_notice_text);
				notice.setText(mNoticeTextId);
				Button confirm=(Button) findViewById(R.id.confirm_button);
		
				// LoginManager is set up with this activity before the confirm button is handed to
				// it.
				LoginManager.init(SelfSettingActivity.this);
				LoginManager.setFaceBookLogOutParams(SelfSettingActivity.this,confirm,new LogOutStateListener(){

					@Override
					public void OnLogOutListener(boolean isSuccess, String logOutType) {
						// The confirm action runs whatever isSuccess or logOutType is reported,
						// then the dialog is closed.
						listener.confirm();
						dismiss();
					}}
				);
			}

		}
	 
}
