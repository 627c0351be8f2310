/*
 * Exercises the settings screen and the screens it opens: account display, version check, avatar
 * change, rename, feedback, agreement and log-out. open() signs in a fixed user, writes loginType,
 * account and icon into the "user_info" preferences the screen reads, then builds it through a
 * kept controller so a test can pause or stop it later. Server state is read and changed through
 * BackendServer's static fields, and every outcome that waits on a reply is polled with
 * AppRun.waitFor. Each test calls open itself because the login type and icon vary.
 */
package com.ixvovex.android.pcam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovex.android.pcam.login.LoginAndRegisterActivity_;
import com.ixvovex.android.pcam.tool.CloseActivityClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 37-40, version, feedback and agreement: the settings screen opened from my page. */
@RunWith(RobolectricTestRunner.class)
public class SelfSettingActivityTest {

	private BackendServer.User user;
	/**
	 * Kept beside settings so lifecycle steps can be driven after setup.
	 */
	private ActivityController<SelfSettingActivity_> controller;
	private SelfSettingActivity_ settings;

	@Before
	public void setUp() {
		AppRun.startServer();
	}

	private SharedPreferences prefs() {
		// The same file the app reads; the nickname, icon and the emptiness after log-out are all
		// checked through it.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	/** A signed-in user (login type and account as the login callers store them), then settings as my page opens it. */
	private void open(String loginType, String account) {
		open(loginType, account, "");
	}

	private void open(String loginType, String account, String icon) {
		user = AppRun.signIn("+8613812345678", "Ann");
		user.icon = icon;
		// commit writes synchronously, so the values are in place before setup runs onCreate.
		prefs().edit().putString("loginType", loginType).putString("account", account).putString("icon", user.icon).commit();
		controller = Robolectric.buildActivity(SelfSettingActivity_.class,
				new Intent(RuntimeEnvironment.getApplication(), SelfSettingActivity_.class)).setup();
		settings = controller.get();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAccountVersionAvatarAndNewVersionDot() {
		BackendServer.currentVersion = "2.0";
		// The phone number is masked by keeping the first seven and last three characters:
		// "+861381" plus "xxxx" plus "678".
		open("phone", "+8613812345678", BackendServer.MEDIA_URL + "banner1.png");
		assertEquals("Ann", text(settings, R.id.modify_name));
		assertEquals(settings.getString(R.string.phone_number), text(settings, R.id.phone_or_wechat));
		assertEquals("+861381xxxx678", text(settings, R.id.phone_number));
		// The label shows the app's own version; the server's currentVersion only drives the dot.
		assertEquals("Version 1.0", text(settings, R.id.version_info));
		assertTrue(AppRun.waitFor(() -> settings.findViewById(R.id.new_version).getVisibility() == View.VISIBLE, 30000));
		ImageView head = settings.findViewById(R.id.head_icon);
		// The avatar counts as loaded once it is a bitmap not created from a resource id, that is,
		// decoded from the downloaded icon rather than a placeholder.
		assertTrue(AppRun.waitFor(() -> head.getDrawable() instanceof BitmapDrawable && shadowOf(head.getDrawable()).getCreatedFromResId() <= 0
				&& ((BitmapDrawable) head.getDrawable()).getBitmap() != null, 30000));
	}

	@Test
	public void facebookAccountIsShownUnmaskedAndUpToDateHidesTheDot() {
		// The two-argument open stores an empty icon, so the placeholder resource checked below
		// stays in place.
		open("facebook", "1234567890123");
		assertEquals(settings.getString(R.string.facebook_account_string), text(settings, R.id.phone_or_wechat));
		assertEquals("1234567890123", text(settings, R.id.phone_number));
		assertEquals(R.drawable.shoot_btn_flash, shadowOf(((ImageView) settings.findViewById(R.id.head_icon)).getDrawable()).getCreatedFromResId());
		// isLastVersion is set when the version reply arrives; waiting on it keeps the hidden-dot
		// assertion from running before the check ends.
		assertTrue(AppRun.waitFor(() -> settings.isLastVersion, 30000));
		assertNotEquals(View.VISIBLE, settings.findViewById(R.id.new_version).getVisibility());
		settings.findViewById(R.id.version_info_layout).performClick();
		assertEquals(settings.getString(R.string.have_last_version), ShadowToast.getTextOfLatestToast());
		// When up to date, tapping the version row only toasts and starts nothing.
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void newerVersionOpensTheUpdateScreenThatKeepsItsCheckWhenSettingsStops() throws InterruptedException {
		BackendServer.currentVersion = "2.0";
		open("phone", "+8613812345678");
		assertTrue(AppRun.waitFor(() -> settings.findViewById(R.id.new_version).getVisibility() == View.VISIBLE, 30000));
		settings.findViewById(R.id.version_info_layout).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(VersionUpdataActivity_.class.getName(), intent.getComponent().getClassName());
		// The system stops settings once the update screen shows, while that screen's check is in flight.
		BackendServer.lastRequests.clear();
		controller.pause();
		ActivityController<VersionUpdataActivity_> shown = Robolectric.buildActivity(VersionUpdataActivity_.class, intent).create().start().resume();
		// Waits up to 500 × 20 ms = 10 s for that request, so the stop that follows falls while
		// the check is in flight.
		for (int i = 0; i < 500 && !BackendServer.lastRequests.containsKey("user/checkversion"); i++) Thread.sleep(20);
		controller.stop();
		// visible() attaches the window so its views can be found.
		Activity update = shown.visible().get();
		TextView version = update.findViewById(R.id.new_version_number);
		assertTrue(AppRun.waitFor(() -> version.getText().toString().contains("2.0"), 30000));
	}

	@Test
	public void changeTheAvatarUploadsAndStoresTheNewIcon() {
		open("phone", "+8613812345678");
		settings.findViewById(R.id.head_icon_layout).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(3, pick.requestCode);
		assertEquals(SelectHeadActivity.class.getName(), pick.intent.getComponent().getClassName());
		Activity select = AppRun.launch(pick.intent);
		select.findViewById(R.id.select_head_album).performClick();
		Intent album = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The resolver serves the server's banner1.png bytes for the picked uri, so the select
		// screen decodes a real image.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(picture, new ByteArrayInputStream(BackendServer.files.get("banner1.png")));
		shadowOf(select).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
		assertTrue(select.isFinishing());
		Intent result = shadowOf(select).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// Hands the select screen's result back to settings as the system would; the new avatar is
		// shown at once, before any upload reply.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, result);
		Bitmap shown = ((BitmapDrawable) ((ImageView) settings.findViewById(R.id.head_icon)).getDrawable()).getBitmap();
		assertEquals(100, shown.getWidth());
		// Both the user's icon on the server and the stored preference change only after the
		// upload reply, and the icon must name a file the server now holds under MEDIA_URL.
		assertTrue(AppRun.waitFor(() -> !user.icon.isEmpty() && user.icon.equals(prefs().getString("icon", "")), 30000));
		assertTrue(BackendServer.files.containsKey(user.icon.substring(BackendServer.MEDIA_URL.length())));
		// A reply without icons (the log host's {"retCode":1}) leaves the stored icon as it is.
		settings.webAddress.mv_uploadfile = BackendServer.LOG_URL;
		// One-element array so the listener lambda can set it.
		boolean[] answered = new boolean[1];
		// Flags when the request to LOG_URL has finished, so the assertion after the wait sees the
		// state that reply left.
		PcamApplication.getHttpQueues().addRequestFinishedListener(r -> answered[0] |= BackendServer.LOG_URL.equals(r.getUrl()));
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, result);
		assertTrue(AppRun.waitFor(() -> answered[0], 30000));
		assertEquals(user.icon, prefs().getString("icon", ""));
	}

	@Test
	public void renameChecksTheNameThenSavesIt() {
		open("phone", "+8613812345678");
		settings.findViewById(R.id.name_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText edit = dialog.findViewById(R.id.name_edit);
		View confirm = dialog.findViewById(R.id.confirm_button);
		// An empty name toasts input_empty; a name with a space toasts input_type_error and the
		// dialog stays open.
		confirm.performClick();
		assertEquals(settings.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
		edit.setText("Ann Lee");
		confirm.performClick();
		assertEquals(settings.getString(R.string.input_type_error), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		edit.setText("Neo_2x_y");
		// Deleting 5..8 of "Neo_2x_y" in one edit leaves "Neo_2", checking that a multi-character
		// deletion reaches the field intact.
		edit.getText().delete(5, 8); // a selection deleted at once
		assertEquals("Neo_2", edit.getText().toString());
		edit.setText("Neo_2");
		confirm.performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Neo_2", text(settings, R.id.modify_name));
		// The label changes right away, but preferences and the server user change only after the
		// reply, so this one is polled.
		assertTrue(AppRun.waitFor(() -> "Neo_2".equals(prefs().getString("nickname", "")), 30000));
		assertEquals("Neo_2", user.nickname);
	}

	@Test
	public void feedbackSendsTheTextButNotAnEmptyOne() {
		open("phone", "+8613812345678");
		settings.findViewById(R.id.customr_callback).performClick();
		// next waits up to 1 s for the activity settings started and returns it.
		Activity feedback = AppRun.next(settings, 1000);
		assertEquals(CustomerCallBackActivity_.class, feedback.getClass());
		feedback.findViewById(R.id.feedback_send).performClick();
		assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
		// Empty feedback must send nothing; 300 ms gives a stray request time to show.
		AppRun.settle(300);
		assertFalse(BackendServer.lastRequests.containsKey("user/sendfeedback"));
		((EditText) feedback.findViewById(R.id.feedback_edit)).setText("Great app");
		feedback.findViewById(R.id.feedback_send).performClick();
		assertTrue(AppRun.waitFor(feedback::isFinishing, 30000));
		// The server keeps each feedback as a map keyed by "content" and "userId".
		assertEquals("Great app", BackendServer.feedback.get(0).get("content"));
		assertEquals(user.id, BackendServer.feedback.get(0).get("userId"));
		assertEquals(feedback.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void agreementShowsItsText() {
		open("wechat", "union-1");
		// The "wechat" login type selects the weixin label.
		assertEquals(settings.getString(R.string.weixin_number), text(settings, R.id.phone_or_wechat));
		settings.findViewById(R.id.customr_protocol).performClick();
		Activity agreement = AppRun.next(settings, 1000);
		assertTrue(AppRun.texts(agreement).contains(agreement.getString(R.string.user_agreement_text)));
	}

	@Test
	public void logOutClearsEverythingClosesTheScreensAndOpensTheSignInChoice() {
		open("phone", "+8613812345678");
		// A foreign screen in CloseActivityClass.activityList, isOtherApp set and a queued upload
		// let the test prove log-out finishes every listed screen and resets that app-wide state.
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		CloseActivityClass.activityList.add(other);
		PcamApplication.isOtherApp = true;
		PcamApplication.uploadVideoList.add(new com.ixvovex.android.pcam.infomation.UploadVideoInfomation());
		settings.findViewById(R.id.back_load).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.confirm_logout), ((TextView) dialog.findViewById(R.id.dialog_notice_text)).getText().toString());
		dialog.findViewById(R.id.confirm_button).performClick();
		// The sign-in choice is started only after the server accepts the log-out, so it is waited
		// for.
		Intent next = AppRun.nextIntent(settings, 30000);
		assertEquals(LoginAndRegisterActivity_.class.getName(), next.getComponent().getClassName());
		// The server keys sessions as "s" followed by the user id.
		assertFalse(BackendServer.sessions.containsKey("s" + user.id));
		// Every preference is removed, not just the login fields.
		assertTrue(prefs().getAll().isEmpty());
		assertTrue(settings.isFinishing());
		assertTrue(other.isFinishing());
		assertFalse(PcamApplication.isOtherApp);
		assertTrue(PcamApplication.uploadVideoList.isEmpty());
		assertEquals(settings.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutRefusedKeepsTheUserAndSaysSo() {
		open("phone", "+8613812345678");
		// With no sessions the server refuses the log-out, so nothing local may be cleared and the
		// screen stays open.
		BackendServer.sessions.clear();
		settings.findViewById(R.id.back_load).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		assertTrue(AppRun.waitFor(() -> settings.getString(R.string.logout_fail).equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertEquals("Ann", prefs().getString("nickname", ""));
		assertFalse(settings.isFinishing());
	}
}
