/*
 * Checks the launch ad in two steps. UpdateEventInfoService fetches the ad list and stores link,
 * image, name and duration in the event_info prefs with hasAdvInfo set, and EventRecommendActivity
 * then reads those prefs. With data the screen loads the image, and a tap opens the web page with
 * goHome set and finishes the ad. Without data it shows its default background and goes home after
 * 3000 ms, or at once on skip.
 */
package com.ixvovex.android.pcam.homepage.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.main.banner.activity.WebviewActivity;
import com.ixvovex.android.pcam.tool.WebAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 44 and 10: the launch ad's data, then the ad screen. */
@RunWith(RobolectricTestRunner.class)
public class EventRecommendActivityTest {

	@Before
	public void setUp() {
		AppRun.startServer();
	}

	@After
	public void tearDown() {
		// eventWebUri is static, so it is reset after each test to keep one test's address out of
		// the next.
		WebAddress.eventWebUri = "";
	}

	private static SharedPreferences eventInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("event_info", Context.MODE_PRIVATE);
	}

	@Test
	public void adFromTheServiceShowsItsImageAndOpensItsPage() {
		// The sources give the service no address (WebAddress.eventWebUri is ""); here it is the stand-in's ad list.
		WebAddress.eventWebUri = BackendServer.LAUNCH_AD_URL;
		// The service reads the static address when it runs, so it is set before the service is
		// started.
		Robolectric.buildService(UpdateEventInfoService_.class, new Intent()).create().startCommand(0, 1);
		// The fetch is asynchronous, so the test polls hasAdvInfo before reading the other fields.
		assertTrue(AppRun.waitFor(() -> eventInfo().getBoolean("hasAdvInfo", false), 30000));
		assertEquals(BackendServer.MEDIA_URL + "launchAd.html", eventInfo().getString("linkUrl", ""));
		assertEquals(BackendServer.MEDIA_URL + "launchAd.png", eventInfo().getString("imgUrl", ""));
		assertEquals("Launch ad", eventInfo().getString("adName", ""));
		assertEquals(2000, eventInfo().getInt("duration", 0));

		Activity a = Robolectric.buildActivity(EventRecommendActivity_.class).setup().get();
		ImageView image = (ImageView) a.findViewById(R.id.event_image);
		assertTrue(AppRun.waitFor(() -> image.getDrawable() != null, 30000));
		assertFalse("Back is blocked", a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		image.performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(477, web.getIntExtra("titleid", 0));
		assertEquals(BackendServer.MEDIA_URL + "launchAd.html", web.getStringExtra("url"));
		assertEquals("Launch ad", web.getStringExtra("title"));
		assertTrue(web.getBooleanExtra("goHome", false));
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutAdDataTheDefaultPictureGoesHomeAfterThreeSecondsOrOnSkip() {
		Activity a = Robolectric.buildActivity(EventRecommendActivity_.class).setup().get();
		assertNotNull(a.findViewById(R.id.event_image).getBackground());
		// The default picture waits 3000 ms: nothing has started at 2900 ms, and the home intent
		// appears after 100 ms more.
		AppRun.advance(2900);
		assertNull(shadowOf(a).getNextStartedActivity());
		AppRun.advance(100);
		assertEquals(HomeActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		Activity b = Robolectric.buildActivity(EventRecommendActivity_.class).setup().get();
		// Skip goes home at once and finishes the screen, without waiting for the timer.
		b.findViewById(R.id.skip_text).performClick();
		assertEquals(HomeActivity_.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());
	}
}
