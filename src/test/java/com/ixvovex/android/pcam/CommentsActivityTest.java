/*
 * Drives the comments screen under Robolectric against BackendServer, whose static lists and
 * request log the tests both seed and inspect. setUp starts the server, signs in the viewer,
 * registers a second account and gives it one movie. comment() then puts back-dated comments on
 * that movie before open() builds the activity. The list helpers read through the header adapter
 * so that row indices skip the header views, and every result that depends on a server reply is
 * polled with AppRun.waitFor.
 */
package com.ixvovex.android.pcam;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovex.android.pcam.view.VideoListActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 29: a movie's comments (mv/getcomments) and a new one (mv/comment). */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {
	/**
	 * me is the viewer whose new comment must carry its id; bob owns the movie and writes the
	 * seeded comment.
	 */
	BackendServer.User me, bob;
	BackendServer.Movie movie;

	@Before
	public void setUp() {
		AppRun.startServer();
		me = AppRun.signIn("+8613800000001", "Ann");
		// bob is made with BackendServer.account rather than AppRun.signIn, so me stays the user
		// the app posts as; the nickname set next is what the row must show.
		bob = BackendServer.account("phone", "+8613800000002");
		bob.nickname = "Bob";
		movie = AppRun.movie(bob, "Trip", 10);
	}

	/**
	 * Writes straight into the server's list; createdAt is in seconds, so ageSeconds 180 puts it
	 * three minutes back, which the row renders as "3" followed by the minutes string.
	 */
	private void comment(BackendServer.User by, String text, long ageSeconds) {
		BackendServer.Comment c = new BackendServer.Comment();
		c.mvId = movie.id;
		c.playerId = by.id;
		c.comment = text;
		c.createdAt = System.currentTimeMillis() / 1000 - ageSeconds;
		BackendServer.comments.add(c);
	}

	/** The intent the comment buttons build. */
	private Activity open(int mvId) {
		// The movie id travels as the int extra "MVID"; the refusal test passes 999, an id with no
		// movie.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity_.class).putExtra("MVID", mvId);
		// setup() runs the lifecycle through resume, so the load request is sent before this
		// returns, but its reply still has to be waited for.
		return Robolectric.buildActivity(CommentsActivity_.class, i).setup().get();
	}

	private static int rows(ListView list) {
		// Counts data rows only, without the header views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(ListView list, int n) {
		// getView on the header adapter indexes the headers first, so n is shifted past them.
		return list.getAdapter().getView(list.getHeaderViewsCount() + n, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheCommentsAndPostsANewOneButNoEmptyOne() {
		comment(bob, "First!", 180);
		Activity a = open(movie.id);
		ListView list = a.findViewById(R.id.comments_list_view);
		assertTrue(AppRun.waitFor(() -> rows(list) == 1, 30000));
		assertEquals("Bob", text(row(list, 0), R.id.comment_name));
		assertEquals("First!", text(row(list, 0), R.id.comment_text));
		assertEquals("3" + a.getString(R.string.minutes), text(row(list, 0), R.id.comment_time));

		EditText box = a.findViewById(R.id.comment_edit);
		// Whitespace-only text must send nothing; settle gives any request 500 ms to reach
		// lastRequests before asserting there was none.
		box.setText("   ");
		a.findViewById(R.id.comment_send).performClick();
		AppRun.settle(500);
		assertNull(BackendServer.lastRequests.get("mv/comment"));

		box.setText("Nice one");
		a.findViewById(R.id.comment_send).performClick();
		assertTrue(AppRun.waitFor(() -> rows(list) == 2, 30000));
		// The list reloads after a post and the new comment lands at row 0, ahead of the seeded
		// one.
		assertEquals("Nice one", text(row(list, 0), R.id.comment_text));
		assertEquals("Ann", text(row(list, 0), R.id.comment_name));
		assertEquals("", box.getText().toString());
		assertEquals(2, BackendServer.comments.size());
		// Index 1 because the server list keeps insertion order, seeded comment first.
		assertEquals(me.id, BackendServer.comments.get(1).playerId);

		// Row 1 now holds the seeded comment, so tapping its avatar must open its author's video
		// list by "userId".
		row(list, 1).findViewById(R.id.comment_head).performClick();
		Intent user = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoListActivity_.class.getName(), user.getComponent().getClassName());
		assertEquals(bob.id, user.getIntExtra("userId", 0));
	}

	@Test
	public void aRefusedCommentKeepsTheTextAndSaysSo() {
		// With no movie 999 the server refuses the post; the text must survive and the send button
		// must be usable again for a retry.
		Activity a = open(999);
		((EditText) a.findViewById(R.id.comment_edit)).setText("Good one");
		a.findViewById(R.id.comment_send).performClick();
		assertTrue(AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 30000));
		assertEquals(a.getString(R.string.comment_send_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("Good one", ((EditText) a.findViewById(R.id.comment_edit)).getText().toString());
		assertTrue(a.findViewById(R.id.comment_send).isEnabled());
	}
}
