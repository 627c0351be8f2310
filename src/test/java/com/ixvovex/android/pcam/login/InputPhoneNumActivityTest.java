/*
 * Steps through the phone screen. Ten digits show the too-short toast and send nothing. Eleven
 * digits with user/getpin failing show the resend toast and keep the screen open. With the failure
 * cleared, the same tap requests a pin for the number with +86 in front and opens the code screen.
 */
package com.ixvovex.android.pcam.login;

import android.app.Activity;
import android.content.Intent;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.*;

/** Job 7: request an SMS code for an 11-digit number. */
@RunWith(RobolectricTestRunner.class)
public class InputPhoneNumActivityTest {

	@Test
	public void elevenDigitsGetAPinAndOpenTheCodeScreen() {
		AppRun.startServer();
		Activity a = Robolectric.buildActivity(InputPhoneNumActivity_.class).setup().get();
		AppRun.type(a, R.id.phoneNum_edit, "1380000000");
		AppRun.tap(a.findViewById(R.id.input_phoneNun_layout_image));
		assertEquals(a.getString(R.string.number_length_not_enough), ShadowToast.getTextOfLatestToast());
		// No pin request reached the backend, so the length check runs before any network call.
		assertFalse(BackendServer.lastRequests.containsKey("user/getpin"));

		BackendServer.failing.add("user/getpin");
		AppRun.type(a, R.id.phoneNum_edit, "13800000001");
		AppRun.tap(a.findViewById(R.id.input_phoneNun_layout_image));
		String resend = a.getString(R.string.send_fail_and_resend_code);
		assertTrue(AppRun.waitFor(() -> resend.equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertFalse(a.isFinishing());

		BackendServer.failing.clear();
		AppRun.tap(a.findViewById(R.id.input_phoneNun_layout_image));
		Intent next = AppRun.nextIntent(a, 30000);
		assertEquals(InputVerification_.class.getName(), next.getComponent().getClassName());
		// The screen puts +86 in front of the typed digits, and the code screen receives the
		// result as phoneNumber.
		assertEquals("+8613800000001", next.getStringExtra("phoneNumber"));
		assertNotNull(BackendServer.pin("+8613800000001"));
		assertTrue(a.isFinishing());
	}
}
