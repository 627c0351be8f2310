/*
 * Tests the share sheet for a movie: the WeChat and moments shares through the UMServiceFactory
 * class, the Facebook share through its SDK and native protocol results, and joining the event
 * from the own page. setUp resets the recorded share, signs Ann in and gives Bob a Trip movie.
 * othersMovie and ownMovie build the same intents as the list and own-page share buttons. Results
 * are read from UMServiceFactory.lastShared, the shares and joins BackendServer records, the
 * toasts shown and whether the sheet finishes.
 */
package com.ixvovex.android.pcam.sharedout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 30 (share a movie) and job 31 (join the event from the own page's share sheet). */
@RunWith(RobolectricTestRunner.class)
public class ShareToThirdActivityTest {
	BackendServer.User me, bob;
	BackendServer.Movie movie;

	@Before
	public void setUp() {
		AppRun.startServer();
		// lastShared is static; resetting it stops a share from an earlier test from satisfying
		// the waits below.
		UMServiceFactory.reset();
		// Granted at install on a device (a normal permission); the Facebook SDK checks it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		me = AppRun.signIn("+8613800000001", "Ann");
		// Bob is only created as an account, not signed in, so Ann's session stays the one the app
		// uses.
		bob = BackendServer.account("phone", "+8613800000002");
		bob.nickname = "Bob";
		movie = AppRun.movie(bob, "Trip", 10);
	}

	/** The intent a list row's share button builds (VideoListAdapter). */
	private Activity othersMovie() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareToThirdActivity_.class)
				.putExtra("coverPage", BackendServer.MEDIA_URL + "coverAd.png").putExtra("ownerName", "Bob")
				.putExtra("tagName", "Trip").putExtra("MVID", movie.id).putExtra("isFromSelf", false);
		return Robolectric.buildActivity(ShareToThirdActivity_.class, i).setup().get();
	}

	/** The intent the own page's share button builds (UserPageAdapter). */
	private Activity ownMovie(BackendServer.Movie m, boolean isSelfVideo) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareToThirdActivity_.class)
				.putExtra("coverPage", BackendServer.MEDIA_URL + "coverAd.png").putExtra("ownerName", "Ann")
				.putExtra("tagName", BackendServer.tags.get(m.tagId).name).putExtra("MVID", m.id)
				.putExtra("isSelfVideo", isSelfVideo).putExtra("isFromSelf", true).putExtra("tagId", m.tagId)
				.putExtra("isTagMovie", m.tagId == 477);
		return Robolectric.buildActivity(ShareToThirdActivity_.class, i).setup().get();
	}

	@Test
	public void sharesToWeChatFriendsAndMomentsWithTheServersLink() {
		Activity a = othersMovie();
		// The event row is hidden for someone else's movie.
		assertEquals(View.GONE, a.findViewById(R.id.tv_layout).getVisibility());
		a.findViewById(R.id.wechat_image).performClick();
		// The share is sent asynchronously, so the test waits for it to be recorded.
		assertTrue(AppRun.waitFor(() -> UMServiceFactory.lastShared != null, 30000));
		UMServiceFactory.Shared s = UMServiceFactory.lastShared;
		assertEquals(SHARE_MEDIA.WEIXIN, s.platform);
		assertEquals("#Trip# " + a.getString(R.string.share), s.title);
		// The text names the owner twice around the owner_and and watch_movie_with strings.
		assertEquals("Bob" + a.getString(R.string.owner_and) + "Bob" + a.getString(R.string.watch_movie_with), s.text);
		assertEquals(BackendServer.APP_URL + "mv/share?mvId=" + movie.id, s.targetUrl);
		assertEquals(BackendServer.MEDIA_URL + "coverAd.png", s.imageUrl);

		// Cleared so the wait below sees only the moments share.
		UMServiceFactory.lastShared = null;
		a.findViewById(R.id.cyc_image).performClick();
		assertTrue(AppRun.waitFor(() -> UMServiceFactory.lastShared != null, 30000));
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, UMServiceFactory.lastShared.platform);
		assertFalse(UMServiceFactory.lastShared.text.isEmpty());
		assertEquals(BackendServer.APP_URL + "mv/share?mvId=" + movie.id, UMServiceFactory.lastShared.targetUrl);
		// The share record read back at 1 carries shareWhere "moments".
		assertEquals("moments", BackendServer.shares.get(1).get("shareWhere"));

		a.findViewById(R.id.cancel_layout).performClick();
		assertTrue(a.isFinishing());
	}

	/** Taps Facebook and waits for the SDK's share dialog to be started for a result. */
	private ShadowActivity.IntentForResult facebook(Activity a) {
		// The Facebook share starts from the sina_image button.
		a.findViewById(R.id.sina_image).performClick();
		// A one-slot array lets the lambda hand back the intent it read.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// Reading the next started activity also consumes it, so each facebook() call sees only
		// its own dialog.
		assertTrue(AppRun.waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivityForResult()) != null, 30000));
		assertEquals(BackendServer.APP_URL + "mv/share?mvId=" + movie.id,
				NativeProtocol.getMethodArgumentsFromIntent(started[0].intent).getBundle("params").getString("link"));
		return started[0];
	}

	@Test
	public void facebookSuccessClosesCancelStaysErrorCloses() {
		Activity a = othersMovie();
		ShadowActivity.IntentForResult dialog = facebook(a);
		Bundle posted = new Bundle();
		posted.putString("postId", "1_2");
		// A result with a postId counts as posted: success toast, then the sheet finishes.
		shadowOf(a).receiveResult(dialog.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog.intent, posted, null));
		assertEquals(a.getString(R.string.success_share), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		// Cleared so the cancel case can show that no toast at all appears.
		ShadowToast.reset();
		Activity b = othersMovie();
		dialog = facebook(b);
		Bundle cancel = new Bundle();
		// A completionGesture of cancel leaves the sheet open and silent, and Facebook can be
		// tried again.
		cancel.putString("completionGesture", "cancel");
		shadowOf(b).receiveResult(dialog.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog.intent, cancel, null));
		assertFalse(b.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
		dialog = facebook(b);
		// An error result shows fail_share and closes the sheet.
		shadowOf(b).receiveResult(dialog.intent, Activity.RESULT_OK,
				NativeProtocol.createProtocolResultIntent(dialog.intent, null, new FacebookException("offline")));
		assertEquals(b.getString(R.string.fail_share), ShadowToast.getTextOfLatestToast());
		assertTrue(b.isFinishing());
	}

	@Test
	public void facebookResultReachesTheSheetRecreatedMeanwhile() {
		Activity a = othersMovie();
		ShadowActivity.IntentForResult dialog = facebook(a);
		Bundle saved = new Bundle();
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, saved);
		// A new sheet is built from the same intent and the saved state, as after the activity is
		// recreated.
		Activity again = Robolectric.buildActivity(ShareToThirdActivity_.class, a.getIntent()).create(saved).start().get();
		Bundle posted = new Bundle();
		posted.putString("postId", "1_2");
		// The result goes to the new instance with the original request code and must still count
		// as a success.
		shadowOf(again).callOnActivityResult(dialog.requestCode, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog.intent, posted, null));
		assertEquals(a.getString(R.string.success_share), ShadowToast.getTextOfLatestToast());
		assertTrue(again.isFinishing());
	}

	@Test
	public void ownOnlyMovieJoinsTheEventOnce() {
		// The movie has only Ann's own slice, so isSelfVideo is true.
		BackendServer.Movie mine = AppRun.movie(me, "Trip", 10);
		Activity a = ownMovie(mine, true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_layout).getVisibility());
		assertEquals(a.getString(R.string.tv_lianhua), ((TextView) a.findViewById(R.id.tv_text)).getText().toString());
		a.findViewById(R.id.tv_image).performClick();
		Dialog phone = ShadowDialog.getLatestDialog();
		EditText number = phone.findViewById(R.id.phone_edit);
		// The phone dialog starts with the signed-in account's number.
		assertEquals("+8613800000001", number.getText().toString());
		// Whitespace alone counts as empty: a toast appears and the dialog stays.
		number.setText(" ");
		phone.findViewById(R.id.confirm_button).performClick();
		assertEquals(a.getString(R.string.not_null_phoneNum), ShadowToast.getTextOfLatestToast());
		assertTrue(phone.isShowing());
		number.setText("13800000009");
		phone.findViewById(R.id.confirm_button).performClick();
		assertTrue(AppRun.waitFor(a::isFinishing, 30000));
		assertEquals(a.getString(R.string.thx_for_join), ShadowToast.getTextOfLatestToast());
		// The server keeps the number as entered.
		assertEquals("13800000009", BackendServer.joins.get(0).get("phoneNumber"));

		Activity again = ownMovie(mine, true);
		again.findViewById(R.id.tv_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		assertTrue(AppRun.waitFor(again::isFinishing, 30000));
		// A second join on the same movie is refused, and the joins list still holds one entry.
		assertEquals(a.getString(R.string.not_join_again), ShadowToast.getTextOfLatestToast());
		assertEquals(1, BackendServer.joins.size());
	}

	@Test
	public void notOwnOnlyOrTagMoviesCannotJoin() {
		Activity shared = ownMovie(AppRun.movie(me, "Trip", 10), false);
		shared.findViewById(R.id.tv_image).performClick();
		// A movie not of Ann's own slices only gets not_join_game, without the phone dialog.
		assertEquals(shared.getString(R.string.not_join_game), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		Activity tag = ownMovie(AppRun.movie(me, "愿望成真", 10), true);
		// For a special-tag movie the event row is hidden; a tap on its button gets
		// not_join_again.
		assertEquals(View.GONE, tag.findViewById(R.id.tv_layout).getVisibility());
		tag.findViewById(R.id.tv_image).performClick();
		assertEquals(tag.getString(R.string.not_join_again), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// The pause gives any stray request time to arrive, so the empty joins list means none was
		// sent.
		AppRun.settle(300);
		assertTrue(BackendServer.joins.isEmpty());
	}
}
