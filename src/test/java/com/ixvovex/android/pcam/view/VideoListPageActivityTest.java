/*
 * Opens VideoListPageActivity_ with a title and tagId and checks the tag's movie list against
 * BackendServer. The tests cover paging and refresh, where each row's buttons lead, liking, the
 * hand-off to the recorder, and the expired-session and network-error paths. open() stores the
 * activity and list in fields, which clicked() and every test then use, and waits for a given row
 * count. tearDown puts VideoRecoderFragment's static title name and id back to the WCT values,
 * because the recorder test changes them.
 */
package com.ixvovex.android.pcam.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.login.LoginAndRegisterActivity_;
import com.ixvovex.android.pcam.main.activity.HomeActivity;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.main.fragment.VideoRecoderFragment;
import com.ixvovex.android.pcam.tool.WebAddress;

import org.junit.After;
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

/** Job 22: the movies of a tag, from the stand-in's event/detail. */
@RunWith(RobolectricTestRunner.class)
public class VideoListPageActivityTest {
	BackendServer.User ann, bob;
	BackendServer.Movie bobs;
	int beach;
	Activity page;
	ListView list;

	/** Beach: 9 movies of Bob, one of Bob with Ann's slice, then Ann's own newest (liked by Bob). */
	@Before
	public void setUp() {
		AppRun.startServer();
		bob = AppRun.signIn("+8613800000002", "Bob");
		ann = AppRun.signIn("+8613800000001", "Ann");
		// The loop leaves bobs holding the last of Bob's ten movies.
		for (int i = 0; i < 10; i++) bobs = AppRun.movie(bob, "Beach", 10);
		// Ann's movie is made after Bob's, and its slice is also added to bobs, which gives that
		// movie a second author.
		bobs.sliceIds.add(AppRun.movie(ann, "Beach", 10).sliceIds.get(0));
		// bobs.id + 1 is Ann's movie, made right after bobs; this relies on the server numbering
		// movies in order.
		BackendServer.movies.get(bobs.id + 1).likes.add(bob.id);
		beach = bobs.tagId;
	}

	@After
	public void tearDown() {
		AppRun.closeAll();
		VideoRecoderFragment.thisTitleName = WebAddress.WCTTitleName;
		VideoRecoderFragment.thisTitleId = WebAddress.WCTTitleID;
	}

