/*
 * Tests the sign-in choice screen: its background video, the phone button, WeChat sign-in through
 * a preset profile, and Facebook sign-in through the SDK's login activity. The WeChat tests preset
 * a profile on UMServiceFactory, tap the button, and read back the started intent, the server's
 * user record and the "user_info" preferences. The Facebook test drives the SDK's activity result
 * with receiveResult and never reaches the server.
 */
package com.ixvovex.android.pcam.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;

import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.homepage.service.EventRecommendActivity_;
import com.ixvovex.android.pcam.login.facebook.LogInStateListener;
import com.ixvovex.android.pcam.login.facebook.LoginManager;
import com.ixvovex.android.pcam.login.facebook.User;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5, 6: the sign-in choice, WeChat and Facebook sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndRegisterActivityTest {

	@Before
	public void setUp() {
		AppRun.startServer();
		// Clears the preset WeChat profile, so a test that calls no presetWeChat gets no
		// authorisation.
		UMServiceFactory.reset();
	}

	@After
	public void tearDown() {
		// hasAdv is static and one test sets it to true.
		PcamApplication.hasAdv = false;
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	/**
	 * The profile WeChat sign-in will receive: an unionid, a nickname and an avatar URL on the
	 * server's media host.
	 */
	private static void presetWeChat(String unionid, String name) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("unionid", unionid);
		p.put("nickname", name);
		p.put("headimgurl", BackendServer.MEDIA_URL + "coverAd.png");
		UMServiceFactory.presetProfile(p);
	}

	@Test
	public void playsTheLoopingVideoBehindThreeButtons() throws Exception {
		ActivityController<LoginAndRegisterActivity_> c = Robolectric.buildActivity(LoginAndRegisterActivity_.class).setup();
		Activity a = c.get();
		ShadowVideoView video = shadowOf((android.widget.VideoView) a.findViewById(R.id.video_view));
		assertEquals("android.resource://com.ixvovex.android.pcam/" + R.raw.login_bg, video.getVideoURIString());
		// Registers a 3000 ms clip for the "login_bg" source so the shadow MediaPlayer can prepare
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("login_bg"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource("login_bg");
		mp.prepare();
		// Hands a prepared player to the screen's own listener; the assertion shows that the
		// listener turns looping on.
		video.getOnPreparedListener().onPrepared(mp);
		assertTrue(mp.isLooping());

		// Pausing hides the Facebook button; after resuming, the WeChat button is visible again.
		c.pause();
		assertEquals(View.GONE, a.findViewById(R.id.facebook_login_btn).getVisibility());
		c.resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.wechat_login_btn).getVisibility());
		a.findViewById(R.id.phone_login_btn).performClick();
		assertEquals(InputPhoneNumActivity_.class.getName(), AppRun.nextIntent(a, 1000).getComponent().getClassName());

		// WeChat without an authorisation (the stand-in answers "cancelled"): nothing happens.
		a.findViewById(R.id.wechat_login_btn).performClick();
		AppRun.settle(500);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(BackendServer.lastRequests.containsKey("user/login"));
	}

	@Test
	public void newWeChatUserSignsInAndGoesToTheNicknameScreen() {
		presetWeChat("union-7", "Wei");
		Activity a = Robolectric.buildActivity(LoginAndRegisterActivity_.class).setup().get();
		// The first attempt fails at the server and must end in the network-error toast; the retry
		// then succeeds.
		BackendServer.failing.add("user/login");
		a.findViewById(R.id.wechat_login_btn).performClick();
		assertTrue(AppRun.waitFor(() -> a.getString(R.string.web_error_notify).equals(ShadowToast.getTextOfLatestToast()), 30000));
		BackendServer.failing.clear();
		a.findViewById(R.id.wechat_login_btn).performClick();
		Intent next = AppRun.nextIntent(a, 30000);

		assertEquals(UserHeadAndNameActivity.class.getName(), next.getComponent().getClassName());
		// The default is true, so this passes only if the extra is present and false.
		assertFalse(next.getBooleanExtra("isPhoneLogin", true));
		BackendServer.User u = BackendServer.user("wechat", "union-7");
		// The push id must be set and must be sent up with the sign-in.
		assertNotNull(PcamApplication.jpushId);
		assertEquals(PcamApplication.jpushId, u.jpushId);
		assertEquals(u.id, prefs().getInt("id", 0));
		assertEquals(u.token, prefs().getString("token", ""));
		assertEquals("Wei", prefs().getString("nickname", ""));
		assertEquals(BackendServer.MEDIA_URL + "coverAd.png", prefs().getString("icon", ""));
		assertEquals("wechat", prefs().getString("loginType", ""));
		assertEquals(Integer.valueOf(u.id), BackendServer.sessions.get(prefs().getString("cookies", "")));
		assertTrue(AppRun.waitFor(() -> !BackendServer.logs.isEmpty(), 5000));
		assertEquals("login", BackendServer.logs.get(0).get("tag"));
	}

	@Test
	public void knownWeChatUserGoesToTheLaunchAdWhenOneIsFlagged() {
		// The server already knows this unionid with the nickname "Mei". The preset profile's
		// "Wei" is only the WeChat name.
		BackendServer.account("wechat", "union-8").nickname = "Mei";
		PcamApplication.hasAdv = true;
		presetWeChat("union-8", "Wei");
		Activity a = Robolectric.buildActivity(LoginAndRegisterActivity_.class).setup().get();
		a.findViewById(R.id.wechat_login_btn).performClick();
		Intent next = AppRun.nextIntent(a, 30000);

		assertEquals(EventRecommendActivity_.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** Job 6: the button starts the Facebook SDK's login; a cancel does nothing, an error reaches OnLoginError. */
	@Test
	public void facebookButtonStartsTheSdkLogin() {
		Activity a = Robolectric.buildActivity(LoginAndRegisterActivity_.class).setup().get();
		View button = a.findViewById(R.id.facebook_login_btn);
		button.performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), started.requestCode);
		// The same launch also sits in the plain started list, so it is drained here; the null
		// check after the cancel then sees only new starts.
		shadowOf(a).getNextStartedActivity();

		// A cancelled result starts nothing and sends no request.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		AppRun.settle(300);
		assertNull(shadowOf(a).getNextStartedActivity());

		// The same binding the screen makes, with a listener that records what reaches it.
		final List<String> errors = new ArrayList<String>();
		// Rebinds the button with a recording listener so an error becomes visible to the test.
		LoginManager.setFaceBookLoginParams(a, button, null, new LogInStateListener() {
			public void OnLoginSuccess(User user, String accessToken) {
				fail("no sign-in without Facebook");
			}

			public void OnLoginError(String msg) {
				errors.add(msg);
			}
		});
		button.performClick();
		started = shadowOf(a).getNextStartedActivityForResult();
		// RESULT_OK with no data is a failed login for the SDK, and it must reach OnLoginError
		// exactly once without any sign-in request.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(1, errors.size());
		assertFalse(BackendServer.lastRequests.containsKey("user/login"));
	}
}
