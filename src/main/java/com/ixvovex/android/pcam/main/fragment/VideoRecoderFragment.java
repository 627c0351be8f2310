/*
 * Records a video while the shoot button is held down, drives a circular progress bar from a 50 ms
 * handler tick, and on release either ends the recording and opens the playback and upload screen
 * or throws away a clip that is too short. The touch listener and the handler share runcount,
 * isRecording and isclcik: ACTION_DOWN starts the tick chain, and either ACTION_UP or reaching the
 * bar's maximum stops it and resets the counter. The chosen label comes back through
 * onActivityResult into static fields and is drawn again in onResume. The accelerometer is
 * registered in onResume and removed in onPause, and EventBus events refresh the upload-failure
 * marker.
 */
package com.ixvovex.android.pcam.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ypy.eventbus.EventBus;
import com.ixvovex.android.pcam.DisplayAndUploadActivity_;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.TitleMarkBookActivity_;
import com.ixvovex.android.pcam.UploadVideoActivity_;
import com.ixvovex.android.pcam.main.activity.HomeActivity;
import com.ixvovex.android.pcam.main.info.HomePageInfo;
import com.ixvovex.android.pcam.main.utils.PlayVideoListener;
import com.ixvovex.android.pcam.tool.InitImageLoader;
import com.ixvovex.android.pcam.tool.WebAddress;
import com.ixvovex.android.pcam.widget.CircleProgressBarView;
import com.ixvovex.android.pcam.widget.VideoRecorderView;

import org.androidannotations.annotations.EFragment;

@EFragment
public class VideoRecoderFragment extends Fragment implements View.OnClickListener, SensorEventListener {
	/**
	 * Inflated once and reused across view recreations; onCreateView detaches it from any old
	 * parent before returning it.
	 */
	private View rootView;// 缓存Fragment view
	/**
	 * 摄像部分控件
	 */
	VideoRecorderView video_recorder;// 自定义的视频录制控件
	RelativeLayout text_click_layout;// 输入标签的标题RelativeLayout
	TextView title_text;// 根据内容显示的标题
	ImageView falsh_light, camera_location;// 闪光灯 摄像头前后摄像头切换标识
	RelativeLayout title_layout;
	/**
	 * Set in onCreate so other classes can reach the live fragment.
	 */
	public static VideoRecoderFragment instance = null;

	/**
	 * Static label name and id shared by every instance, seeded from WebAddress and replaced in
	 * onActivityResult; the intents sent after recording read them.
	 */
	public static String thisTitleName = WebAddress.WCTTitleName;
	public static int thisTitleId = WebAddress.WCTTitleID;

	Animation animation, animationdismiss;
	Context context;
	String left_sign, right_sign;// 标题左右标志
	InitImageLoader initImageLoader;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	boolean isRecording;// 正在摄像