	private boolean open(String title, int tagId, int rows) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoListPageActivity_.class).putExtra("title", title).putExtra("tagId", tagId);
		page = AppRun.open(VideoListPageActivity_.class, i);
		list = (ListView) page.findViewById(R.id.list_view);
		// Returns whether the list reached the given row count in time. Tests that expect no rows
		// pass 0 and ignore the result.
		return AppRun.waitFor(() -> AppRun.rows(list).getCount() == rows, 30000);
	}

	private String clicked(View row, int id, String extra) {
		row.findViewById(id).performClick();
		Intent i = shadowOf(page).getNextStartedActivity();
		// Returns null when the tap started nothing; otherwise it returns the short class name
		// followed by the named extra.
		return i == null ? null : i.getComponent().getShortClassName() + " " + i.getExtras().get(extra);
	}

	@Test
	public void showsTheTagsMoviesInPagesWithRefreshAndLoadMore() {
		assertTrue(open("Beach", beach, 10));
		assertEquals("Beach", ((TextView) page.findViewById(R.id.tv_name_list)).getText().toString());
		// Row 1 is bobs; its second avatar shows because it carries Ann's slice.
		View r = AppRun.row(list, 1);
		assertEquals(View.VISIBLE, r.findViewById(R.id.headCover2).getVisibility());
		// Row 0 is Ann's newest movie, with Bob's like.
		assertEquals("1", ((TextView) AppRun.row(list, 0).findViewById(R.id.videoLikeNum)).getText().toString());
		assertTrue(AppRun.waitFor(() -> ((ImageView) r.findViewById(R.id.videoCover)).getDrawable() != null, 30000));
		// A failed load-more leaves its page to the next one.
		BackendServer.failing.add("event/detail");
		assertTrue(AppRun.loadMore(list));
		AppRun.advance(1500);
		assertTrue(AppRun.waitFor(() -> page.getString(R.string.web_error_notify).equals(ShadowToast.getTextOfLatestToast()), 30000));
		BackendServer.failing.clear();
		assertTrue(AppRun.loadMore(list));
		AppRun.advance(1500);
		// The next load-more brings the failed page: the eleventh movie appears.
		assertTrue(AppRun.waitFor(() -> AppRun.rows(list).getCount() == 11, 30000));
		AppRun.pull(list);
		AppRun.advance(1500);
		// Refresh starts again from the first page, so the list shows ten rows.
		assertTrue(AppRun.waitFor(() -> AppRun.rows(list).getCount() == 10, 30000));
	}

	@Test
	public void rowButtonsReachTheirScreensAndCalls() {
		assertTrue(open("Beach", beach, 10));
		View r = AppRun.row(list, 1);
		assertEquals(".view.FullScreenDisplayVideoActivity_ Beach", clicked(r, R.id.videoPlay, "tagName"));
		assertEquals(".view.FullScreenDisplayVideoActivity_ " + bobs.id, clicked(r, R.id.videoCover, "mvId"));
		assertEquals(".sharedout.ShareToThirdActivity_ false", clicked(r, R.id.videoShare, "isFromSelf"));
		assertEquals(".CommentsActivity_ " + bobs.id, clicked(r, R.id.videoComment, "MVID"));
		assertEquals(".view.VideoListActivity_ " + bob.id, clicked(r, R.id.headCover1, "userId"));
		// The second avatar starts nothing.
		assertNull(clicked(r, R.id.headCover2, null));

		r.findViewById(R.id.videoLike).performClick();
		// Ann's like shows at once; the server gets it afterwards.
		assertEquals("1", ((TextView) r.findViewById(R.id.videoLikeNum)).getText().toString());
		assertTrue(AppRun.waitFor(() -> bobs.likes.contains(ann.id), 30000));
		r.findViewById(R.id.videoMore).performClick();
		// The report entry sits in the dialog's decor view, so clicked() searches from there.
		assertEquals(".view.ReportAvtivity " + bobs.id, clicked(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvReport, "mvId"));
		AppRun.row(list, 0).findViewById(R.id.videoMore).performClick();
		// On Ann's own movie, the more dialog shows llMain.
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.llMain).getVisibility());

		AppRun.movie(ann, WebAddress.WCTTitleName, 10);
		assertTrue(open(WebAddress.WCTTitleName, WebAddress.WCTTitleID, 1));
		AppRun.row(list, 0).findViewById(R.id.videoMore).performClick();
		// On the WCT tag, even her own movie can't be edited.
		assertEquals(page.getString(R.string.can_not_edit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordWithThisTagShowsItOnTheRecorder() {
		HomeActivity home = AppRun.open(HomeActivity_.class, null);
		// Home starts on page 0 so that the switch to page 1 below can be seen.
		home.setViewPageItem(0);
		assertTrue(open("Beach", beach, 10));
		page.findViewById(R.id.nav_right).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(HomeActivity_.class.getName(), next.getComponent().getClassName());
		// Reorder-to-front is the intent's only flag, so the HomeActivity already open comes
		// forward.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
		assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
		// The recorder's static title name and id now hold this page's tag; tearDown restores
		// them.
		assertEquals("Beach " + beach, VideoRecoderFragment.thisTitleName + " " + VideoRecoderFragment.thisTitleId);
		assertTrue(page.isFinishing());
	}

	@Test
	public void anExpiredSessionOpensTheSignInChoiceAndANetworkErrorSaysSo() {
		BackendServer.sessions.clear();
		open("Beach", beach, 0);
		assertEquals(LoginAndRegisterActivity_.class.getName(), AppRun.nextIntent(page, 30000).getComponent().getClassName());
		// The page closes as the sign-in choice opens.
		assertTrue(page.isFinishing());

		AppRun.signIn("+8613800000001", "Ann");
		BackendServer.failing.add("event/detail");
		// With a session again, a failing event/detail shows the web_error_notify toast instead.
		open("Beach", beach, 0);
		assertTrue(AppRun.waitFor(() -> page.getString(R.string.web_error_notify).equals(ShadowToast.getTextOfLatestToast()), 30000));
	}
}
