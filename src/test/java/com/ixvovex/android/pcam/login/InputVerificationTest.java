/*
 * Tests signing in with an SMS code, from the phone-number screen through the code screen to the
 * next screen. Each test starts the local backend, reaches the code screen through codeScreen, and
 * drives it with typed codes, taps and broadcast SMS messages built by sms. The checks then read
 * the server's recorded pins, users, sessions and logs, and the "user_info" preferences the app
 * writes. Static lengths on PcamApplication and BackendServer are shared across tests, so tearDown
 * resets them.
 */
package com.ixvovex.android.pcam.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import backend.BackendServer;

import static org.junit.Assert.*;

/** Job 8 (and 45): sign in with the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class InputVerificationTest {
	/**
	 * codeScreen types this number without its first three characters, so "13800000001" goes into
	 * the number field, and the code screen is expected to show the full form.
	 */
	private static final String PHONE = "+8613800000001";

	@Before
	public void setUp() {
		AppRun.startServer();
	}

	@After
	public void tearDown() {
		// Both lengths are static and a test sets the server's to 25, so putting both back to 10
		// keeps that value out of the next test.
		PcamApplication.defaultVideoLenght = BackendServer.videoLength = 10;
	}

	/** The code screen as the number screen opens it, after its pin request. */
	private Activity codeScreen() {
		// The number screen must request a pin before the code screen exists, so the code screen
		// is reached by typing the number and tapping, then waiting up to 30000 ms for the started
		// activity.
		Activity number = Robolectric.buildActivity(InputPhoneNumActivity_.class).setup().get();
		AppRun.type(number, R.id.phoneNum_edit, PHONE.substring(3));
		AppRun.tap(number.findViewById(R.id.input_phoneNun_layout_image));
		Activity code = AppRun.next(number, 30000);
		// Leaves the code field empty, so every test begins with no code typed.
		AppRun.type(code, R.id.verify_number_edit, "");
		return code;
	}

	/**
	 * Joins the four code boxes in display order; a shown code 1, 2, 3, 4 comes back as "1234",
	 * and empty boxes give "".
	 */
	private static String boxes(Activity a) {
		String s = "";
		for (int id : new int[] {R.id.security_code_one, R.id.security_code_two, R.id.security_code_three, R.id.security_code_four}) {
			s += ((TextView) a.findViewById(id)).getText();
		}
		return s;
	}

	/** An incoming SMS as the system broadcasts it: one GSM SMS-DELIVER PDU, 7-bit text. */
	private static void sms(String from, String text) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// An SMSC length of 0 means no service-centre address follows; 0x04 is the first octet of
		// an SMS-DELIVER.
		o.write(0);
		o.write(0x04);
		// The address length counts digits, not octets: 15 for "106905705810373".
		o.write(from.length());
		o.write(0x81);
		// An odd digit count is padded with F, so the last octet holds the final digit and the
		// filler.
		String d = from.length() % 2 == 1 ? from + "F" : from;
		// Digits go in swapped pairs: "10" is written as 0x01, with the second digit in the high
		// nibble.
		for (int i = 0; i < d.length(); i += 2) o.write(Character.digit(d.charAt(i + 1), 16) << 4 | Character.digit(d.charAt(i), 16));
		// Protocol identifier 0 and data coding scheme 0 select the default 7-bit alphabet.
		o.write(0);
		o.write(0);
		for (int i = 0; i < 7; i++) o.write(0x21);
		// The user-data length counts characters (septets), not bytes.
		o.write(text.length());
		// Packs each 7-bit character into a running accumulator. For "Co", 'C' (0x43) leaves 7
		// bits with nothing written; 'o' (0x6F << 7) gives 0x37C3 over 14 bits, so 0xC3 is written
		// and 0x37 stays over 6 bits.
		int acc = 0, bits = 0;
		for (char c : text.toCharArray()) {
			acc |= (c & 0x7F) << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) o.write(acc & 0xFF);
		}
		// Writes the leftover partial octet so the last character is not lost.
		if (bits > 0) o.write(acc & 0xFF);
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
		i.putExtra("pdus", new Object[] {o.toByteArray()});
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		// The receiver runs on the main looper, so the test lets it settle before checking the
		// boxes.
		AppRun.settle(100);
	}

	@Test
	public void smsCodeSignsInANewUserAndOpensTheNicknameScreen() {
		// 25 differs from the 10 restored in tearDown, so the later check of defaultVideoLenght
		// shows the value arrived with the sign-in.
		BackendServer.videoLength = 25;
		Activity a = codeScreen();
		assertEquals(PHONE, ((TextView) a.findViewById(R.id.display_phone_number)).getText().toString());
		assertTrue(AppRun.texts(a).contains(a.getString(R.string.count_down_number_string, 60)));
		// Sixty one-second steps run the whole countdown, after which the resend link is usable.
		for (int s = 0; s < 60; s++) AppRun.advance(1000);
		assertEquals(View.GONE, a.findViewById(R.id.count_down_text).getVisibility());
		// Clearing the pins means the wait below passes only on the pin issued by this resend.
		BackendServer.pins.clear();
		a.findViewById(R.id.repost_phoneNum_text).performClick();
		assertTrue(AppRun.waitFor(() -> BackendServer.pin(PHONE) != null, 30000));
		assertEquals(View.VISIBLE, a.findViewById(R.id.count_down_text).getVisibility());
		String pin = BackendServer.pin(PHONE);

		// An emptied box asks for the code instead of sending the one typed before.
		AppRun.type(a, R.id.verify_number_edit, "1234").setText("");
		AppRun.tap(a.findViewById(R.id.get_phoneNun_layout_image));
		assertEquals(a.getString(R.string.verifyNum_not_enough), ShadowToast.getTextOfLatestToast());
		AppRun.settle(300);
		assertFalse(BackendServer.lastRequests.containsKey("user/login"));
		// Chooses a code that can never equal the real pin.
		String wrong = pin.equals("0000") ? "1111" : "0000";
		((EditText) a.findViewById(R.id.verify_number_edit)).setText(wrong);
		AppRun.tap(a.findViewById(R.id.get_phoneNun_layout_image));
		String failed = a.getString(R.string.fail_to_verfiy);
		assertTrue(AppRun.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 30000));

		// This message leaves the boxes holding the wrong code typed earlier, while the next one
		// replaces them with the pin.
		sms("10690000", "Code 9999");
		assertEquals(wrong, boxes(a));
		sms("106905705810373", "Your code: " + pin);
		assertEquals(pin, boxes(a));
		AppRun.tap(a.findViewById(R.id.get_phoneNun_layout_image));
		Intent next = AppRun.nextIntent(a, 30000);

		assertEquals(UserHeadAndNameActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isPhoneLogin", false));
		BackendServer.User u = BackendServer.user("phone", PHONE);
		SharedPreferences prefs = a.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		assertEquals(u.id, prefs.getInt("id", 0));
		assertEquals(PHONE, prefs.getString("account", ""));
		assertEquals("phone", prefs.getString("loginType", ""));
		assertEquals(u.token, prefs.getString("token", ""));
		assertEquals(Integer.valueOf(u.id), BackendServer.sessions.get(prefs.getString("cookies", "")));
		assertEquals(25, PcamApplication.defaultVideoLenght);
		assertNull("a pin works once", BackendServer.pin(PHONE));
		// Job 45: the usage log reaches the stand-in's log host.
		assertTrue(AppRun.waitFor(() -> !BackendServer.logs.isEmpty(), 5000));
		assertEquals("login", BackendServer.logs.get(0).get("tag"));
		assertEquals(u.id, ((Number) BackendServer.logs.get(0).get("userId")).intValue());
	}

	@Test
	public void knownUserClosesTheLoginScreensAndGoesHome() {
		// An account that already has a nickname counts as known, so sign-in skips the nickname
		// screen.
		BackendServer.account("phone", PHONE).nickname = "Ann";
		// The choice screen is built first so the test can check that a known user's sign-in
		// finishes it.
		Activity choice = Robolectric.buildActivity(LoginAndRegisterActivity_.class).setup().get();
		Activity a = codeScreen();
		((EditText) a.findViewById(R.id.verify_number_edit)).setText(BackendServer.pin(PHONE));
		AppRun.tap(a.findViewById(R.id.get_phoneNun_layout_image));
		Intent next = AppRun.nextIntent(a, 30000);
		assertEquals(HomeActivity_.class.getName(), next.getComponent().getClassName());
		assertTrue(choice.isFinishing());
		assertEquals("Ann", a.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("nickname", ""));
	}
}
