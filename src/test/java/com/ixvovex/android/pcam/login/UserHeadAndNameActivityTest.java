/*
 * Tests the nickname-and-avatar screen shown after a first sign-in. Each test signs a user in,
 * opens the screen with the isPhoneLogin extra, and works the avatar picker or the stored avatar.
 * It then submits through submit, which also takes the finished screen down. The checks compare
 * the server's user record with the "user_info" preferences, including an avatar upload that may
 * finish after the screen has closed.
 */
package com.ixvovex.android.pcam.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.SelectHeadActivity;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: nickname and avatar after the first sign-in. */
@RunWith(RobolectricTestRunner.class)
public class UserHeadAndNameActivityTest {

	@Before
	public void setUp() {
		AppRun.startServer();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	/**
	 * The extra selects the phone or WeChat behaviour: true for a phone sign-in, false for WeChat,
	 * which has a stored name and avatar.
	 */
	private static ActivityController<UserHeadAndNameActivity> open(boolean isPhoneLogin) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserHeadAndNameActivity.class);
		i.putExtra("isPhoneLogin", isPhoneLogin);
		return Robolectric.buildActivity(UserHeadAndNameActivity.class, i).setup();
	}

	/** Submits, and once the screen finishes itself takes it down as the system would; returns the next screen's intent. */
	private static Intent submit(ActivityController<UserHeadAndNameActivity> c) {
		AppRun.tap(c.get().findViewById(R.id.set_customer_name_layout_image));
		Intent next = AppRun.nextIntent(c.get(), 30000);
		// Destroying the finished screen runs its teardown, so the later icon checks show that an
		// upload started before closing still completes.
		if (c.get().isFinishing()) c.pause().stop().destroy();
		return next;
	}

	@Test
	public void phoneUserPicksAnAvatarAndANickname() {
		// An empty nickname makes this a user who has not yet set one.
		BackendServer.User u = AppRun.signIn("+8613800000001", "");
		ActivityController<UserHeadAndNameActivity> c = open(true);
		Activity a = c.get();
		a.findViewById(R.id.login_head).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SelectHeadActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The screen asks for the picker's result with request code 3.
		assertEquals(3, pick.requestCode);

		Activity select = Robolectric.buildActivity(SelectHeadActivity.class, pick.intent).setup().get();
		select.findViewById(R.id.select_head_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// The camera returns its photo under "data"; the picker is expected to finish with
		// RESULT_OK and pass a result on.
		shadowOf(select).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// The picker's result intent goes back to the name screen as the result of request 3.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		while (shadowOf(a).getNextStartedActivity() != null) ; // the picker and the camera, already handled

		// Three refusals in turn: an empty name gives a toast, a name with a space gives the
		// type-error toast, and 21 one-byte letters leave the field empty.
		AppRun.type(a, R.id.name_edit, "");
		AppRun.tap(a.findViewById(R.id.set_customer_name_layout_image));
		assertEquals(a.getString(R.string.please_input_nickname), ShadowToast.getTextOfLatestToast());
		AppRun.type(a, R.id.name_edit, "Ann B");
		AppRun.tap(a.findViewById(R.id.set_customer_name_layout_image));
		assertEquals(a.getString(R.string.input_type_error), ShadowToast.getTextOfLatestToast());
		AppRun.type(a, R.id.name_edit, "abcdefghijklmnopqrstu");
		assertEquals("more than 20 bytes are refused", "", ((TextView) a.findViewById(R.id.name_edit)).getText().toString());

		// Chinese characters, an underscore and a digit are accepted, and submitting leads home.
		AppRun.type(a, R.id.name_edit, "安妮_1");
		Intent next = submit(c);
		assertEquals(HomeActivity_.class.getName(), next.getComponent().getClassName());
		assertEquals("安妮_1", u.nickname);
		assertEquals("安妮_1", prefs().getString("nickname", ""));
		// The avatar upload answers separately, so the test waits until the server's icon is set
		// and matches the stored one.
		assertTrue(AppRun.waitFor(() -> !u.icon.isEmpty() && u.icon.equals(prefs().getString("icon", "")), 30000));
	}

	@Test
	public void weChatUserKeepsTheStoredNameAndAvatar() throws Exception {
		BackendServer.User u = AppRun.signIn("+8613800000002", "");
		// A 640-pixel avatar big enough that its upload finishes after the profile update.
		BackendServer.files.put("wechat.png", noise(640));
		prefs().edit().putString("nickname", "Wei").putString("icon", BackendServer.MEDIA_URL + "wechat.png").commit();
		ActivityController<UserHeadAndNameActivity> c = open(false);
		// The stored nickname is only a hint, not text, yet submitting with the field empty still
		// keeps "Wei" as the nickname.
		assertEquals("Wei", ((TextView) c.get().findViewById(R.id.name_edit)).getHint().toString());
		ImageView head = (ImageView) c.get().findViewById(R.id.login_head);
		assertTrue("the stored avatar is shown", AppRun.waitFor(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 640, 30000));

		Intent next = submit(c);
		assertEquals(HomeActivity_.class.getName(), next.getComponent().getClassName());
		assertEquals("Wei", u.nickname);
		// The large avatar's upload answers after the profile: closing the screen must not drop it.
		assertTrue(AppRun.waitFor(() -> !u.icon.isEmpty() && u.icon.equals(prefs().getString("icon", "")), 30000));
	}

	@Test
	public void weChatUserKeepsAPickedAvatarWhenBackOnTheScreen() {
		AppRun.signIn("+8613800000003", "");
		prefs().edit().putString("nickname", "Wei").putString("icon", BackendServer.MEDIA_URL + "coverAd.png").commit();
		ActivityController<UserHeadAndNameActivity> c = open(false);
		Activity a = c.get();
		ImageView head = (ImageView) a.findViewById(R.id.login_head);
		// coverAd.png is 64 x 36 pixels: shown as a 36-pixel circle.
		assertTrue("the stored avatar is shown", AppRun.waitFor(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 36, 30000));
		head.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The result arrives while the screen is stopped, as it would after returning from the
		// picker.
		c.pause().stop();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("bitmap", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
		c.restart().resume();
		Drawable picked = head.getDrawable();
		// After the restart, the stored avatar must not replace the picked one within 3000 ms.
		assertFalse(AppRun.waitFor(() -> head.getDrawable() != picked, 3000));
	}

	/** A photo-sized PNG of random pixels: its upload is large and slow. */
	private static byte[] noise(int size) throws java.io.IOException {
		// Seed 1 makes the noise the same on every run, and random pixels barely compress, so the
		// PNG stays large.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.util.Random r = new java.util.Random(1);
		// Fills row by row: x = size lands at column 0, row 1.
		for (int x = 0; x < size * size; x++) img.setRGB(x % size, x / size, r.nextInt());
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
