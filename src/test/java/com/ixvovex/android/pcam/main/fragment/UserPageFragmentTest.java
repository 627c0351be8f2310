/*
 * Tests the first page of the home screen's view pager, the list of the signed-in user's own
 * movies, against BackendServer data seeded through AppRun. setUp fills the server before any
 * activity exists. open() then builds the home activity and keeps the fragment's view and list in
 * fields, so it must run before rows, clicked or text. Loading happens off the main thread, so
 * every check on the list waits on the adapter's count through rows() rather than reading it once.
 * tearDown calls AppRun.closeAll after each test.
 */
package com.ixvovex.android.pcam.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.login.LoginAndRegisterActivity_;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.main.utils.VideoRefreshNotify;
import com.ixvovex.android.pcam.main.widget.VideoEditDialog;
import com.ixvovex.android.pcam.tool.ImageDownLoader;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: my page, the signed-in user's movies from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserPageFragmentTest {
	/**
	 * Bob is signed in before Ann; the page under test shows Ann's name, so Bob only contributes a
	 * slice and a like.
	 */
	BackendServer.User ann, bob;
	BackendServer.Movie newest;
	Activity home;
	View page;
	ListView list;

	/** Ann: 10 movies at Beach, one of the special tag, then one at Beach with Bob's slice, liked by both; a message from Bob. */
	@Before
	public void setUp() {
		// The server must be running before signIn can create the accounts.
		AppRun.startServer();
		bob = AppRun.signIn("+8613800000002", "Bob");
		ann = AppRun.signIn("+8613800000001", "Ann");
		// Points Ann's icon at a file the server holds, so the header row's avatar can finish
		// loading.
		ann.icon = BackendServer.MEDIA_URL + "coverAd.png";
		// i runs 0..10: ten Beach movies, then one of the special tag. With newest that makes
		// twelve movies: page one shows ten, and loading more adds the last two.
		for (int i = 0; i < 11; i++) AppRun.movie(ann, i < 10 ? "Beach" : "愿望成真", 10);
		newest = AppRun.movie(ann, "Beach", 10);
		// Bob's movie is created only to obtain a slice, and that slice is added to newest, so its
		// head grid has two entries (Ann, Bob).
		newest.sliceIds.add(AppRun.movie(bob, "Beach", 10).sliceIds.get(0));
		// Bob's movie took the id right after newest; removing it leaves only its slice, so the
		// list still counts twelve movies.
		BackendServer.movies.remove(newest.id + 1);
		// Both likes make row 1 read "Beach 2 0". Ann's own like also means her tap later removes
		// it.
		newest.likes.add(ann.id);
		newest.likes.add(bob.id);
		BackendServer.Message m = new BackendServer.Message();
		m.toUserId = ann.id;
		BackendServer.messages.add(m);
	}

	@After
	public void tearDown() {
		AppRun.closeAll();
	}

	/**
	 * instantiateItem at position 0 returns the fragment already attached by the pager, whose
	 * getView is the page the tests inspect.
	 */
	private void open() {
		home = AppRun.open(HomeActivity_.class, null);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		page = ((UserPageFragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
		list = (ListView) page.findViewById(R.id.list_view);
	}

	/**
	 * Returns false instead of throwing when the count has not reached n within 30 s, so the
	 * caller's assertTrue fails.
	 */
	private boolean rows(int n) {
		return AppRun.waitFor(() -> AppRun.rows(list).getCount() == n, 30000);
	}

	/**
	 * Gives the started activity's short class name, a space, and the named extra. With a null
	 * extra it ends in a bare space, as in ".view.MessageActivity_ ". It throws if the click
	 * started nothing.
	 */
	private String clicked(View v, int id, String extra) {
		v.findViewById(id).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		return i.getComponent().getShortClassName() + " " + (extra == null ? "" : i.getExtras().get(extra));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheUsersMoviesInPagesOfTenWithRefreshAndLoadMore() {
		open();
		// 11 = the header row at position 0 plus the first page of ten movies.
		assertTrue(rows(11));
		assertEquals("Ann", text(page, R.id.user_name));
		assertEquals(R.drawable.user_btn_messages, shadowOf(page.findViewById(R.id.image_left).getBackground()).getCreatedFromResId());
		ImageView avatar = (ImageView) AppRun.row(list, 0).findViewById(R.id.headCover);
		assertTrue(AppRun.waitFor(() -> avatar.getDrawable() != null, 30000));
		// Row 1 is the newest movie, newest.
		View r = AppRun.row(list, 1);
		assertEquals("Beach 2 0", text(r, R.id.videoTitle) + " " + text(r, R.id.videoLikeNum) + " " + text(r, R.id.videoCommentNum));
		assertFalse(text(r, R.id.tv_showtime).isEmpty());
		assertEquals(R.drawable.btn_like_states, shadowOf(r.findViewById(R.id.videoLike).getBackground()).getCreatedFromResId());
		// Two heads: Ann's own slice and the one taken from Bob.
		assertEquals(2, ((GridView) r.findViewById(R.id.grid_view)).getAdapter().getCount());
		ImageView cover = (ImageView) r.findViewById(R.id.videoCover);
		assertTrue(AppRun.waitFor(() -> cover.getDrawable() != null, 30000));

		// Page two holds the remaining two movies: 11 + 2 = 13.
		assertTrue(AppRun.loadMore(list));
		AppRun.advance(1000);
		assertTrue(rows(13));
		// A pull refresh drops the extra page and reloads page one only, back to 11.
		AppRun.pull(list);
		AppRun.advance(1000);
		assertTrue(rows(11));
	}

	@Test
	public void rowButtonsReachTheirScreensAndCalls() {
		open();
		assertTrue(rows(11));
		View r = AppRun.row(list, 1);
		assertEquals(".view.FullScreenDisplayVideoActivity_ " + newest.id, clicked(r, R.id.videoPlay, "mvId"));
		assertEquals(".view.VideoListPageActivity_ Beach", clicked(r, R.id.videoTitle, "title"));
		assertEquals(".sharedout.ShareToThirdActivity_ true", clicked(r, R.id.videoShare, "isFromSelf"));
		assertEquals(".CommentsActivity_ " + newest.id, clicked(r, R.id.videoComment, "MVID"));
		GridView heads = (GridView) r.findViewById(R.id.grid_view);
		// Head 0 is Ann's own slice; tapping it must start nothing.
		heads.getAdapter().getView(0, null, heads).findViewById(R.id.headCover).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(".view.VideoListActivity_ " + bob.id, clicked(heads.getAdapter().getView(1, null, heads), R.id.headCover, "userId"));

		// Ann already likes newest, so the tap unlikes: the count drops from 2 to 1 at once, and
		// the server later loses her id.
		r.findViewById(R.id.videoLike).performClick();
		assertEquals("1", text(r, R.id.videoLikeNum));
		assertTrue(AppRun.waitFor(() -> !newest.likes.contains(ann.id), 30000));
		assertEquals("1", text(AppRun.row(list, 1), R.id.videoLikeNum)); // scrolled back
		r.findViewById(R.id.videoMore).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof VideoEditDialog);
		// Row 2 is the special-tag movie; its "more" only shows the can_not_edit toast.
		AppRun.row(list, 2).findViewById(R.id.videoMore).performClick();
		assertEquals(home.getString(R.string.can_not_edit), ShadowToast.getTextOfLatestToast());

		assertEquals(".view.MessageActivity_ ", clicked(page, R.id.image_left, null));
		assertEquals(".SelfSettingActivity_ ", clicked(page, R.id.image_right, null));
	}

	@Test
	public void aRowViewReusedBeforeItsCoverArrivesKeepsTheNewRowsCover() {
		// late.png gets the same bytes as coverAd.png but is a separate cache key, so assertSame
		// can tell which URL's bitmap ended up shown.
		String late = BackendServer.MEDIA_URL + "late.png";
		BackendServer.files.put("late.png", BackendServer.files.get("coverAd.png"));
		// Movie newest.id - 1 is the special-tag movie at row 2. Its cover now loads from
		// late.png.
		BackendServer.slices.get(BackendServer.movies.get(newest.id - 1).sliceIds.get(0)).coverUrl = late;
		open();
		assertTrue(rows(11));
		ImageView first = (ImageView) AppRun.row(list, 1).findViewById(R.id.videoCover);
		assertTrue(AppRun.waitFor(() -> first.getDrawable() != null, 30000));
		View v = AppRun.row(list, 2);
		// Rebinds row 2's view to position 1 while row 2's late cover may still be loading.
		AppRun.rows(list).getView(1, v, list);
		ImageDownLoader cache = new ImageDownLoader(home);
		assertTrue(AppRun.waitFor(() -> cache.getBitmapCache(late) != null, 30000));
		AppRun.settle(300);
		Drawable shown = ((ImageView) v.findViewById(R.id.videoCover)).getDrawable();
		// After the late image lands, the reused view must still hold row 1's cover bitmap, not
		// late.png's.
		assertSame(cache.getBitmapCache(BackendServer.MEDIA_URL + "coverAd.png"), ((BitmapDrawable) shown).getBitmap());
	}

	@Test
	public void aReloadAfterLoadMoreShowsPageOneOnce() {
		open();
		assertTrue(rows(11));
		AppRun.loadMore(list);
		AppRun.advance(1000);
		assertTrue(rows(13));
		// A refresh posted through EventBus must replace both pages with page one, giving 11 and
		// not 13 or 21 rows.
		EventBus.getDefault().post(new VideoRefreshNotify());
		assertTrue(AppRun.waitFor(() -> AppRun.rows(list).getCount() != 13, 30000));
		assertEquals(11, AppRun.rows(list).getCount());
	}

	@Test
	public void aNetworkErrorOpensTheSignInChoice() {
		// With the movie-list endpoint failing, the page sends the user to sign-in and finishes
		// home.
		BackendServer.failing.add("user/getmvlist");
		open();
		assertEquals(LoginAndRegisterActivity_.class.getName(), AppRun.nextIntent(home, 30000).getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
