/*
 * Checks what the feedback screen does when a send meets a session the server no longer has. setUp
 * starts the backend. sendWithExpiredSession signs Ann in, clears every server session, types and
 * sends feedback, and returns the screen so each test can read the next intent it started. The two
 * tests differ only in BackendServer.plainExpiry, which the second sets before the send.
 */
package com.ixvovex.android.pcam.tool;

import android.app.Activity;
import android.content.Intent;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.CustomerCallBackActivity_;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.login.LoginAndRegisterActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: an expired session sends the user back to the sign-in choice. */
@RunWith(RobolectricTestRunner.class)
public class TokenTimeoutFixTest {

	@Before
	public void setUp() {
		AppRun.startServer();
	}

	/** The feedback screen of a user whose session the server no longer knows, after a send. */
	private static Activity sendWithExpiredSession() {
		AppRun.signIn("+8613800000001", "Ann");
		// Cleared after signIn, so the app still holds its login while the server has no session
		// left for it; the send itself then meets the expiry.
		BackendServer.sessions.clear();
		Activity a = Robolectric.buildActivity(CustomerCallBackActivity_.class).setup().get();
		AppRun.type(a, R.id.feedback_edit, "hello");
		a.findViewById(R.id.feedback_send).performClick();
		return a;
	}

	@Test
	public void helloWorldReplyOpensTheLoginScreenAndClosesTheCaller() {
		Activity a = sendWithExpiredSession();
		Intent next = AppRun.nextIntent(a, 30000);
		assertEquals(LoginAndRegisterActivity_.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void helloErrorClosesEveryScreenAndOpensTheLoginScreenInANewTask() {
		BackendServer.plainExpiry = true;
		// Built before the send, so a second screen already exists when expiry closes every
		// screen.
		Activity other = Robolectric.buildActivity(CustomerCallBackActivity_.class).setup().get();
		Activity a = sendWithExpiredSession();
		Intent next = AppRun.nextIntent(a, 30000);
		assertEquals(LoginAndRegisterActivity_.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertTrue(a.isFinishing());
		assertTrue(other.isFinishing());
	}
}
