/*
 * Tests the ad web page opened with url, title, titleid and goHome extras. With goHome, both
 * buttons and the back key bring the home screen to the front and close the page, and the buttons
 * also set the recorder's static title and page. Without goHome, back only closes the page.
 * tearDown restores the static title fields and the isHave flag that these screens change.
 */
package com.ixvovex.android.pcam.main.banner.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.main.fragment.VideoRecoderFragment;
import com.ixvovex.android.pcam.tool.WebAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the ad web page as the launch ad opens it (goHome); without goHome (the campaign page) only the back key is left here. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
	static final String URL = BackendServer.MEDIA_URL + "banner1.html";

	@After
	public void tearDown() {
		AppRun.closeAll();
		// The recorder's title name and id are static, so they go back to their defaults after
		// each test.
		VideoRecoderFragment.thisTitleName = WebAddress.WCTTitleName;
		VideoRecoderFragment.thisTitleId = WebAddress.WCTTitleID;
		WebviewActivity.isHave = false;
	}

	private Activity web(String title, boolean goHome) {
		// titleid 1234 lets the test tell the extra apart from the default title id.
		return AppRun.open(WebviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
				.putExtra("url", URL).putExtra("title", title).putExtra("titleid", 1234).putExtra("goHome", goHome));
	}

	/** The web page went to the home screen (brought to front) and closed. */
	private Intent home(Activity web) {
		Intent next = shadowOf(web).getNextStartedActivity();
		// Compares class and flags as one string, so a failure shows both; the flags must be
		// exactly REORDER_TO_FRONT.
		assertEquals(HomeActivity_.class.getName() + " " + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getComponent().getClassName() + " " + next.getFlags());
		assertTrue(web.isFinishing());
		return next;
	}

	@Test
	public void withGoHomeTheButtonsAndBackOpenTheHomeScreen() {
		AppRun.startServer();
		AppRun.signIn("+8613800000001", "Ann");
		Activity web = web("Launch ad", true);
		assertEquals(URL, shadowOf((WebView) web.findViewById(R.id.banner_webview)).getLastLoadedUrl());
		assertEquals("Launch ad", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
		web.findViewById(R.id.webview_take_photo).performClick();
		home(web);
		// The take-photo button hands the page's title and id to the recorder.
		assertEquals("Launch ad 1234", VideoRecoderFragment.thisTitleName + " " + VideoRecoderFragment.thisTitleId);

		web = web("Launch ad", true);
		web.findViewById(R.id.webview_select_from_self).performClick();
		Activity home = AppRun.open(HomeActivity_.class, home(web));
		// Select-from-self sends the home screen to page 0 and leaves isHave false.
		assertEquals(0, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
		assertFalse(WebviewActivity.isHave);

		web = web("", true);
		// An empty title falls back to the default string.
		assertEquals(web.getString(R.string.dream_come_true), ((TextView) web.findViewById(R.id.title_text)).getText().toString());
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home(web);
	}

	@Test
	public void withoutGoHomeTheBackKeyOnlyCloses() {
		// This test makes no server calls, so it starts no server.
		Activity web = web("Campaign 1", false);
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both halves of the key press are sent; the page must close with RESULT_CANCELED and
		// start nothing.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
		assertNull(shadowOf(web).getNextStartedActivity());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
	}
}
