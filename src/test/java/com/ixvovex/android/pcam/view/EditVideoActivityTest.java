/*
 * Exercises the movie editor against the backend. setUp builds a three-slice movie from Ann's own
 * slice and slices owned by Bob and Cid, and registers an Events subscriber on the default
 * EventBus. tearDown must unregister it so later tests find no stale subscriber. The static
 * helpers open, recycler, holder, click and confirm are shared with the chooser and preview tests;
 * they lay out the list before looking up holders and settle the looper after each click. The
 * tests cover reorder, report, delete, subtitle and save, failed saves, the back prompt, and
 * deleting an emptied movie.
 */
package com.ixvovex.android.pcam.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.dialog.NoticeAlertDialog;
import com.ixvovex.android.pcam.infomation.SliceInfo;
import com.ixvovex.android.pcam.main.utils.VideoRefreshNotify;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 34: the editor loads the movie's slices, reorders, deletes, takes subtitles and saves through mv/edit. */
@RunWith(RobolectricTestRunner.class)
public class EditVideoActivityTest {

	/**
	 * Collects every VideoRefreshNotify posted while registered; this EventBus finds the handler
	 * by the method name onEvent, so renaming it would stop delivery.
	 */
	public static class Events {
		public final List<VideoRefreshNotify> got = new ArrayList<VideoRefreshNotify>();

		public void onEvent(VideoRefreshNotify n) {
			got.add(n);
		}
	}

	private final Events events = new Events();
	private BackendServer.Slice a, b, c;
	private BackendServer.Movie movie;

	@Before
	public void setUp() {
		AppRun.startServer();
		BackendServer.User me = EditFixture.signIn("Ann");
		int tag = EditFixture.tag("Sea").id;
		a = EditFixture.slice(me, tag, "3000");
		// Bob's length has a fractional part so the save can be checked to drop it when timing
		// subtitles.
		b = EditFixture.slice(EditFixture.user("Bob"), tag, "2000.5");
		c = EditFixture.slice(EditFixture.user("Cid"), tag, "1500");
		movie = EditFixture.movie(me, tag, a, b, c);
		EventBus.getDefault().register(events);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(events);
	}

	/** The editor as the tag page's "more" → edit opens it, once mv/detail has filled its rows (slices + footer). */
	static Activity open(BackendServer.Movie movie, int rows) {
		// The from extra selects the editor's entry point; the video-list value is used here.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class)
				.putExtra("mvId", movie.id).putExtra("from", EditVideoActivity.FROM_VIDEO_LIST_PAGE_ACTIVITY);
		Activity edit = AppRun.launch(i);
		// rows counts the footer too, so a three-slice movie waits for 4.
		assertTrue(AppRun.waitFor(() -> recycler(edit).getAdapter().getItemCount() == rows, 30000));
		return edit;
	}

	static RecyclerView recycler(Activity edit) {
		return (RecyclerView) edit.findViewById(R.id.edit_recycle_view);
	}

	static RecyclerView.ViewHolder holder(Activity edit, int position) {
		RecyclerView rv = recycler(edit);
		// Measured and laid out at 480x2000 before each lookup so the holders exist; without a
		// layout pass findViewHolderForAdapterPosition can return null.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 2000);
		return rv.findViewHolderForAdapterPosition(position);
	}

	static void click(Activity edit, int position, int id) {
		assertTrue(holder(edit, position).itemView.findViewById(id).performClick());
		// settle runs pending main-thread work, so the next assertion sees the click's effects.
		AppRun.settle(50);
	}

	private static List<String> names(Activity edit) {
		List<String> out = new ArrayList<String>();
		// Stops one short of the count to skip the footer row, which has no name.
		for (int i = 0; i < recycler(edit).getAdapter().getItemCount() - 1; i++) {
			out.add(((TextView) holder(edit, i).itemView.findViewById(R.id.edit_item_name)).getText().toString());
		}
		return out;
	}

	/** Confirms the latest NoticeAlertDialog after checking its text. */
	static void confirm(int text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof NoticeAlertDialog && d.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(text),
				((TextView) d.findViewById(R.id.dialog_notice_text)).getText().toString());
		d.findViewById(R.id.confirm_button).performClick();
		AppRun.settle(50);
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void reorderDeleteSubtitleAndSave() throws Exception {
		Activity edit = open(movie, 4);
		assertEquals(Arrays.asList("Ann", "Bob", "Cid"), names(edit));

		// Drag Cid above Bob, as ItemTouchHelper drives its callback; the footer neither moves nor takes a drop.
		RecyclerView rv = recycler(edit);
		// ItemTouchHelper keeps its callback in a private field, so reflection pulls it out and
		// the test calls the same methods a real drag would.
		Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
		f.setAccessible(true);
		// The touch helper is the first item decoration attached to the list.
		ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(0));
		// Zero movement flags for position 3, the footer, mean it cannot be dragged; canDropOver
		// false keeps a slice from landing on it.
		assertEquals(0, drag.getMovementFlags(rv, holder(edit, 3)));
		assertFalse(drag.canDropOver(rv, holder(edit, 2), holder(edit, 3)));
		// Moving the holder at position 2 onto position 1 swaps Cid above Bob.
		assertTrue(drag.onMove(rv, holder(edit, 2), holder(edit, 1)));
		assertEquals(Arrays.asList("Ann", "Cid", "Bob"), names(edit));

