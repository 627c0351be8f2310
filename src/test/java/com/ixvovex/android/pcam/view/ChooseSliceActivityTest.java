/*
 * Drives the slice chooser that the editor starts for result. setUp signs Ann in and stores twelve
 * 1000 ms slices of hers under one tag. Each test builds a movie from some of them, opens the
 * editor and clicks the footer's choose button through choose, then launches the returned intent.
 * It reads the chooser's list through rows and ids. The tests cover paging with used slices left
 * out, handing a choice back to the editor, refusing a slice once the movie is full, and a failed
 * load-more.
 */
package com.ixvovex.android.pcam.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.adapter.EditViewAdapter;
import com.ixvovex.android.pcam.infomation.SliceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 35: the editor's "add" opens the user's own slices page by page, without those already in the movie. */
@RunWith(RobolectricTestRunner.class)
public class ChooseSliceActivityTest {

	private BackendServer.User me;
	private int tag;
	/**
	 * Kept in creation order; on a freshly started server mine.get(i) has id i + 1, which the
	 * asserted id lists rely on.
	 */
	private final List<BackendServer.Slice> mine = new ArrayList<BackendServer.Slice>();

	@Before
	public void setUp() {
		AppRun.startServer();
		me = EditFixture.signIn("Ann");
		tag = EditFixture.tag("Sea").id;
		for (int i = 0; i < 12; i++) mine.add(EditFixture.slice(me, tag, "1000"));
	}

	/** The chooser as the editor's footer button starts it, for result. */
	private static ShadowActivity.IntentForResult choose(Activity edit, int footer) {
		// footer is the adapter position of the editor's last row, equal to the number of slices
		// in the movie, e.g. 2 for a two-slice movie.
		EditVideoActivityTest.click(edit, footer, R.id.edit_view_choose);
		ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(ChooseSliceActivity.class.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	private static ListAdapter rows(Activity chooser) {
		// The ListView wraps its adapter to add header and footer views, so the chooser's own rows
		// come from the wrapped adapter; the outer count would include those extras.
		return ((HeaderViewListAdapter) ((ListView) chooser.findViewById(R.id.choose_listview)).getAdapter()).getWrappedAdapter();
	}

	private static List<Integer> ids(ListAdapter rows) {
		List<Integer> out = new ArrayList<Integer>();
		// Each row item is a SliceInfo.Slice, and the list is built from its video id.
		for (int i = 0; i < rows.getCount(); i++) out.add(((SliceInfo.Slice) rows.getItem(i)).getVideoId());
		return out;
	}

	@Test
	public void pagesHideUsedSlicesAndTheChosenOneJoinsTheMovie() {
		// Newest first: page 1 = slices 12…3, page 2 = 2, 1. The movie holds 12 and 2.
		BackendServer.Movie movie = EditFixture.movie(me, tag, mine.get(11), mine.get(1));
		Activity edit = EditVideoActivityTest.open(movie, 3);
		ShadowActivity.IntentForResult started = choose(edit, 2);
		// The editor passes the ids already in the movie, in movie order, which is how the chooser
		// knows what to leave out.
		assertEquals(Arrays.asList(12, 2), started.intent.getIntegerArrayListExtra("sliceMvIdList"));
		assertEquals(EditVideoActivity.EDIT_REQUEST_CODE, started.requestCode);

		Activity chooser = AppRun.launch(started.intent);
		ListAdapter rows = rows(chooser);
		// Nine rows, not ten, because slice 12 is left out of the first page.
		assertTrue(AppRun.waitFor(() -> rows.getCount() == 9, 30000));
		assertEquals(Arrays.asList(11, 10, 9, 8, 7, 6, 5, 4, 3), ids(rows));

		chooser.findViewById(R.id.xlistview_footer_content).performClick();
		// Idling the main looper for a second lets any delayed work from the footer click run
		// before polling.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(AppRun.waitFor(() -> rows.getCount() == 10, 30000));
		// Page 2 adds only slice 1, since 2 is used, so the tenth row (index 9) is the oldest
		// slice, mine.get(0).
		assertEquals(1, (int) ids(rows).get(9));

		// Thumbnail plays the slice full screen.
		rows.getView(9, null, null).findViewById(R.id.choose_slice_item_img).performClick();
		Intent play = shadowOf(chooser).getNextStartedActivity();
		assertEquals(FullScreenDisplayVideoActivity_.class.getName(), play.getComponent().getClassName());
		assertEquals(mine.get(0).url, play.getStringExtra("videoPath"));

		// Adding finishes the chooser with the editor's result code; receiveResult then hands that
		// result to the editor, the step the system would take on finish.
		rows.getView(9, null, null).findViewById(R.id.choose_slice_add_btn).performClick();
		assertTrue(chooser.isFinishing());
		assertEquals(EditVideoActivity.EDIT_RESULT_CODE, shadowOf(chooser).getResultCode());
		shadowOf(edit).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		AppRun.settle(50);
		EditViewAdapter adapter = (EditViewAdapter) EditVideoActivityTest.recycler(edit).getAdapter();
		// Two slices plus the footer were three rows; the added slice makes four, placed at index
		// 2 just before the footer.
		assertEquals(4, adapter.getItemCount());
		assertEquals(1, adapter.getmData().get(2).getVideoId());
	}

	@Test
	public void aSeventhSliceIsRefused() {
		// Six slices fill the movie, so the editor shows seven rows with the footer and the
		// chooser lists the other six of the twelve.
		BackendServer.Movie movie = EditFixture.movie(me, tag, mine.subList(0, 6).toArray(new BackendServer.Slice[0]));
		Activity edit = EditVideoActivityTest.open(movie, 7);
		Activity chooser = AppRun.launch(choose(edit, 6).intent);
		ListAdapter rows = rows(chooser);
		assertTrue(AppRun.waitFor(() -> rows.getCount() == 6, 30000));
		rows.getView(0, null, null).findViewById(R.id.choose_slice_add_btn).performClick();
		// A seventh slice is refused with a toast, and the chooser stays open.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enough_slice_resource), ShadowToast.getTextOfLatestToast());
		assertFalse(chooser.isFinishing());
	}

	@Test
	public void aFailedLoadMoreStopsTheFooterAndSaysSo() {
		Activity edit = EditVideoActivityTest.open(EditFixture.movie(me, tag, mine.get(0)), 2);
		Activity chooser = AppRun.launch(choose(edit, 1).intent);
		assertTrue(AppRun.waitFor(() -> rows(chooser).getCount() == 10, 30000));
		// Set only after the first page has loaded, so only the load-more request fails.
		BackendServer.failing.add("mv/personvideo");
		assertTrue(AppRun.loadMore(chooser.findViewById(R.id.choose_listview)));
		// Moves the clock 1000 ms so time-delayed work from the load-more can run.
		AppRun.advance(1000);
		assertTrue(AppRun.waitFor(() -> chooser.getString(R.string.please_check_net).equals(ShadowToast.getTextOfLatestToast()), 30000));
		// The footer spinner is hidden again after the failure, so the list no longer looks as if
		// it is loading.
		assertEquals(android.view.View.INVISIBLE, chooser.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
	}
}