	private final String TAG_LOCATION = "tag_location";
	private final int COUNT_ADD = 1;
	private final int SET_RECORD_STATU = 2;
	private CircleProgressBarView circleProgressBarView;// 自定义的进度表
	private ImageView videoController;// 摄像按钮
	Toast toast;
	Toast mtoast;
	/**
	 * Counts 50 ms ticks: the bar maximum is recordMaxTime*1000/50, so a 10 s limit gives 200
	 * ticks.
	 */
	int runcount = 0;
	/**
	 * Stops a second tick chain from starting during one press; cleared on release and when the
	 * time limit is hit.
	 */
	boolean isclcik = false;
	private Sensor mSensor;
	private SensorManager mSensorManager;
	ImageView upload_fail;
	Animation mBigAnimation = null;// 按钮动画

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNT_ADD:
				// Progress is set before the increment, so the chain runs until runcount passes
				// the maximum. With max 200, the tick that sees 200 raises it to 201, and the next
				// tick ends the recording.
				circleProgressBarView.setProgress(runcount);
				if (runcount <= circleProgressBarView.getMax()) {
					// 每50毫秒进度加一
					runcount++;
					handler.sendEmptyMessageDelayed(COUNT_ADD, 50);
				} else {
					// !-- 达到录制设定的时间，结束录制-->
					videoController.setEnabled(false);
					// Lets the parent intercept touches again, undoing the block set on
					// ACTION_DOWN.
					rootView.getParent().requestDisallowInterceptTouchEvent(false);
					mBigAnimation.cancel();
					circleProgressBarView.setVisibility(View.INVISIBLE);
					isclcik = false;
					// Unlike the release path, this intent takes the title from the static
					// thisTitleName, not from the displayed text.
					video_recorder.endRecord(new PlayVideoListener() {
						// 视频播放监听接口
						@Override
						public void callBackToPlayVideo(String videoPath, String startTime, String fileName) {
							// 跳到播放视频页面
							Intent intent = new Intent(getActivity(), DisplayAndUploadActivity_.class);
							intent.putExtra("videopath", videoPath);
							intent.putExtra("startTime", startTime);
							intent.putExtra("fileName", fileName);
							intent.putExtra("titleName", thisTitleName);
							intent.putExtra("titleNameId", VideoRecoderFragment.thisTitleId);
							startActivity(intent);

						}
					});
					falsh_light.setBackgroundResource(R.drawable.shoot_btn_flash);
					falsh_light.setEnabled(true);
					// Stops any tick still queued.
					handler.removeMessages(COUNT_ADD);
					runcount = 0;
					isRecording = false;
				}
				break;
			// Posted 1500 ms after a too-short clip is cancelled, so the "too short" toast is
			// hidden and isRecording cleared only after that delay.
			case SET_RECORD_STATU:
				isRecording = false;
				toast.cancel();
				break;
			}
		};

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_anim);
		animationdismiss = AnimationUtils.loadAnimation(getActivity(), R.anim.animationdismiss);
		context = getActivity().getApplicationContext();
		left_sign = getActivity().getResources().getString(R.string.left_sign_string);
		right_sign = getActivity().getResources().getString(R.string.right_sign_string);
		initImageLoader = new InitImageLoader();
		sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// The check keeps a recreated fragment from registering twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so the cached view is removed from its previous
		// container before being handed back.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.videorecoder_fragment, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The toast and the widgets must exist before the listeners that use them are attached.
		initToast();
		initWidget();
		initOnClickListener();
	}

	// 重新启用闪光灯按钮
	public void flashLightClick() {
		if (falsh_light != null) {
			falsh_light.setEnabled(true);
		}
	}

	// 初始化控件
	public void initWidget() {
		title_layout = (RelativeLayout) getView().findViewById(R.id.title_layout);
		title_text = (TextView) getView().findViewById(R.id.title_text);
		video_recorder = (VideoRecorderView) getView().findViewById(R.id.video_recorder);
		falsh_light = (ImageView) getView().findViewById(R.id.falsh_light);
		videoController = (ImageView) getView().findViewById(R.id.videoController);
		camera_location = (ImageView) getView().findViewById(R.id.camera_location);
		text_click_layout = (RelativeLayout) getView().findViewById(R.id.text_click_layout);
		circleProgressBarView = (CircleProgressBarView) getView().findViewById(R.id.circleProgressBarView);
		mBigAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.record_image_anim);// 动画加载

		upload_fail = (ImageView) getView().findViewById(R.id.upload_fail);

		// 设置按钮不回到以前状态
		mBigAnimation.setFillAfter(true);

		title_layout.bringToFront();
		falsh_light.bringToFront();
		videoController.bringToFront();

	}

	// 录制时间过短的提示
	private void initToast() {
		// One centred toast instance is reused for every too-short recording.
		toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.video_too_short), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);

	}

	// 设置监听事件
	public void initOnClickListener() {
		text_click_layout.setOnClickListener(this);
		camera_location.setOnClickListener(this);
		falsh_light.setOnClickListener(this);
		videoOnTouchEvent();
	}

	@SuppressWarnings("deprecation")
	public void videoOnTouchEvent() {
		videoController.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					upload_fail.setVisibility(View.GONE);
					if (!isRecording) {
						isRecording = true;
					}

					// Another app's session, or a label whose id WebAddress.isSpecialID accepts,
					// gets the application's default length; any other label is limited to 10
					// seconds.
					if (!PcamApplication.isOtherApp) {
						if (WebAddress.isSpecialID(thisTitleId)) {
							VideoRecorderView.recordMaxTime = PcamApplication.defaultVideoLenght;
						} else {
							VideoRecorderView.recordMaxTime = 10;
						}
					} else {
						VideoRecorderView.recordMaxTime = PcamApplication.defaultVideoLenght;
					}

					circleProgressBarView.setMax(VideoRecorderView.recordMaxTime * 1000 / 50);
					// Stops the parent from taking over the gesture while the button is held, so
					// the ACTION_UP still arrives here.
					rootView.getParent().requestDisallowInterceptTouchEvent(true);
					text_click_layout.setVisibility(View.GONE);
					falsh_light.setVisibility(View.GONE);
					camera_location.setVisibility(View.GONE);
					video_recorder.startRecord();
					if (!isclcik) {
						circleProgressBarView.setVisibility(View.VISIBLE);
						circleProgressBarView.setProgress(0);
						// The first tick comes 500 ms after the press, and later ticks come every
						// 50 ms.
						handler.sendEmptyMessageDelayed(COUNT_ADD, 500);
						isclcik = true;
					}
					videoController.startAnimation(mBigAnimation);
					mBigAnimation.startNow();
					// !-- 隐藏下面的摄像按钮 -->
					videoController.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_UP:
					disPlayFail();
					rootView.getParent().requestDisallowInterceptTouchEvent(false);
					mBigAnimation.cancel();
					circleProgressBarView.setVisibility(View.INVISIBLE);
					isclcik = false;
					// More than 20 ticks means the 21st tick has run, at 500 + 20*50 = 1500 ms
					// after the press, so shorter holds are discarded.
					if (runcount > 20) {
						video_recorder.endRecord(new PlayVideoListener() {
							// 视频播放监听接口
							@Override
							public void callBackToPlayVideo(String videoPath, String startTime, String fileName) {
								// 跳到播放视频页面
								Intent intent = new Intent(getActivity(), DisplayAndUploadActivity_.class);
								intent.putExtra("videopath", videoPath);
								intent.putExtra("startTime", startTime);
								intent.putExtra("fileName", fileName);
								// 把选中标签的文字传过去
								if (!getResources().getString(R.string.input_label).equals(title_text.getText().toString())) {
									// Html.fromHtml leaves only visible text, so two characters
									// are cut from each end; a 10-character text yields characters
									// 2 through 7.
									intent.putExtra("titleName", title_text.getText().subSequence(2, title_text.getText().length() - 2).toString());
								} else {
									intent.putExtra("titleName", "");
								}
								intent.putExtra("titleNameId",
										VideoRecoderFragment.thisTitleId);
								startActivity(intent);

							}
						});
						falsh_light.setBackgroundResource(R.drawable.shoot_btn_flash);
					} else {
						// Too short: restore the hidden controls, turn the flash flag off, show
						// the toast and drop the recording.
						text_click_layout.setVisibility(View.VISIBLE);
						falsh_light.setVisibility(View.VISIBLE);
						camera_location.setVisibility(View.VISIBLE);
						videoController.setVisibility(View.VISIBLE);
						VideoRecorderView.isFlashOn = false;
						toast.show();
						video_recorder.cancelRecord(true);// 放弃摄像

						handler.sendEmptyMessageDelayed(SET_RECORD_STATU, 1500);
					}

					falsh_light.setEnabled(true);

					// Runs on both branches so no queued tick keeps moving the bar after release.
					handler.removeMessages(COUNT_ADD);
					runcount = 0;
					isRecording = false;

					break;

				}
				// Consuming every event is what keeps the later ACTION_UP coming to this listener.
				return true;
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		// 取消传感器监听
		mSensorManager.unregisterListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.text_click_layout:
			intent = new Intent(getActivity().getApplicationContext(), TitleMarkBookActivity_.class);
			// The request code is not checked on return; onActivityResult only tests the result
			// code.
			startActivityForResult(intent, 1);
			break;
		case R.id.upload_fail:
			Intent mIntent = new Intent(getActivity().getApplicationContext(), UploadVideoActivity_.class);
			startActivity(mIntent);
			break;
		case R.id.falsh_light:
			// The icon is chosen from isFlashOn after the call, so it follows whatever state
			// openflashlight leaves.
			video_recorder.openflashlight();
			if (VideoRecorderView.isFlashOn) {
				falsh_light.setBackgroundResource(R.drawable.shoot_btn_flash_pre);
			} else {
				falsh_light.setBackgroundResource(R.drawable.shoot_btn_flash);
			}
			break;
		case R.id.camera_location:
			// Moving to the front camera disables the flash button and clears the flash flag;
			// moving back re-enables the button.
			if (!VideoRecorderView.isFrontCamera) {
				video_recorder.switchCamera(true);
				falsh_light.setBackgroundResource(R.drawable.shoot_btn_flash);
				falsh_light.setEnabled(false);
				VideoRecorderView.isFlashOn = false;
			} else {
				video_recorder.switchCamera(false);
				falsh_light.setEnabled(true);
			}
			break;
		}
	}

	// 有上传失败的视频时显示失败提示
	public void disPlayFail() {
		boolean hasFail = false;
		// An item with uploadSate 3 is treated as failed, and the first one found ends the scan.
		for (int i = 0; i < PcamApplication.uploadVideoList.size(); i++) {
			if (PcamApplication.uploadVideoList.get(i).uploadSate == 3) {
				hasFail = true;
				break;
			}
		}
		if (hasFail) {
			upload_fail.setVisibility(View.VISIBLE);
		} else {
			upload_fail.setVisibility(View.GONE);
		}

		// The listener is set again on each call so the marker opens the upload screen when
		// tapped.
		upload_fail.setOnClickListener(this);
	}

	public void setTitle() {
		title_text.setText(getResources().getString(R.string.input_label));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 接返回的选中标签的数据，并赋值给title_text
		if (resultCode == 0 && data != null) {
			thisTitleName = data.getStringExtra("titleName");
			thisTitleId = data.getIntExtra("titleNameId", 0);
			if ("".equals(thisTitleName) || thisTitleName == null) {
				title_text.setText(getResources().getString(R.string.input_label));
			} else {
				// The left and right signs are drawn bold in a yellow colour around the plain
				// label name.
				title_text.setText(Html.fromHtml("<font color='#FCD64F'><b>" + left_sign + "</font></b>" + thisTitleName + "<font color='#FCD64F'><b>"
						+ right_sign + "</font></b>"));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 当现在进来时，清空上一个界面的点击状态，如果不清空，会出现后面不能点击的状态
		videoController.setEnabled(true);
		videoController.setVisibility(View.VISIBLE);

		// 显示写进来的标签
		text_click_layout.setVisibility(View.VISIBLE);
		camera_location.setVisibility(View.VISIBLE);
		falsh_light.setVisibility(View.VISIBLE);

		// As in onActivityResult, an empty or null name shows the placeholder label.
		if ("".equals(thisTitleName) || thisTitleName == null) {
			setTitle();
		} else {
			title_text.setText(Html.fromHtml("<font color='#FCD64F'><b>" + left_sign + "</font></b>" + thisTitleName + "<font color='#FCD64F'><b>" + right_sign
					+ "</font></b>"));
		}
		disPlayFail();
		// The sensor service and accelerometer are looked up once; later resumes only register the
		// listener again.
		if (mSensorManager == null) {
			mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == null) {
			return;
		}
		// Tilt warnings are only shown while the home pager is on page 1.
		if (HomeActivity.instance.getViewPageNumber() != 1) {
			return;
		}
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			// Readings are cut to whole numbers. An x value of 9 or more in either direction means
			// gravity lies mostly along the device's x axis, so the phone is on its side.
			int x = (int) event.values[SensorManager.DATA_X];
			int y = (int) event.values[SensorManager.DATA_Y];
			int z = (int) event.values[SensorManager.DATA_Z];
			if (x < 9 && x > -9) {
				// Clearing the toast once the phone is upright lets the next sideways tilt show it
				// again. While tilted, the non-null toast stops a new one from being made on every
				// reading.
				if (mtoast != null) {
					mtoast.cancel();
					mtoast = null;
				}

			} else if (x >= 9) {
				if (mtoast == null) {
					mtoast = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_vertical_record), Toast.LENGTH_SHORT);
					mtoast.setGravity(Gravity.CENTER, 0, 0);
					mtoast.show();
				}
			} else if (x <= -9) {
				if (mtoast == null) {
					mtoast = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_vertical_record), Toast.LENGTH_SHORT);
					mtoast.setGravity(Gravity.CENTER, 0, 0);
					mtoast.show();
				}
			}
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued HTTP requests tagged TAG_LOCATION and resets the flash icon to its off
		// image.
		PcamApplication.getHttpQueues().cancelAll(TAG_LOCATION);
		if (falsh_light != null) {
			falsh_light.setBackgroundResource(R.drawable.shoot_btn_flash);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the guarded registration in onCreate.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * EventBus delivers HomePageInfo posts here on the main thread, so the failure marker can be
	 * updated directly.
	 */
	public void onEventMainThread(HomePageInfo homePageInfo) {
		disPlayFail();
	}

}
