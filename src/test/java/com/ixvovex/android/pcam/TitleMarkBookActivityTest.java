/*
 * Tests the tag chooser the recorder opens for result. Typing searches the server and tapping a
 * row returns that tag, while the add row creates a new tag or returns the existing one whose name
 * matches in any case. setUp resets the recorder's static current tag to WebAddress.WCTTitleName
 * and WCTTitleID so each test starts from it. serverTag puts tags straight into
 * BackendServer.tags, and rows() lists the adapter's names, which for a fresh chooser with nothing
 * typed are the recently chosen tags.
 */
package com.ixvovex.android.pcam;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovex.android.pcam.infomation.SeacherMarkBookInfo;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.main.fragment.VideoRecoderFragment;
import com.ixvovex.android.pcam.tool.WebAddress;
import com.ixvovex.android.pcam.widget.CircleProgressBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: choose or create the tag of the next clip, for the recorder on home page 1. */
@RunWith(RobolectricTestRunner.class)
public class TitleMarkBookActivityTest {
	BackendServer.User user;

	@Before
	public void setUp() {
		AppRun.startServer();
		user = AppRun.signIn("+8613800000018", "Tagger");
		VideoRecoderFragment.thisTitleName = WebAddress.WCTTitleName;
		VideoRecoderFragment.thisTitleId = WebAddress.WCTTitleID;
	}

	private BackendServer.Tag serverTag(String name) {
		BackendServer.Tag t = new BackendServer.Tag();
		// Ids follow the map size: the first tag gets 900, the second 901.
		t.id = 900 + BackendServer.tags.size();
		t.name = name;
		BackendServer.tags.put(t.id, t);
		return t;
	}

	/** The chooser as the recorder opens it. */
	private Activity chooser() {
		return Robolectric.buildActivity(TitleMarkBookActivity_.class, new Intent()).setup().get();
	}

	private static List<String> rows(Activity chooser) {
		ListView list = chooser.findViewById(R.id.title_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((SeacherMarkBookInfo) list.getAdapter().getItem(i)).markBookName);
		return names;
	}

	private static void type(Activity chooser, String text) {
		((EditText) chooser.findViewById(R.id.title_edittext)).setText(text);
	}

	@Test
	public void searchedTagChosenComesBackToTheRecorderAndIntoTheRecentList() {
		BackendServer.Tag picnic = serverTag("Picnic");
		serverTag("Pier");
		Activity home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		home.findViewById(R.id.text_click_layout).performClick();
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		Activity chooser = AppRun.launch(request.intent);
		// Nothing typed and nothing chosen yet, so the list starts empty.
		assertEquals(0, rows(chooser).size());
		type(chooser, "Pi");
		// "Pi" matches both seeded tags; the add row stays visible beside the matches.
		assertTrue(AppRun.waitFor(() -> rows(chooser).size() == 2, 30000));
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.add_title_layout).getVisibility());
		ListView list = chooser.findViewById(R.id.title_list);
		list.performItemClick(null, 0, 0);
		assertTrue(chooser.isFinishing());
		// The choice comes back with result code 0, which the recorder accepts as shown below.
		assertEquals(0, shadowOf(chooser).getResultCode());
		Intent data = shadowOf(chooser).getResultIntent();
		assertEquals(picnic.id, data.getIntExtra("titleNameId", 0));

		shadowOf(home).receiveResult(request.intent, 0, data);
		// The recorder wraps the chosen name in "# " and " #".
		assertEquals("# Picnic #", ((TextView) home.findViewById(R.id.title_text)).getText().toString());
		// A touch-down on the record control sets the progress bar's maximum for the current tag.
		home.findViewById(R.id.videoController).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(200, ((CircleProgressBarView) home.findViewById(R.id.circleProgressBarView)).getMax()); // 10 s for other tags
		// A fresh chooser now lists the chosen tag, so the choice was kept as recent.
		assertEquals("[Picnic]", rows(chooser()).toString());
	}

	@Test
	public void typedTagIsCreatedOrTheExistingOneReturned() {
		serverTag("Picnic");
		Activity first = chooser();
		type(first, "Kite");
		assertTrue(AppRun.waitFor(() -> BackendServer.lastRequests.containsKey("event/search"), 30000));
		// The search request is seen first, then 300 ms lets its reply update the add row.
		AppRun.settle(300);
		assertEquals(View.VISIBLE, first.findViewById(R.id.add_title_layout).getVisibility());
		first.findViewById(R.id.add_title).performClick();
		// The add button is disabled as soon as it is tapped, before the create reply arrives.
		assertFalse(first.findViewById(R.id.add_title).isEnabled());
		assertTrue(AppRun.waitFor(first::isFinishing, 30000));
		Intent created = shadowOf(first).getResultIntent();
		BackendServer.Tag kite = BackendServer.tags.get(created.getIntExtra("titleNameId", 0));
		assertEquals("Kite", kite.name);
		assertEquals(user.id, kite.creatorId);
		assertEquals("Kite", created.getStringExtra("titleName"));

		Activity second = chooser();
		// Lowercase text still finds "Picnic", and add then returns the stored spelling instead of
		// creating a second tag.
		type(second, "picnic");
		assertTrue(AppRun.waitFor(() -> rows(second).contains("Picnic"), 30000));
		assertEquals(View.VISIBLE, second.findViewById(R.id.add_title_layout).getVisibility());
		second.findViewById(R.id.add_title_layout).performClick();
		assertTrue(AppRun.waitFor(second::isFinishing, 30000));
		assertEquals(0, shadowOf(second).getResultCode());
		assertEquals("Picnic", shadowOf(second).getResultIntent().getStringExtra("titleName"));
		// Recent tags are newest first: Picnic, chosen last, comes before Kite.
		assertEquals("[Picnic, Kite]", rows(chooser()).toString());
	}

	@Test
	public void badTextIsRefusedAndAFailedCreateCanBeTriedAgain() {
		Activity chooser = chooser();
		// A space or "!" is refused as typed with a toast; afterwards neither search nor create is
		// sent, even when add is tapped.
		type(chooser, "a b!");
		assertEquals(chooser.getString(R.string.input_type_error), ShadowToast.getTextOfLatestToast());
		chooser.findViewById(R.id.add_title).performClick();
		AppRun.settle(300);
		assertFalse(BackendServer.lastRequests.containsKey("event/search"));
		assertFalse(BackendServer.lastRequests.containsKey("event/create"));
		type(chooser, "Kite");
		assertTrue(AppRun.waitFor(() -> BackendServer.lastRequests.containsKey("event/search"), 30000));
		// With no sessions the create fails; the button must be enabled again and the chooser must
		// stay open so the user can retry.
		BackendServer.sessions.clear();
		chooser.findViewById(R.id.add_title).performClick();
		assertTrue(AppRun.waitFor(() -> chooser.getString(R.string.fail_to_create_event).equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertTrue(chooser.findViewById(R.id.add_title).isEnabled());
		assertFalse(chooser.isFinishing());
		// Clearing the text hides the add row.
		type(chooser, "");
		assertEquals(View.GONE, chooser.findViewById(R.id.add_title_layout).getVisibility());
	}
}
