/*
 * Lets a user who has just signed in set a nickname and head picture, posts them to the server,
 * then moves on to the next screen. The isPhoneLogin extra chooses the path: phone logins must
 * type a name, while other logins may keep the stored nickname, shown as the hint, and the stored
 * icon, which is loaded into headCropIcon. Lifting a finger on the done view checks the name,
 * fills userInfoMap from the user_info preferences and calls an upload method. That method first
 * queues uploadHeadIcon and then the editprofile request. On success the nickname is committed,
 * this activity finishes and the recommendation or home screen starts.
 */
package com.ixvovex.android.pcam.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.ixvovex.android.pcam.BaseActivity;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.SelectHeadActivity;
import com.ixvovex.android.pcam.homepage.service.EventRecommendActivity_;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.tool.BitmapManager;
import com.ixvovex.android.pcam.tool.CircleImageView;
import com.ixvovex.android.pcam.tool.ImageCompressUtil;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserHeadAndNameActivity extends BaseActivity implements View.OnClickListener {
	// 当前手机号登陆接口
	private final String TAG_PHONE_ACCOUNT = "tag_phone_account";
	// 上传头像接口的tag标记
	private final String TAG_HEAD_ICON = "tag_head_icon";
	/**
	 * Tag of the non-phone editprofile request, cancelled before each new one and in onStop.
	 */
	private final String TAG_WECHAT_ACCOUNT = "tag_wechat_account";
	
	String parleySession = "?parley_session_id=";

	// 上下文
	Context context;

	/**
	 * Used by the done view's touch handler to swap text colors.
	 */
	Resources resources;

	// UI组件
	TextView set_customer_name_layout_image;
	EditText name_edit;
	public CircleImageView login_head;
	ImageView back_image;
	/**
	 * Supplies the editprofile and mv_uploadfile endpoints used by the upload methods.
	 */
	WebAddress webAddress;

	// 内存管理者
	BitmapManager bitmapManager;

	// 传给服务器的数据，的容器
	Map<String, String> userInfoMap = new HashMap<String, String>();

	// 从sp中得到的数据
	SharedPreferences sharedPreferences;
	/**
	 * Single editor shared by both success callbacks; each write is followed by commit, so the
	 * value is on disk before the next screen starts.
	 */
	SharedPreferences.Editor editor;

	// 是否是手机账号登陆的
	boolean isPhoneLogin;

	// 选择头像，用户所裁切的头像
	Bitmap headCropIcon;

	// 微信登录后的头像，和昵称，存储到成员变量中
	String headFileName;
	/**
	 * Shared state: onResume loads the stored name, a submit overwrites it from the input box or
	 * hint, and a successful profile reply stores it back.
	 */
	String nickname;

	// 用户在输入框中，是否修改过用户名
	boolean hasInputName = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this.getApplicationContext();
		resources = getResources();

		setContentView(R.layout.user_name_head_modify);

		// Defaults to false, so an intent without the extra takes the non-phone path, with hint
		// and stored icon.
		isPhoneLogin = getIntent().getBooleanExtra("isPhoneLogin", false);

		// 始终显示输入法
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// webService
		webAddress = new WebAddress(this);

		// sp初始化
		sharedPreferences = getSharedPreferences("user_info",
				MODE_PRIVATE);
		editor = sharedPreferences.edit();

		// Views must be looked up here, because onStart and onResume use name_edit and login_head.
		initLayout();

	}

	public void initLayout() {
		set_customer_name_layout_image = (TextView) findViewById(R.id.set_customer_name_layout_image);
		name_edit = (EditText) findViewById(R.id.name_edit);

		// 输入框，输入名字长度的校验，因为1个汉字相当于2个数字，所有，所有输入法时，
		// 如果要校验长度最好在输入的时候进行，而不是输入完毕后提交服务器的时候
		name_edit.setFilters(new InputFilter[] { inputFilter });

		login_head = (CircleImageView) findViewById(R.id.login_head);
		back_image = (ImageView) findViewById(R.id.back_image);
	}

	/**
	 * onStart runs before every onResume, so bitmapManager already exists when onResume calls
	 * displayWeChatHead.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initOnCicklistener();

		// 实例化内存管理者，用于将Bitmap转换Byte，和转换圆
		bitmapManager = new BitmapManager();
	}

	public void initOnCicklistener() {
		ontouch_set_customer_name_layout_image();
		login_head.setOnClickListener(this);
		back_image.setOnClickListener(this);
	}

	/**
	 * 限制用户名长度（按GB18030字节数计算，最多20），并记录用户是否输入过用户名
	 */
	InputFilter inputFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Set on every filter call, before any check, so even rejected input or a deletion
			// counts as having typed a name.
			hasInputName = true;
			try {
				// 在这个位置输入 有 的长度
				int dstLength = dest.toString().getBytes("GB18030").length;

				// 将要添加的长度
				int srcLength = source.toString().getBytes("GB18030").length;

				// dstLength counts the whole existing text, including any range being replaced.
				// When source is empty and a range is being removed, the whole range is removed.
				if (dstLength + srcLength > 20) {
					// The whole insertion is rejected, not cut to fit. Example: "abc" is 3 bytes;
					// pasting nine Chinese characters adds 18, and 3 + 18 = 21 > 20, so nothing is
					// inserted.
					source = "";
				} else if (source.length() < 1 && dend - dstart >= 1) {
					source = "";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If GB18030 is unavailable, every insertion is rejected.
				source = "";
			}
			return source;
		}
	};

	// 设置完成，按钮的点击事件
	public void ontouch_set_customer_name_layout_image() {
		/**
		 * 完成事件的校验
		 * **/
		set_customer_name_layout_image
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// There is no ACTION_DOWN branch, so the pressed look appears only once
						// the finger moves.
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							set_customer_name_layout_image
									.setTextColor(resources
											.getColor(R.color.title_white_color));
							set_customer_name_layout_image
									.setBackgroundResource(R.drawable.login_btn_pre);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {

							// Any ACTION_UP restores the normal look and triggers a submit.
							set_customer_name_layout_image
									.setTextColor(resources
											.getColor(R.color.string_effect_color));
							set_customer_name_layout_image
									.setBackgroundResource(R.drawable.login_btn);

							// ==============================================================================================
							if (isPhoneLogin) {
								/*****
								 * 这个是手机账号登陆，获取输入框中的用户名
								 * ，如果用户没有输入，则提示用户输入
								 ****/
								nickname = name_edit.getText().toString()
										.trim();

								// Keyboard is hidden before each toast here and in the other error
								// branches.
								if (nickname.equals("")) {
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);

									Toast.makeText(
											getApplication(),
											getResources().getString(
													R.string.please_input_nickname),
											Toast.LENGTH_SHORT).show();
								} else {
									// Allows one or more ASCII letters, digits, underscores or CJK
									// ideographs from U+4E00 to U+9FA5. Example: "cam_01" passes;
									// "cam 01" fails, since the trim removes only outer spaces.
									if (nickname
											.matches("^[a-zA-Z0-9\u4E00-\u9FA5_]+$")) {

										// Preference values missing from user_info are sent as
										// empty strings. The map is a field, so each attempt
										// overwrites the same five keys.
										userInfoMap.put("gender", sharedPreferences
												.getString("gender", ""));
										userInfoMap.put("city", sharedPreferences
												.getString("city", ""));
										userInfoMap
												.put("birthday",
														sharedPreferences.getString(
														"birthday", ""));
										userInfoMap.put("jpushId", sharedPreferences
												.getString("jpushId", ""));
										userInfoMap.put("nickname", nickname);

										uploadPhoneAccount();
									} else {
										InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												getCurrentFocus().getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);
										Toast.makeText(
												context,
												getResources()
														.getString(
																R.string.input_type_error),
												Toast.LENGTH_SHORT).show();
									}
								}
							} else if (hasInputName) {

								// 从输入框中提取用户名，然后进行校验，如果不符合规则，则提示，否则，提交服务器
								nickname = name_edit.getText().toString()
										.trim();

								// Reached when the user typed and then cleared the box. The hint
								// holds the stored nickname when onResume set it.
								if ("".equals(nickname)) {
									nickname = name_edit.getHint().toString().trim();

									if (nickname
											.matches("^[a-zA-Z0-9\u4E00-\u9FA5_]+$")) {

										userInfoMap.put("gender", sharedPreferences.getString("gender", ""));
										userInfoMap.put("city", sharedPreferences.getString("city", ""));
										userInfoMap.put("birthday", sharedPreferences.getString("birthday", ""));
										userInfoMap.put("jpushId", sharedPreferences.getString("jpushId", ""));
										userInfoMap.put("nickname", nickname);

										uploadWeChatAccount();
									} else {
										InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												getCurrentFocus()
														.getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);
										Toast.makeText(
												getApplication(),
												getResources()
														.getString(
																R.string.input_type_error),
												Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									if (nickname
											.matches("^[a-zA-Z0-9\u4E00-\u9FA5_]+$")) {
										userInfoMap.put("gender",sharedPreferences
														.getString("gender", ""));
										userInfoMap.put("city", sharedPreferences
												.getString("city", ""));
										userInfoMap
										.put("birthday",
												sharedPreferences.getString(
										"birthday", ""));
										userInfoMap.put("jpushId",
												sharedPreferences.getString(
										"jpushId", ""));
										userInfoMap.put("nickname", nickname);

										uploadWeChatAccount();
									} else {
										InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												getCurrentFocus().getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);
										Toast.makeText(
												getApplication(),
												getResources()
														.getString(
																R.string.input_type_error),
												Toast.LENGTH_SHORT).show();
									}
								}
							}
							/***
							 * 用户没有修改过用户名，直接使用已有的昵称提交服务器
							 ***/
							else {

								// 如果不符合要求，则提示用户
								if (nickname
										.matches("^[a-zA-Z0-9\u4E00-\u9FA5_]+$")) {
									// nickname still holds what onResume read from preferences, so
									// a missing stored name ("") fails the pattern and shows the
									// error.
									userInfoMap.put("gender", sharedPreferences
											.getString("gender", ""));
									userInfoMap.put("city", sharedPreferences
											.getString("city", ""));
									userInfoMap.put("birthday",
											sharedPreferences.getString(
													"birthday", ""));
									userInfoMap.put("jpushId",
											sharedPreferences.getString(
													"jpushId", ""));
									userInfoMap.put("nickname", nickname);

									uploadWeChatAccount();
								} else {
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
									Toast.makeText(
											getApplication(),
											getResources()
													.getString(
															R.string.input_type_error),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
						// The event is not consumed, so the view's own touch handling still runs.
						return false;
					}
				});
	}

	// ==============================提交到服务器=======================================

	// 手机账号，编辑信息的请求
	public void uploadPhoneAccount() {

		// 上传头像
		uploadHeadIcon();

		// Drops a still-queued earlier submit, so repeated taps leave at most one profile request
		// pending.
		PcamApplication.getHttpQueues().cancelAll(TAG_PHONE_ACCOUNT);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				Request.Method.POST, webAddress.editprofile, new JSONObject(
						userInfoMap), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonobj) {
						// The name is saved only after the server accepts the profile.
						editor.putString("nickname", nickname);
						editor.commit();
						finish();
						LoginAndRegisterActivity.onFinish();
						Intent in = null;
						// PcamApplication.hasAdv decides whether the event recommendation screen
						// or the home screen follows.
						if (PcamApplication.hasAdv) {
							in=new Intent(UserHeadAndNameActivity.this,EventRecommendActivity_.class);
						} else {
							in = new Intent(UserHeadAndNameActivity.this,HomeActivity_.class);
						}
						startActivity(in);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the activity stays open, so the user can tap done again.
						Toast.makeText(context, getString(R.string.web_error_notify), Toast.LENGTH_SHORT).show();
					}
				});
		newMissRequest.setTag(TAG_PHONE_ACCOUNT);
		PcamApplication.getHttpQueues().add(newMissRequest);
	}

	public void uploadHeadIcon() {
		// A new name is built on every call, from "PAL", the current time in milliseconds and
		// ".png", even when no picture is set.
		headFileName = "PAL" + System.currentTimeMillis()
				+ ".png";
		// Without a picture, nothing is uploaded, but the caller still sends the profile request.
		// The two requests are only queued in order; neither waits for the other.
		if (headCropIcon != null) {
			// 停止之前的请求
			PcamApplication.getHttpQueues().cancelAll(TAG_HEAD_ICON);

			byte[] headBitmapByte = bitmapManager.bitmap2Bytes(headCropIcon);
			// Base64.DEFAULT wraps the output with line breaks.
			String bitmapStr = Base64.encodeToString(headBitmapByte,
					Base64.DEFAULT);
			Map<String, String> params = new HashMap<String, String>();

			// The upload endpoint receives these fields as empty strings; only file and fileName
			// carry data.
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
					Request.Method.POST, webAddress.mv_uploadfile,
					new JSONObject(params),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonobj) {
							String icons = jsonobj.optString("icons");
							// optString gives "" for a missing key, and anything shorter than four
							// characters is ignored.
							if (icons.length() < 4) {
								return;
							}
							// Strips two characters from each end and removes every backslash.
							// Example: ["a\/b.png"] becomes a/b.png.
							String iconUrl = icons.substring(2, icons.length() - 2)
									.replaceAll("\\\\", "");
							editor.putString("icon", iconUrl);
							editor.commit();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
			// A maximum of -1 retries means DefaultRetryPolicy has no attempt left after the first
			// failure.
			newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
			newMissRequest.setTag(TAG_HEAD_ICON);
			PcamApplication.getHttpQueues().add(newMissRequest);
		}

	}

	public void uploadWeChatAccount() {
		
		uploadHeadIcon();
		// Same flow as uploadPhoneAccount, under its own tag.
		PcamApplication.getHttpQueues().cancelAll(TAG_WECHAT_ACCOUNT);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				Request.Method.POST, webAddress.editprofile, new JSONObject(
						userInfoMap), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonobj) {

						editor.putString("nickname", nickname);
						editor.commit();
						finish();
						LoginAndRegisterActivity.onFinish();

						Intent in;
						
						if (PcamApplication.hasAdv) {
							in=new Intent(UserHeadAndNameActivity.this,EventRecommendActivity_.class);
						} else {
							in = new Intent(UserHeadAndNameActivity.this, HomeActivity_.class);
						}
						startActivity(in);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, getString(R.string.web_error_notify), Toast.LENGTH_SHORT).show();
					}
				});
		newMissRequest.setTag(TAG_WECHAT_ACCOUNT);
		PcamApplication.getHttpQueues().add(newMissRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Page name paired with the onPageEnd call in onPause.
		MobclickAgent.onPageStart("CreateUsername");
		MobclickAgent.onResume(this);
		
		// Re-read on every resume, replacing any name left by an earlier submit.
		nickname = sharedPreferences.getString("nickname", "");
		// 如果不是手机号登陆过来的
		if (!isPhoneLogin) {
			// The literal string "null" is treated like an empty name and leaves the layout's
			// hint.
			if (!(nickname.equals("") || nickname.equals("null"))) {
				name_edit.setHint(nickname);
			}
			name_edit.setHintTextColor(Color.WHITE);
			// Loaded only while there is no picture, so a picked one is kept. A successful load
			// fills headCropIcon, so the stored icon is uploaded again on submit. An empty URL
			// fails with no visible effect.
			if (headCropIcon == null) {
				displayWeChatHead(sharedPreferences.getString("icon", ""));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("CreateUsername");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Profile requests still queued when the activity stops are cancelled; a head upload
		// started just before finish() is kept, so its reply still stores the icon.
		PcamApplication.getHttpQueues().cancelAll(TAG_PHONE_ACCOUNT);
		PcamApplication.getHttpQueues().cancelAll(TAG_WECHAT_ACCOUNT);
	}

	// ==============================功能性方法=====================================
	// 图片加载
	public void displayWeChatHead(String imageUrl) {
		// A maximum width and height of 0 make Volley decode at full size, in RGB_565.
		ImageRequest imageRequest = new ImageRequest(imageUrl,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						// The rounded bitmap replaces headCropIcon, so it is what uploadHeadIcon
						// sends.
						headCropIcon = bitmapManager.toRoundBitmap(response);
						login_head.setImageBitmap(headCropIcon);
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		// This request has no tag, so neither onStop nor the upload methods cancel it.
		PcamApplication.getHttpQueues().add(imageRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_head:
			Intent intent = new Intent(UserHeadAndNameActivity.this,
					SelectHeadActivity.class);
			// Request code 3 is matched in onActivityResult.
			startActivityForResult(intent, 3);
			break;
		case R.id.back_image:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 3:
			// Only a non-null intent is read, and the case is chosen by request code alone. This
			// runs before onResume, so headCropIcon is already set when onResume decides whether
			// to load the stored icon.
			if (intent != null) {
				headCropIcon = intent.getParcelableExtra("bitmap");

				// The compressed bitmap is what uploadHeadIcon later encodes and sends.
				headCropIcon = ImageCompressUtil.compressBySize(headCropIcon, 100, 100);
				login_head.setImageBitmap(headCropIcon);
			}
			break;
		default:
			break;
		}
	}
}
