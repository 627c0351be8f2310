/*
 * Tests the home screen's three-page pager after a signed-in start. Pages are switched by posting
 * VideoRefreshNotify on the default EventBus, which the screen handles. The back key then needs
 * two presses to leave, and the second also stops FxService_. closeAll in tearDown closes what the
 * test opened.
 */
package com.ixvovex.android.pcam.main.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.main.fragment.CampaignFragment;
import com.ixvovex.android.pcam.main.fragment.UserPageFragment;
import com.ixvovex.android.pcam.main.fragment.VideoRecoderFragment;
import com.ixvovex.android.pcam.main.utils.VideoRefreshNotify;
import com.ixvovex.android.pcam.services.FxService_;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the home screen's three pages, page switching by VideoRefreshNotify, back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@After
	public void tearDown() {
		AppRun.closeAll();
	}

	@Test
	public void opensOnTheRecorderSwitchesPagesAndLeavesOnTheSecondBack() {
		AppRun.startServer();
		AppRun.signIn("+8613800000001", "Ann");
		Activity home = AppRun.open(HomeActivity_.class, null);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		// The home screen opens on page 1, the recorder, with the user page on the left and the
		// campaign page on the right.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof UserPageFragment);
		assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof VideoRecoderFragment);
		assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof CampaignFragment);
		// Indexed by switchPage, so element 0 is unused: 1 goes to page 0, 2 to page 2 and 3 to
		// page 1.
		int[] expected = {0, 0, 2, 1};
		for (int switchPage = 1; switchPage <= 3; switchPage++) {
			VideoRefreshNotify n = new VideoRefreshNotify();
			n.switchPage = switchPage;
			EventBus.getDefault().post(n);
			AppRun.settle(100);
			assertEquals(expected[switchPage], pager.getCurrentItem());
		}

		// The first back only shows the exit toast; only a second back finishes the screen.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.click_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		// Leaving the home screen also stops the floating service.
		assertEquals(FxService_.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
