/*
 * Checks what the splash stores when a WeChat account without a nickname signs in by token: the
 * server's id is written to user_info, the stored loginType stays wechat, and the nickname screen
 * opens next.
 */
package com.ixvovex.android.pcam.homepage.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.login.UserHeadAndNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static org.junit.Assert.*;

/** Job 1's token sign-in, as the account data it stores for the later screens. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenAccountTest {

	@Before
	public void setUp() {
		AppRun.startServer();
	}

	@Test
	public void weChatUserWithoutNicknameKeepsTheStoredAccountAndType() {
		BackendServer.User u = BackendServer.account("wechat", "union-1");
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// commit, not apply, so the prefs are written before the splash reads them.
		prefs.edit().putString("token", u.token).putString("loginType", "wechat").commit();
		Activity splash = Robolectric.buildActivity(SplashScreen_.class).setup().get();
		// Sign-in runs asynchronously, so nextIntent waits up to 30000 ms for the next screen the
		// splash starts.
		Intent next = AppRun.nextIntent(splash, 30000);

		assertEquals(UserHeadAndNameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(u.id, prefs.getInt("id", 0));
		assertEquals("wechat", prefs.getString("loginType", ""));
	}
}
