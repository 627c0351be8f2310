/*
 * Opens VideoListActivity_ for a userId and checks a user's movie list against BackendServer; the
 * list's adapter puts a header row first and movies after it, ten per page. Another user's list
 * offers only a report in its more dialog, plus a camera button back to HomeActivity_. One's own
 * list opens settings from the head, refuses editing on the special tag and reloads when a
 * VideoRefreshNotify is posted. Likes flip the row before the server does, and failed or dropped
 * page loads are asked for again.
 */
package com.ixvovex.android.pcam.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.SelfSettingActivity_;
import com.ixvovex.android.pcam.infomation.VideoInfo;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.main.utils.VideoRefreshNotify;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 27 (a user's movies) and job 28 (like / unlike in the rows). */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
	BackendServer.User me, bob;

	@Before
	public void setUp() {
		AppRun.startServer();
		me = AppRun.signIn("+8613800000001", "Ann");
		bob = BackendServer.account("phone", "+8613800000002");
		bob.nickname = "Bob";
	}

	@After
	public void tearDown() {
		// Runs after every test, including failed ones.
		AppRun.closeAll();
	}

	/** The intent an avatar tap builds (VideoListAdapter, UserHeadIconAdapter). */
	static Activity open(int userId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity_.class).putExtra("userId", userId);
		return AppRun.open(VideoListActivity_.class, i);
	}

	/** The view of list row n (0 = the adapter's header row), built by the app's adapter. */
	static View row(ListView list, int n) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + n, null, list);
	}

	static int rows(ListView list) {
		// Unwraps the HeaderViewListAdapter so the ListView's own header and footer views are not
		// counted. The adapter's header row is counted, so twelve movies give 11 after the first
		// page: one plus ten.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void anotherUsersMoviesInPagesWithReportTitleAndCamera() {
		for (int i = 0; i < 12; i++) AppRun.movie(bob, "Trip", 10);
		Activity a = open(bob.id);
		ListView list = a.findViewById(R.id.list_view);
		assertTrue(AppRun.waitFor(() -> rows(list) == 11, 30000));
		assertEquals("Bob", ((TextView) a.findViewById(R.id.title)).getText().toString());
		row(list, 0).findViewById(R.id.headCover).performClick();
		// On another user's list the head opens nothing.
		assertNull(shadowOf(a).getNextStartedActivity());

		assertTrue(AppRun.loadMore(list));
		AppRun.advance(1000);
		// 13 is the header row plus all twelve movies.
		assertTrue(AppRun.waitFor(() -> rows(list) == 13, 30000));

		row(list, 1).findViewById(R.id.videoMore).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		// On another user's movie the more dialog hides its llMain part and offers a report.
		assertEquals(View.GONE, more.findViewById(R.id.llMain).getVisibility());
		more.findViewById(R.id.tvReport).performClick();
		Intent report = shadowOf(a).getNextStartedActivity();
		assertEquals(ReportAvtivity.class.getName(), report.getComponent().getClassName());
		assertEquals(5011, report.getIntExtra("mvId", 0));
		assertTrue(report.getBooleanExtra("isMv", false));

		row(list, 1).findViewById(R.id.videoTitle).performClick();
		// The title opens the tag page, which shows the tag name Trip.
		Activity page = AppRun.next(a, 5000);
		assertEquals("Trip", ((TextView) page.findViewById(R.id.tv_name_list)).getText().toString());

		a.findViewById(R.id.videoTitleBarRight).performClick();
		assertEquals(HomeActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The camera button opens HomeActivity_ and closes this list.
		assertTrue(a.isFinishing());
	}

	@Test
	public void ownListOpensSettingsAndOffersEditExceptOnTheSpecialTag() {
		AppRun.movie(me, "Trip", 10);
		AppRun.movie(me, "愿望成真", 10);
		Activity a = open(me.id);
		ListView list = a.findViewById(R.id.list_view);
		// 3 is the header row plus the two movies.
		assertTrue(AppRun.waitFor(() -> rows(list) == 3, 30000));
		row(list, 0).findViewById(R.id.headCover).performClick();
		// On one's own list the head opens settings instead of nothing.
		assertEquals(SelfSettingActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		row(list, 1).findViewById(R.id.videoMore).performClick();
		// Row 1 is the newer movie, on 愿望成真. Its more button only shows the can_not_edit toast and
		// opens no dialog.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.can_not_edit), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		row(list, 2).findViewById(R.id.videoMore).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		// On the other own movie, the dialog's edit entry opens EditVideoActivity with the movie
		// id.
		more.findViewById(R.id.videoEdit_layout).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(5000, edit.getIntExtra("mvId", 0));
		assertEquals(1152, edit.getIntExtra("from", 0));

		// What the editor posts after saving a movie opened from this list.
		AppRun.movie(me, "Trip", 10);
		VideoRefreshNotify saved = new VideoRefreshNotify();
		saved.isVideoListActivityRefresh = true;
		EventBus.getDefault().post(saved);
		assertTrue(AppRun.waitFor(() -> rows(list) == 4, 30000));
	}

	@Test
	public void likeAndUnlikeFlipTheRowAndTheServer() {
		BackendServer.Movie m = AppRun.movie(bob, "Trip", 10);
		// Bob likes his own movie, so the count starts at 1 before Ann taps.
		m.likes.add(bob.id);
		Activity a = open(bob.id);
		ListView list = a.findViewById(R.id.list_view);
		assertTrue(AppRun.waitFor(() -> rows(list) == 2, 30000));
		View row = row(list, 1);
		TextView count = row.findViewById(R.id.videoLikeNum);
		View like = row.findViewById(R.id.videoLike);
		VideoInfo info = (VideoInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("1", count.getText().toString());

		like.performClick();
		// The row changes on the click itself, before the server answers; the VideoInfo and the
		// server follow.
		assertEquals("2", count.getText().toString());
		assertEquals(R.drawable.btn_like_states, shadowOf(like.getBackground()).getCreatedFromResId());
		assertTrue(AppRun.waitFor(() -> info.isLike() && info.getLikeCount() == 2, 5000));
		assertTrue(m.likes.contains(me.id));

		like.performClick();
		assertEquals("1", count.getText().toString());
		// Unliking puts the count and the unlike background back.
		assertEquals(R.drawable.btn_unlike_states, shadowOf(like.getBackground()).getCreatedFromResId());
		assertTrue(AppRun.waitFor(() -> !info.isLike() && info.getLikeCount() == 1, 5000));
		assertFalse(m.likes.contains(me.id));
	}

	@Test
	public void aLoadMoreThatFailsOrIsDroppedOnLeavingIsLoadedAgain() throws Exception {
		for (int i = 0; i < 12; i++) AppRun.movie(bob, "Trip", 10);
		ActivityController<VideoListActivity_> c = Robolectric.buildActivity(VideoListActivity_.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoListActivity_.class).putExtra("userId", bob.id)).setup();
		ListView list = c.get().findViewById(R.id.list_view);
		assertTrue(AppRun.waitFor(() -> rows(list) == 11, 30000));
		// Each getmvlist request now fails, so the load-more ends in the web_error_notify toast.
		BackendServer.failing.add("user/getmvlist");
		assertTrue(AppRun.loadMore(list));
		AppRun.advance(1000);
		assertTrue(AppRun.waitFor(() -> c.get().getString(R.string.web_error_notify).equals(ShadowToast.getTextOfLatestToast()), 30000));
		BackendServer.failing.clear();
		BackendServer.lastRequests.clear();

		assertTrue(AppRun.loadMore(list));
		AppRun.advance(1000);
		AppRun.leaveWhileOnItsWay(c, "user/getmvlist");
		// All twelve movies arrive even though the screen was left mid-request, so the dropped
		// page is loaded again.
		assertTrue(AppRun.waitFor(() -> rows(list) == 13, 30000));
	}

	@Test
	public void aHeadIconReplyWithoutAnIconChangesNothing() {
		VideoListActivity a = (VideoListActivity) open(me.id);
		BackendServer.sessions.clear();
		// The result is handed straight to the activity with a 4 by 4 bitmap. Sessions are cleared
		// first, and the upload request still goes out, as checked below.
		a.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("bitmap", android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)));
		assertTrue(AppRun.waitFor(() -> BackendServer.lastRequests.containsKey("mv/uploadfile"), 30000));
		// Gives the reply time to be handled before checking that no icon was saved.
		AppRun.settle(500);
		assertNull(a.getSharedPreferences("user_info", 0).getString("icon", null));
	}
}
