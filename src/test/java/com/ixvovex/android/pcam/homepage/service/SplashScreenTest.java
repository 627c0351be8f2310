/*
 * Walks the splash's launch decisions: a version check against the backend first, then sign-in
 * with the stored token. A newer server version opens the update screen with the server's data.
 * Otherwise an empty or unknown token leads to the sign-in choice, a user without a nickname to
 * the nickname screen, and a full profile to home, with id, nickname, login type and the session
 * cookie saved in user_info. The last test returns from an optional update and checks that sign-in
 * then follows.
 */
package com.ixvovex.android.pcam.homepage.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.VersionUpdataActivity_;
import com.ixvovex.android.pcam.config.service.ConfigService;
import com.ixvovex.android.pcam.login.LoginAndRegisterActivity_;
import com.ixvovex.android.pcam.login.UserHeadAndNameActivity;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launch checks the version, then signs in with the stored token. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Before
	public void setUp() {
		AppRun.startServer();
	}

	/**
	 * Stores the token before the splash is created, then returns whichever screen the splash
	 * starts next, waiting up to 30000 ms.
	 */
	private Intent launchWithToken(String token) {
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.edit().putString("token", token).commit();
		Activity splash = Robolectric.buildActivity(SplashScreen_.class).setup().get();
		return AppRun.nextIntent(splash, 30000);
	}

	@Test
	public void noTokenOpensTheSignInChoice() {
		assertEquals(LoginAndRegisterActivity_.class.getName(), launchWithToken("").getComponent().getClassName());
	}

	@Test
	public void knownTokenSignsInAndOpensHome() {
		BackendServer.User u = BackendServer.account("phone", "+8613800000001");
		u.phone = u.account;
		u.nickname = "Ann";
		Intent next = launchWithToken(u.token);
		assertEquals(HomeActivity_.class.getName(), next.getComponent().getClassName());
		Context app = RuntimeEnvironment.getApplication();
		android.content.SharedPreferences prefs = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		assertEquals(u.id, prefs.getInt("id", 0));
		assertEquals("Ann", prefs.getString("nickname", ""));
		assertEquals("phone", prefs.getString("loginType", ""));
		// The stored cookie maps to a live backend session for this user, so later requests count
		// as signed in.
		assertEquals(Integer.valueOf(u.id), BackendServer.sessions.get(prefs.getString("cookies", "")));
	}

	@Test
	public void userWithoutNicknameGoesToTheNicknameScreen() {
		BackendServer.User u = BackendServer.account("wechat", "union-1");
		Intent next = launchWithToken(u.token);
		assertEquals(UserHeadAndNameActivity.class.getName(), next.getComponent().getClassName());
		// The default passed here is true, so reading false means the splash set the extra to
		// false for this wechat account.
		assertFalse(next.getBooleanExtra("isPhoneLogin", true));
	}

	@Test
	public void unknownTokenOpensTheSignInChoice() {
		assertEquals(LoginAndRegisterActivity_.class.getName(), launchWithToken("stale").getComponent().getClassName());
	}

	@Test
	public void newerVersionOpensTheUpdateScreenWithTheServersData() {
		BackendServer.currentVersion = "2.0";
		BackendServer.forceUpdate = true;
		// Even with an empty token, the update screen is the next intent, because the version
		// check comes before sign-in.
		Intent next = launchWithToken("");
		assertEquals(VersionUpdataActivity_.class.getName(), next.getComponent().getClassName());
		assertEquals("2.0", next.getStringExtra("newVersion"));
		assertEquals(BackendServer.downloadUrl, next.getStringExtra("downloadUrl"));
		assertEquals(BackendServer.updateRemark, next.getStringExtra("remark"));
		// forceUpdate true on the backend arrives as isMustUpdate 1.
		assertEquals(1, next.getIntExtra("isMustUpdate", 0));
		assertTrue(next.getBooleanExtra("homePageCheckVersion", false));
	}

	/** The config reply comes while the optional update is shown; closing the update signs in, once. */
	@Test
	public void closedOptionalUpdateGoesOnToSignIn() {
		BackendServer.currentVersion = "2.0";
		BackendServer.User u = AppRun.signIn("+8613800000001", "Ann");
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.edit().putString("token", u.token).commit();
		ActivityController<SplashScreen_> c = Robolectric.buildActivity(SplashScreen_.class).setup();
		Intent update = AppRun.nextIntent(c.get(), 30000);
		// Pause and stop act as the update screen covering the splash; the config service still
		// starts, and the splash stays open.
		c.pause().stop();
		assertNotNull(AppRun.startedService(ConfigService.class, 30000));
		assertFalse(c.get().isFinishing());

		// Returning a cancelled result from the update screen, then restart and resume, lets the
		// splash go on to sign in.
		shadowOf(c.get()).receiveResult(update, Activity.RESULT_CANCELED, new Intent());
		c.restart().resume();
		assertEquals(HomeActivity_.class.getName(), AppRun.nextIntent(c.get(), 30000).getComponent().getClassName());
		// After 1000 ms more there is still no second start, so home was opened only once.
		AppRun.settle(1000);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}
}