		// Report Bob's slice (job 32 as a slice report).
		click(edit, 2, R.id.edit_item_editor_menu);
		click(edit, 2, R.id.edit_item_report);
		Intent report = shadowOf(edit).getNextStartedActivity();
		assertEquals(ReportAvtivity.class.getName(), report.getComponent().getClassName());
		// The report carries Bob's slice id and the movie id; isMv false marks it as a slice
		// report, and the default of true makes a missing extra fail.
		assertEquals(b.id, report.getIntExtra("videoId", 0));
		assertEquals(movie.id, report.getIntExtra("mvId", 0));
		assertFalse(report.getBooleanExtra("isMv", true));

		// Delete Ann's slice after confirming.
		click(edit, 0, R.id.edit_item_editor_menu);
		click(edit, 0, R.id.edit_item_delete);
		confirm(R.string.confirm_del_video);
		assertEquals(Arrays.asList("Cid", "Bob"), names(edit));

		// Bob's thumbnail opens the preview; its subtitle comes back as result 121.
		click(edit, 1, R.id.edit_item_img);
		Intent preview = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(b.id, ((SliceInfo.Slice) preview.getSerializableExtra("slice")).getVideoId());
		shadowOf(edit).receiveResult(preview, 121, new Intent().putExtra("subtitle", "Hi"));

		TextView complete = (TextView) edit.findViewById(R.id.tv_complete);
		complete.performClick();
		// Runs pending fragment transactions so the progress dialog fragment can be found by its
		// tag at once.
		edit.getFragmentManager().executePendingTransactions();
		assertNotNull(edit.getFragmentManager().findFragmentByTag("dialog"));
		assertTrue(AppRun.waitFor(edit::isFinishing, 30000));
		// Server order is now Cid then Bob, matching the drag and the delete. In the subtitle,
		// Bob's entry starts where Cid's 1500 ms end and closes at 1500 + 2000 − 1 = 3499 ms.
		assertEquals(Arrays.asList(c.id, b.id), movie.sliceIds);
		// Cid (1500 ms) has no text but moves the time on; Bob's 2000.5 ms count as 2000.
		assertEquals("1\n00:00:01,500 --> 00:00:03,499\n<font size=12>{/fs12}Hi\n\n", movie.subtitle);
		assertEquals(str(R.string.edit_success), ShadowToast.getTextOfLatestToast());
		// A successful save posts exactly one refresh event, flagged for the video list page.
		assertEquals(1, events.got.size());
		assertTrue(events.got.get(0).isVideoListActivityPageRefresh);
	}

	@Test
	public void refusedOrFailedSaveKeepsTheScreenUsable() {
		Activity edit = open(movie, 4);
		TextView complete = (TextView) edit.findViewById(R.id.tv_complete);

		// With the movie gone, mv/edit refuses the save, which gives edit_failed rather than the
		// network message.
		BackendServer.movies.remove(movie.id);
		complete.performClick();
		assertTrue(AppRun.waitFor(() -> str(R.string.edit_failed).equals(ShadowToast.getTextOfLatestToast()), 30000));
		// After each failure the complete button is enabled again and no progress dialog remains,
		// so the user can retry.
		assertTrue(complete.isEnabled());
		assertNull(edit.getFragmentManager().findFragmentByTag("dialog"));

		BackendServer.movies.put(movie.id, movie);
		// The second attempt fails at the request instead, which gives the network message.
		BackendServer.failing.add("mv/edit");
		complete.performClick();
		assertTrue(AppRun.waitFor(() -> str(R.string.please_check_net).equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertTrue(complete.isEnabled());
		assertNull(edit.getFragmentManager().findFragmentByTag("dialog"));
		assertFalse(edit.isFinishing());
		// Neither failure changed the server's slice order or posted a refresh event.
		assertEquals(Arrays.asList(a.id, b.id, c.id), movie.sliceIds);
		assertTrue(events.got.isEmpty());
	}

	@Test
	public void backAsksFirst() {
		Activity edit = open(movie, 4);
		edit.findViewById(R.id.edit_backImgBtn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// onKeyDown returns true: the back key is consumed and shows the prompt again instead of
		// closing.
		assertTrue(edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(edit.isFinishing());
		confirm(R.string.edit_back_text);
		assertTrue(edit.isFinishing());
	}

	@Test
	public void emptiedMovieIsDeletedInsteadOfSaved() {
		Activity edit = open(movie, 4);
		// Deleting row 0 three times empties the movie, because the next slice moves up to
		// position 0 after each delete.
		for (int i = 0; i < 3; i++) {
			click(edit, 0, R.id.edit_item_editor_menu);
			click(edit, 0, R.id.edit_item_delete);
			confirm(R.string.confirm_del_video);
		}
		// A dismissed prompt or a failed delete leaves the button usable.
		TextView complete = (TextView) edit.findViewById(R.id.tv_complete);
		complete.performClick();
		// Clicking the dialog's layout rather than a button leaves without confirming.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layout).performClick();
		assertTrue(complete.isEnabled());
		BackendServer.failing.add("mv/delete");
		complete.performClick();
		// An emptied movie asks to delete the whole movie instead of saving it.
		confirm(R.string.delete_total_mv);
		assertTrue(AppRun.waitFor(() -> str(R.string.please_check_net).equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertTrue(complete.isEnabled());
		BackendServer.failing.clear();
		complete.performClick();
		confirm(R.string.delete_total_mv);
		assertTrue(AppRun.waitFor(edit::isFinishing, 30000));
		assertFalse(BackendServer.movies.containsKey(movie.id));
		// No mv/edit request was ever sent; lastRequests records each endpoint path that was hit.
		assertFalse(BackendServer.lastRequests.containsKey("mv/edit"));
		assertEquals(str(R.string.movie_deleted), ShadowToast.getTextOfLatestToast());
	}
}
