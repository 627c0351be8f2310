/*
 * Tests the intro pager started directly through the manifest entry. It checks that the activity
 * resolves, that each of the three pages shows its string, and that a stop and restart returns the
 * pager to the first page.
 */
package com.ixvovex.android.pcam.main.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

/** Job 12: the intro pages, started as the manifest registers them (nothing in the app starts them). */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void showsThreePagesAndComesBackOnTheFirst() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class);
		// Fails if the manifest does not register the activity.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0));
		ActivityController<GuideActivity> c = Robolectric.buildActivity(GuideActivity.class, i).setup();
		ViewPager pager = (ViewPager) c.get().findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		int[] texts = {R.id.guide_page_one_text, R.id.guide_page_two_text, R.id.guide_page_thr_text};
		int[] strings = {R.string.guide_page_one_text, R.string.guide_page_two_text, R.string.guide_page_thr_text};
		for (int p = 0; p < 3; p++) {
			// Each page's view exists only once the pager has shown it, so every page is selected
			// and settled before its text is looked up.
			pager.setCurrentItem(p);
			AppRun.settle(50);
			TextView t = (TextView) pager.findViewById(texts[p]);
			assertEquals(c.get().getString(strings[p]), t.getText().toString());
		}
		// A full stop and restart cycle; afterwards the pager must be back on page 0 even though
		// the loop left it on page 2.
		c.pause().stop().restart().start().resume();
		assertEquals(0, pager.getCurrentItem());
		c.pause().stop().destroy();
	}
}
