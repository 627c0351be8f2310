/*
 * Tests the dialog that "more" opens on the user's own movie in a tag page's list. setUp signs Ann
 * in through EditFixture, creates a tag and one movie of hers with one slice, opens the tag page
 * as a title tap would, and waits for that single row. more() opens the dialog and checks that
 * report is hidden for an own movie; delete() goes through the dialog and its confirm dialog. The
 * tests then check the started editor intent, the row count and the server's movies.
 */
package com.ixvovex.android.pcam.main.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.view.EditFixture;
import com.ixvovex.android.pcam.view.EditVideoActivity;
import com.ixvovex.android.pcam.view.VideoListPageActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 33: "more" on an own movie of a tag page offers edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditDialogTest {

	private BackendServer.Movie movie;
	private Activity page;
	private ListAdapter rows;

	@Before
	public void setUp() {
		AppRun.startServer();
		BackendServer.User me = EditFixture.signIn("Ann");
		BackendServer.Tag tag = EditFixture.tag("Sea");
		movie = EditFixture.movie(me, tag.id, EditFixture.slice(me, tag.id, "2000"));
		// The tag page as a movie's title opens it.
		page = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), VideoListPageActivity_.class)
				.putExtra("title", tag.name).putExtra("tagId", tag.id));
		// The list adapter is wrapped for headers and footers; the wrapped adapter counts movie
		// rows only.
		rows = ((HeaderViewListAdapter) ((ListView) page.findViewById(R.id.list_view)).getAdapter()).getWrappedAdapter();
		// The list loads off the main thread, so the test waits for its one row.
		assertTrue(AppRun.waitFor(() -> rows.getCount() == 1, 30000));
	}

	private VideoEditDialog more() {
		// A fresh row view is built for position 0 each time, so repeated calls always tap the
		// current row.
		rows.getView(0, null, null).findViewById(R.id.videoMore).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof VideoEditDialog && d.isShowing());
		assertEquals(View.GONE, d.findViewById(R.id.tvReport).getVisibility());
		return (VideoEditDialog) d;
	}

	private void delete() {
		more().findViewById(R.id.delete_layout).performClick();
		// The confirm dialog replaces the edit dialog as the latest one shown.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.confirm_button).performClick();
	}

	@Test
	public void editOpensTheEditorAndDeleteRemovesTheMovie() {
		VideoEditDialog dialog = more();
		dialog.findViewById(R.id.videoEdit_layout).performClick();
		Intent edit = shadowOf(page).getNextStartedActivity();
		assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(movie.id, edit.getIntExtra("mvId", 0));
		// The editor is told it was opened from the tag page through the from extra.
		assertEquals(EditVideoActivity.FROM_VIDEO_LIST_PAGE_ACTIVITY, edit.getIntExtra("from", 0));
		assertFalse(dialog.isShowing());

		delete();
		assertTrue(AppRun.waitFor(() -> rows.getCount() == 0, 30000));
		assertFalse(BackendServer.movies.containsKey(movie.id));
		// Deleting closes both the edit and the confirm dialog.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
	}

	@Test
	public void failedDeleteKeepsTheRow() {
		// With the delete endpoint failing, the app shows please_check_net.
		BackendServer.failing.add("mv/delete");
		delete();
		assertTrue(AppRun.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.please_check_net)
				.equals(ShadowToast.getTextOfLatestToast()), 30000));
		BackendServer.failing.clear();
		// Clearing the movies makes the server answer the next delete without the movie, which
		// gives the movie_delete_fail toast.
		BackendServer.movies.clear();
		delete();
		assertTrue(AppRun.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.movie_delete_fail)
				.equals(ShadowToast.getTextOfLatestToast()), 30000));
		// Neither failure removes the row.
		assertEquals(1, rows.getCount());
	}
}
