/*
 * Follows the push id from registration to the backend, then counts notification broadcasts.
 * Signing in starts the application, whose registration broadcast makes the receiver store the id
 * in user_info and PcamApplication.jpushId and start SentJPushIdToClient; the test runs that
 * service by hand and waits for the backend user to hold the id. Broadcasts addressed to the app's
 * package then check that only notifications with non-empty extras raise newMessage, and that
 * opening one starts home with new-task, clear-top and single-top flags.
 */
package com.ixvovex.android.pcam.broadcastreceiver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.homepage.service.SentJPushIdToClient;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 42 and 43: push events and sending the push id. */
@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {

	@Before
	public void setUp() {
		AppRun.startServer();
	}

	private static SharedPreferences userInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	@Test
	public void registrationIdIsSentWithTheProfileAndNotificationsAreCounted() {
		BackendServer.User u = AppRun.signIn("+8613800000001", "Ann");
		// PcamApplication.onCreate's JPushInterface.init broadcast the id; the receiver starts the sender.
		Intent send = AppRun.startedService(SentJPushIdToClient.class, 5000);
		String id = userInfo().getString("jpushId", "");
		assertFalse(id.isEmpty());
		assertEquals(id, PcamApplication.jpushId);

		Robolectric.buildService(SentJPushIdToClient.class, send).create().startCommand(0, 1);
		// The sender posts the profile along with the id, so the nickname arriving as well shows
		// the whole profile was sent.
		assertTrue(AppRun.waitFor(() -> id.equals(u.jpushId), 30000));
		assertEquals("Ann", u.nickname);

		// A notification that carries extras raises the unread count; opening one opens home.
		Application app = RuntimeEnvironment.getApplication();
		Intent received = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName());
		received.putExtra(JPushInterface.EXTRA_EXTRA, "{\"k\":1}");
		// Both broadcasts carry notification id 7, yet each one raises the count, so it counts
		// broadcasts, not distinct ids.
		received.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		app.sendBroadcast(received);
		app.sendBroadcast(received);
		// settle runs the queued receivers before the prefs are read.
		AppRun.settle(200);
		assertEquals(2, userInfo().getInt("newMessage", 0));
		// The same broadcast with empty extras leaves the count at 2.
		app.sendBroadcast(new Intent(received).putExtra(JPushInterface.EXTRA_EXTRA, ""));
		AppRun.settle(200);
		assertEquals(2, userInfo().getInt("newMessage", 0));

		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		AppRun.settle(200);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity_.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
	}
}
