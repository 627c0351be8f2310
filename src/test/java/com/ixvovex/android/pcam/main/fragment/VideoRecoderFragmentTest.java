/*
 * Tests the recording page of the home screen, from pressing the record button to the clip's
 * arrival on the server as a movie. setUp gives the device a back and a front camera and an
 * accelerometer, resets the app's static recorder state, and keeps the ActivityController so a
 * test can pause and resume home. hold() drives the record button with raw touch events and the
 * scheduler's clock, and returns the preview intent the recorder started, or null. submit()
 * continues the chain: it writes the clip bytes, submits from the preview, opens the queue screen
 * and starts the upload service by hand.
 */
package com.ixvovex.android.pcam.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.DisplayAndUploadActivity_;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.UploadVideoActivity_;
import com.ixvovex.android.pcam.main.activity.HomeActivity;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.services.FxService_;
import com.ixvovex.android.pcam.tool.WebAddress;
import com.ixvovex.android.pcam.widget.VideoRecorderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 17 (and the chain 19-21 it starts): record a clip on home page 1 until it is a movie on the server. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecoderFragmentTest {
	BackendServer.User user;
	Activity home;
	ActivityController<HomeActivity_> ctl;

	@Before
	public void setUp() {
		AppRun.startServer();
		user = AppRun.signIn("+8613800000017", "Rec");
		// The device: a back and a front camera, an accelerometer.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Camera 0 is the back camera and camera 1 the front one; flashAndCameraSwitch expects
		// exactly these ids.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Without an accelerometer the page gets no readings, and the tilt test would see no
		// toast.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// A fresh process: the app's static state as it starts.
		PcamApplication.uploadVideoList.clear();
		PcamApplication.defaultVideoLenght = 10;
		// The default tag comes from WebAddress; the preview extras later show it as the special
		// tag with id 477.
		VideoRecoderFragment.thisTitleName = WebAddress.WCTTitleName;
		VideoRecoderFragment.thisTitleId = WebAddress.WCTTitleID;
		VideoRecorderView.isFrontCamera = false;
		// setup() takes home through create, start and resume; ctl is kept for the pause and
		// resume in the label test.
		home = (ctl = Robolectric.buildActivity(HomeActivity_.class).setup()).get();
	}

	/** Press the record button, keep it down for the time given, release; the screen the recorder opened, if any. */
	private Intent hold(long millis) {
		View button = home.findViewById(R.id.videoController);
		// obtain(downTime, eventTime, action, x, y, metaState): the press lands at clock time 0.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The scheduler's clock moves by the hold time while the button is down, which is how the
		// recorder measures length.
		AppRun.advance(millis);
		button.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 0, 0, 0));
		// null when release started nothing, e.g. a press too short to keep.
		return shadowOf(home).getNextStartedActivity();
	}

	/** The device writes the clip; the preview submits it; the queue screen starts the upload service, run as the system would. */
	private Activity submit(Intent preview, byte[] video) throws Exception {
		Files.write(new File(preview.getStringExtra("videopath")).toPath(), video);
		Activity display = AppRun.launch(preview);
		display.findViewById(R.id.display_submit).performClick();
		// The queue screen is opened from the intent the preview started, so it gets the same
		// extras.
		Activity queue = AppRun.launch(shadowOf(display).getNextStartedActivity());
		assertTrue(AppRun.texts(queue).toString(), AppRun.texts(queue).contains("# 愿望成真 # waiting"));
		// The service start is not run automatically; startedService waits up to 5 s for the
		// intent, and the service is then created and given start id 1.
		Robolectric.buildService(FxService_.class, AppRun.startedService(FxService_.class, 5000)).create().startCommand(0, 1);
		return queue;
	}

	@Test
	public void clipRecordedOnThePageEndsAsAMovieOnTheServer() throws Exception {
		Intent preview = hold(2000);
		assertEquals(DisplayAndUploadActivity_.class.getName(), preview.getComponent().getClassName());
		File clip = new File(preview.getStringExtra("videopath"));
		assertEquals(clip.getName(), preview.getStringExtra("fileName"));
		assertEquals("愿望成真", preview.getStringExtra("titleName"));
		assertEquals(477, preview.getIntExtra("titleNameId", 0));
		// The bytes include negative values, so the check below shows the upload keeps raw binary
		// intact.
		byte[] video = { 0, 0, 0, 24, 'f', 't', 'y', 'p', -1, -128, 127 };
		Activity queue = submit(preview, video);
		// uploadSate 2 marks a finished entry; the failure test expects 3.
		assertTrue(AppRun.waitFor(() -> PcamApplication.uploadVideoList.get(0).uploadSate == 2, 20000));
		BackendServer.Movie movie = BackendServer.movies.values().iterator().next();
		assertEquals(477, movie.tagId);
		assertEquals(user.id, movie.ownerId);
		BackendServer.Slice slice = BackendServer.slices.get(movie.sliceIds.get(0));
		assertEquals(clip.getName(), slice.fileName);
		// The slice's beginTime is the startTime the preview was given, compared as text.
		assertEquals(preview.getStringExtra("startTime"), String.valueOf(slice.beginTime));
		assertTrue(Arrays.equals(video, BackendServer.files.get("slice" + slice.id + ".mp4")));
		// The local clip is deleted only after a successful upload.
		assertFalse(clip.exists());
		// A short advance lets the queue screen redraw with the new state.
		AppRun.advance(50);
		assertTrue(AppRun.texts(queue).toString(), AppRun.texts(queue).contains("# 愿望成真 # uploaded"));
	}

	@Test
	public void tooShortPressIsCancelledWithItsToastAndClearsTheFlash() {
		home.findViewById(R.id.falsh_light).performClick();
		assertTrue(VideoRecorderView.isFlashOn);
		// 1450 ms is kept as too short and 1500 ms is accepted, so the minimum length lies between
		// them.
		assertNull(hold(1450)); // 20 ticks of the ring
		assertEquals(home.getString(R.string.video_too_short), ShadowToast.getTextOfLatestToast());
		// A cancelled press also turns the flash off, and the idle controls come back.
		assertFalse(VideoRecorderView.isFlashOn);
		assertEquals(View.VISIBLE, home.findViewById(R.id.text_click_layout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.videoController).getVisibility());
		assertNotNull(hold(1500)); // 21 ticks
	}

	@Test
	public void theSpecialTagStopsByItselfAtTheLengthTheServerGaveAtSignIn() {
		// With 3, the recording is still running at 3500 ms but has stopped by 3600 ms.
		PcamApplication.defaultVideoLenght = 3; // sign-in stores the server's videoLength here
		View button = home.findViewById(R.id.videoController);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AppRun.advance(3500);
		assertNull(shadowOf(home).getNextStartedActivity());
		AppRun.advance(100);
		Intent preview = shadowOf(home).getNextStartedActivity();
		assertEquals(DisplayAndUploadActivity_.class.getName(), preview.getComponent().getClassName());
		assertEquals("愿望成真", preview.getStringExtra("titleName"));
		assertEquals(477, preview.getIntExtra("titleNameId", 0));
		// After the automatic stop the button stays disabled.
		assertFalse(button.isEnabled());
	}

	@Test
	public void backOnThePageTheButtonShowsAndAnEmptyTagTheLabel() {
		assertNotNull(hold(2000));
		// Tapping the label opens the tag chooser for a result.
		home.findViewById(R.id.text_click_layout).performClick();
		ctl.pause();
		// The chooser's answer arrives while home is paused: result code 0 with an empty
		// titleName.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 0, new Intent().putExtra("titleName", ""));
		ctl.resume();
		assertEquals(View.VISIBLE, home.findViewById(R.id.videoController).getVisibility());
		// An empty tag leaves the title showing the input_label hint.
		assertEquals(home.getString(R.string.input_label), ((TextView) home.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void flashAndCameraSwitch() {
		View flash = home.findViewById(R.id.falsh_light);
		flash.performClick();
		assertTrue(VideoRecorderView.isFlashOn);
		assertEquals(R.drawable.shoot_btn_flash_pre, shadowOf(flash.getBackground()).getCreatedFromResId());
		home.findViewById(R.id.camera_location).performClick();
		// The front camera has no flash here: the flag clears and the button is disabled until the
		// back camera returns.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertFalse(VideoRecorderView.isFlashOn);
		assertFalse(flash.isEnabled());
		home.findViewById(R.id.camera_location).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(flash.isEnabled());
	}

	@Test
	public void deviceHeldSidewaysOnThisPageShowsTheUprightHintOncePerTilt() {
		SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// x = 9.5 is sideways (toast), 9.8 is the same tilt (no new toast), y = 9.8 is upright and
		// resets, -9.2 is the other side (toast): two toasts.
		float[][] tilts = { { 9.5f, 1, 0 }, { 9.8f, 1, 0 }, { 0.5f, 9.8f, 0 }, { -9.2f, 1, 0 } };
		for (float[] x : tilts) shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(x).build());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(home.getString(R.string.please_vertical_record), ShadowToast.getTextOfLatestToast());
		((HomeActivity) home).setViewPageItem(0);
		// On page 0 the same readings show nothing, so the count stays at 2.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 9.8f, 0 }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 9.8f, 0, 0 }).build());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void failedUploadShowsTheBadgeThatOpensTheQueue() throws Exception {
		// With the session gone, the upload is rejected.
		BackendServer.sessions.clear(); // the server no longer knows the session: the upload fails
		Intent preview = hold(2000);
		submit(preview, new byte[] { 1, 2, 3 });
		View badge = home.findViewById(R.id.upload_fail);
		assertTrue(AppRun.waitFor(() -> badge.getVisibility() == View.VISIBLE, 20000));
		// The failed entry keeps state 3, and its clip file stays on disk for a retry.
		assertEquals(3, PcamApplication.uploadVideoList.get(0).uploadSate);
		assertTrue(new File(preview.getStringExtra("videopath")).exists());
		badge.performClick();
		Intent queue = shadowOf(home).getNextStartedActivity();
		assertEquals(UploadVideoActivity_.class.getName(), queue.getComponent().getClassName());
		// The badge opens the queue screen with no extras, unlike the submit path.
		assertNull(queue.getExtras());
	}
}
