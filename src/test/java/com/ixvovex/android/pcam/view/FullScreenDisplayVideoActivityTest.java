/*
 * Tests the full-screen player that list rows start. setUp signs Ann in and gives her one movie,
 * play builds the intent a list row would, and tearDown closes every opened activity. The main
 * test checks that the file is downloaded into a cache directory and played from there, and that
 * the view is counted once. It also checks that the prepared player loops, that taps toggle pause,
 * and that the buttons open like, comments and edit. Destroying the screen removes the cache file.
 * Other tests cover a single retry after a player error, a failed download, a missing video path
 * and sharing from the user page.
 */
package com.ixvovex.android.pcam.view;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.WindowManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.VideoView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.CommentsActivity_;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.main.fragment.UserPageFragment;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 26 (and its like button, job 28): full-screen playback from the downloaded cache file. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenDisplayVideoActivityTest {
	BackendServer.User me;
	BackendServer.Movie movie;

	@Before
	public void setUp() {
		AppRun.startServer();
		me = AppRun.signIn("+8613800000001", "Ann");
		// The tests compare the cache file's length with this same number to know the download is
		// complete.
		movie = AppRun.movie(me, "Trip", 2_500_000);
	}

	@After
	public void tearDown() {
		AppRun.closeAll();
	}

	/** The intent the list rows build (VideoListAdapter play button). */
	private Intent play(BackendServer.Movie m) {
		// The intent carries the URL of the movie's first slice.
		String url = BackendServer.slices.get(m.sliceIds.get(0)).url;
		return new Intent().setClass(org.robolectric.RuntimeEnvironment.getApplication(), FullScreenDisplayVideoActivity_.class)
				.putExtra("videoPath", url).putExtra("coverPath", BackendServer.MEDIA_URL + "coverAd.png").putExtra("mvId", m.id);
	}

	@Test
	public void downloadsThenPlaysFromTheCacheAndOffersTheButtons() {
		ActivityController<FullScreenDisplayVideoActivity_> c = Robolectric.buildActivity(FullScreenDisplayVideoActivity_.class, play(movie)).setup();
		Activity a = c.get();
		// Keep-screen-on is set on the window, so the display does not dim during playback.
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		VideoView video = a.findViewById(R.id.videoview);
		ShadowVideoView sv = shadowOf(video);
		assertTrue(AppRun.waitFor(() -> sv.getVideoPath() != null, 30000));
		File cache = new File(sv.getVideoPath());
		assertTrue(cache.getPath().contains("/RollitCache/"));
		// START is checked before waiting for the full length, so playback may begin while the
		// file is still filling.
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		assertTrue(AppRun.waitFor(() -> cache.length() == 2_500_000, 30000));
		assertEquals(Integer.valueOf(1), BackendServer.browses.get(movie.id));
		// prepared gives a real prepared MediaPlayer for the file, and handing it to the
		// activity's listener must leave it playing and looping.
		MediaPlayer player = prepared(cache.getPath());
		sv.getOnPreparedListener().onPrepared(player);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());

		// The same layout toggles pause and play.
		a.findViewById(R.id.click_layout).performClick();
		assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());
		a.findViewById(R.id.click_layout).performClick();
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());

		a.findViewById(R.id.like).performClick();
		assertTrue(AppRun.waitFor(() -> movie.likes.contains(me.id), 5000));
		a.findViewById(R.id.comment).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentsActivity_.class.getName(), comments.getComponent().getClassName());
		assertEquals(movie.id, comments.getIntExtra("MVID", 0));
		a.findViewById(R.id.edit).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(movie.id, edit.getIntExtra("mvId", 0));
		assertEquals(1153, edit.getIntExtra("from", 0));

		a.findViewById(R.id.back_layout).performClick();
		assertTrue(a.isFinishing());
		// Destroying the activity deletes its cache file.
		c.pause().stop().destroy();
		assertFalse(cache.exists());
	}

	/** A file the player cannot play is reloaded once, not over and over; a download that fails is told. */
	@Test
	public void aPlayerErrorIsRetriedOnceAndAFailedDownloadIsTold() {
		Activity a = AppRun.open(FullScreenDisplayVideoActivity_.class, play(movie));
		ShadowVideoView sv = shadowOf((VideoView) a.findViewById(R.id.videoview));
		assertTrue(AppRun.waitFor(() -> sv.getVideoPath() != null && new File(sv.getVideoPath()).length() == 2_500_000, 30000));
		// Lets the started playback finish its pending work before errors are injected.
		AppRun.settle(300);
		// The first error reloads and plays again; the second leaves the player paused, so a
		// broken file is not retried forever.
		sv.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AppRun.settle(50);
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		sv.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AppRun.settle(50);
		assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());

		// The media host does not serve this path, so the download fails and the network toast is
		// shown.
		AppRun.open(FullScreenDisplayVideoActivity_.class, play(movie).putExtra("videoPath", BackendServer.MEDIA_URL + "gone.mp4"));
		assertTrue(AppRun.waitFor(() -> a.getString(R.string.please_check_net).equals(ShadowToast.getTextOfLatestToast()), 30000));
	}

	/** The device's player for the file, as VideoView prepares it. */
	private static MediaPlayer prepared(String path) {
		try {
			// Robolectric's MediaPlayer needs media info registered for a data source before
			// prepare; here it is a 3000 ms duration with no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(path);
			player.prepare();
			return player;
		} catch (java.io.IOException e) {
			// The IOException is wrapped, so callers need not declare it.
			throw new RuntimeException(e);
		}
	}

	@Test
	public void withoutAVideoPathItClosesButCountsTheView() {
		Intent intent = play(movie);
		// Without videoPath the activity finishes at once, yet it still reports the view.
		intent.removeExtra("videoPath");
		Activity a = Robolectric.buildActivity(FullScreenDisplayVideoActivity_.class, intent).setup().get();
		assertTrue(a.isFinishing());
		assertTrue(AppRun.waitFor(() -> BackendServer.browses.containsKey(movie.id), 5000));
	}

	/** My page (Home, page 0) → play → share → WeChat friends: the share names the movie's tag and owner. */
	@Test
	public void shareFromMyPageNamesTheTagAndTheOwner() {
		UMServiceFactory.reset();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		Activity home = AppRun.open(HomeActivity_.class, null);
		ViewPager pager = home.findViewById(R.id.viewpager);
		// Page 0 of Home's pager is the user page; instantiateItem returns its fragment so the
		// list can be read.
		ListView lv = ((UserPageFragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.list_view);
		assertTrue(AppRun.waitFor(() -> AppRun.rows(lv).getCount() == 2, 30000));
		AppRun.row(lv, 1).findViewById(R.id.videoPlay).performClick();
		Activity full = AppRun.next(home, 5000);
		full.findViewById(R.id.share).performClick();
		Activity share = AppRun.next(full, 5000);
		share.findViewById(R.id.wechat_image).performClick();
		// Polls until a share reaches UMServiceFactory.lastShared, which reset cleared at the
		// start.
		assertTrue(AppRun.waitFor(() -> UMServiceFactory.lastShared != null, 30000));
		assertEquals("#Trip# " + share.getString(R.string.share), UMServiceFactory.lastShared.title);
		// The text joins two names around owner_and; both are Ann because she is the only user.
		assertEquals("Ann" + share.getString(R.string.owner_and) + "Ann" + share.getString(R.string.watch_movie_with), UMServiceFactory.lastShared.text);
	}
}
