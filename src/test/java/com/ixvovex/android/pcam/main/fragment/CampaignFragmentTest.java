/*
 * Tests the home screen's campaign page: a banner fed by the server's ad list and a paged list of
 * tags. open brings up the home screen and returns the banner's inner ViewPager, or null when the
 * banner stays hidden. tapBanner plays a tap through the web page opened for result and hands its
 * result back to home, which moves the home pager. The fields hold the home screen, its pager and
 * the campaign page between these helpers and the tests.
 */
package com.ixvovex.android.pcam.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.main.banner.activity.WebviewActivity;
import com.ixvovex.android.pcam.main.banner.lib.CycleViewPager;
import com.ixvovex.android.pcam.tool.WebAddress;
import com.ixvovex.android.pcam.view.VideoListPageActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the campaign page, its banner from the ad host and the tag list. */
@RunWith(RobolectricTestRunner.class)
public class CampaignFragmentTest {
	/**
	 * Set by open and read by the tests and tapBanner.
	 */
	Activity home;
	ViewPager pages;
	View page;

	@Before
	public void setUp() {
		AppRun.startServer();
		AppRun.signIn("+8613800000001", "Ann");
	}

	@After
	public void tearDown() {
		AppRun.closeAll();
		VideoRecoderFragment.thisTitleName = WebAddress.WCTTitleName;
		VideoRecoderFragment.thisTitleId = WebAddress.WCTTitleID;
	}

	/** The home screen's campaign page; returns the banner's pager once the ad host's list has arrived. */
	private ViewPager open() {
		home = AppRun.open(HomeActivity_.class, null);
		pages = (ViewPager) home.findViewById(R.id.viewpager);
		page = ((CampaignFragment) pages.getAdapter().instantiateItem(pages, 2)).getView();
		// The banner appears only after the ad list arrives, so a null return means it stayed
		// hidden for 5000 ms.
		if (!AppRun.waitFor(() -> page.findViewById(R.id.banner_layout).getVisibility() == View.VISIBLE, 5000)) return null;
		CycleViewPager cycle = (CycleViewPager) home.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		// The banner fragment's first child is the pager that holds the pictures.
		return (ViewPager) ((ViewGroup) cycle.getView()).getChildAt(0);
	}

	/** Taps the banner's current picture, brings up the web page it opens for result, taps a button there and hands the result back. */
	private Activity tapBanner(ViewPager banner, int button) {
		// Lets a slide that is under way reach its scroll position before the tap.
		AppRun.advance(1000);
		banner.computeScroll(); // the frame that ends a slide (the host draws no frames)
		AppRun.tap(banner);
		Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
		Activity web = AppRun.open(WebviewActivity.class, started);
		web.findViewById(button).performClick();
		assertTrue(web.isFinishing());
		// Returns the web page's result to home, where it can move the home pager.
		shadowOf(home).receiveResult(started, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		return web;
	}

	@Test
	public void severalAdsCycleAndATapOpensTheirPageWhoseButtonsPickTheRecordingTitleAndPage() {
		ViewPager banner = open();
		// Four pages, with the first ad on page 1: tapping it opens the first banner's URL and
		// "Campaign 1".
		assertEquals(4, banner.getAdapter().getCount());
		assertEquals(1, banner.getCurrentItem());
		Activity web = tapBanner(banner, R.id.webview_take_photo);
		assertEquals(BackendServer.banners.get(0).get("adBrowserAction"), shadowOf((WebView) web.findViewById(R.id.banner_webview)).getLastLoadedUrl());
		assertEquals("Campaign 1", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
		// A banner's take-photo uses the ad title with the default title id, unlike the launch
		// ad's own titleid.
		assertEquals("Campaign 1 " + WebAddress.WCTTitleID, VideoRecoderFragment.thisTitleName + " " + VideoRecoderFragment.thisTitleId);
		assertEquals(1, pages.getCurrentItem());

		// After 2000 ms the banner has moved on to the second ad, "Campaign 2".
		AppRun.advance(2000);
		assertEquals(2, banner.getCurrentItem());
		web = tapBanner(banner, R.id.webview_select_from_self);
		assertEquals("Campaign 2", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
		// Select-from-self moves home to the user page (0); back starts home and leaves it on the
		// campaign page (2).
		assertEquals(0, pages.getCurrentItem());

		web = tapBanner(banner, R.id.image_back);
		assertEquals(HomeActivity_.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, pages.getCurrentItem());
	}

	@Test
	public void oneAdShowsAloneAndAFailingAdHostHidesTheBanner() {
		// With only one ad there is a single page, and it does not move even after 6000 ms.
		BackendServer.banners.remove(1);
		ViewPager banner = open();
		assertEquals(1, banner.getAdapter().getCount());
		AppRun.advance(6000);
		assertEquals(0, banner.getCurrentItem());

		// With no ad list, open returns null and the banner stays gone.
		BackendServer.banners = null;
		assertNull(open());
		assertEquals(View.GONE, page.findViewById(R.id.banner_layout).getVisibility());
	}

	@Test
	public void tagsComeInPagesOfTenAndARowOpensTheTagsMovies() {
		BackendServer.User bob = AppRun.signIn("+8613800000002", "Bob");
		bob.icon = BackendServer.MEDIA_URL + "coverAd.png";
		// Eleven movies by Bob give eleven tags, one more than a page of ten.
		for (int i = 0; i < 11; i++) AppRun.movie(bob, "Tag" + i, 10);
		// Signing Ann in last makes her the user the home screen opens for.
		AppRun.signIn("+8613800000001", "Ann");
		open();
		ListView list = (ListView) page.findViewById(R.id.xlist_view);
		assertTrue(AppRun.waitFor(() -> AppRun.rows(list).getCount() == 10, 30000));
		View row = AppRun.row(list, 0);
		// The newest tag comes first, and titles are wrapped as "# name #".
		assertEquals("# Tag10 #", ((TextView) row.findViewById(R.id.eventTitle)).getText().toString());
		// The first avatar loads from Bob's icon.
		assertTrue(AppRun.waitFor(() -> ((ImageView) row.findViewById(R.id.headCover1)).getDrawable() != null, 30000));
		// After load-more, the eleventh row holds the oldest tag, Tag0.
		assertTrue(AppRun.loadMore(list));
		AppRun.advance(1000);
		assertTrue(AppRun.waitFor(() -> AppRun.rows(list).getCount() == 11, 30000));

		AppRun.row(list, 10).findViewById(R.id.act_map_adapter_layout).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoListPageActivity_.class.getName(), open.getComponent().getClassName());
		assertEquals("Tag0", open.getStringExtra("title"));
		// The tag id must match that of the first movie in the server's map.
		assertEquals(BackendServer.movies.values().iterator().next().tagId, open.getIntExtra("tagId", 0));
	}
}
