/*
 * Runs MessageActivity_ under Robolectric against BackendServer. setUp signs Ann in, makes Bob and
 * Cat and stores a newMessage count of 3, and each test queues messages with message() before
 * opening the screen. Rows are read back through the list's own adapter, so the text checked is
 * what the app's adapter builds, and clicks are followed with getNextStartedActivity. pull() plays
 * a pull-to-refresh drag, and AppRun.loadMore asks for the next page, which the tests expect to
 * hold ten messages. The server's failing, sessions and plainExpiry switches drive the
 * expired-session and failed-load cases.
 */
package com.ixvovex.android.pcam.view;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.infomation.UserHeadAndId;
import com.ixvovex.android.pcam.login.LoginAndRegisterActivity_;
import com.ixvovex.android.pcam.widget.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 41: the message list opened from my page. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	/**
	 * One application object serves the whole test: preferences are written and read through it,
	 * and shadowOf(app) sees the activities the screen starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer.User me, bob, cat;

	@Before
	public void setUp() {
		AppRun.startServer();
		me = AppRun.signIn("+8613800000001", "Ann");
		bob = BackendServer.account("phone", "+8613800000002");
		bob.nickname = "Bob";
		bob.icon = BackendServer.MEDIA_URL + "banner1.png";
		cat = BackendServer.account("phone", "+8613800000003");
		cat.nickname = "Cat";
		// commit writes at once, so the count is in place before open(); the first test expects
		// the screen to reset it to 0.
		app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putInt("newMessage", 3).commit();
	}

	/** A message as the server makes it when another user likes (1), comments (2) or combines (3). */
	private void message(int type, BackendServer.User from, long age, String comment, BackendServer.User... icons) {
		BackendServer.Message m = new BackendServer.Message();
		m.messageType = type;
		m.toUserId = me.id;
		m.fromUserId = from.id;
		m.tagId = BackendServer.SPECIAL_TAG;
		m.comment = comment;
		// Only a combine message gets a count, 2, which the combined row shows as "used in 2
		// montages".
		m.compoundCount = type == 3 ? 2 : 0;
		// Avatar ids keep the order given. For a combine message the test passes the receiver
		// first, and the screen later leaves that id out.
		for (BackendServer.User u : icons) m.userIds.add(u.id);
		// createdAt is in seconds: now minus age. So age 330 is five and a half minutes ago, shown
		// as "5 min ago"; 7200 is "2 h ago"; and 400 days is "1 year ago".
		m.createdAt = System.currentTimeMillis() / 1000 - age;
		BackendServer.messages.add(m);
	}

	private MessageActivity_ open() {
		// setup() takes the activity through create, start and resume, so the first page request
		// has begun when this returns.
		return Robolectric.buildActivity(MessageActivity_.class, new Intent(app, MessageActivity_.class)).setup().get();
	}

	private View row(XListView list, int i) {
		ListAdapter a = list.getAdapter();
		// Adapter positions count the XListView's header views, so i is shifted past them. The
		// null convert view makes each call build a new row from the adapter's data at that
		// moment.
		return a.getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** A finger drags the list down from a row (the list takes the drag over from the row) and lets go. */
	private void pull(View list) {
		// Event times start at now and grow with y, and every event goes to the list itself: down
		// at y 100, ten moves from 150 to 600 in steps of 50, then up at 600, which is a 500-pixel
		// drag.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 600; y += 50) list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsPraiseCommentAndAssistantRowsAndOpensThem() {
		// The messages are inserted oldest first, yet the rows below come back newest first: the
		// like (330 s) on top and the combine (400 days) last.
		message(3, me, 400 * 86400L, "", me, bob, cat);
		message(2, cat, 7200, "Nice", cat);
		message(1, bob, 330, "", bob);
		MessageActivity_ screen = open();
		// The default -1 keeps a missing key from passing as the expected 0.
		assertEquals(0, app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("newMessage", -1));
		XListView list = screen.findViewById(R.id.new_message_list_view);
		// The count includes XListView's header and footer views, so three messages need 3 plus
		// both.
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount() + list.getFooterViewsCount(), 30000));

		View like = row(list, 0);
		assertEquals("Bob", text(like, R.id.tvName));
		assertEquals("liked your #愿望成真# video", text(like, R.id.tvTag1));
		assertEquals("5 min ago", text(like, R.id.tvTime));
		View comment = row(list, 1);
		assertEquals("Cat", text(comment, R.id.tvName));
		assertEquals("commented on your #愿望成真# video: Nice", text(comment, R.id.tvTag1));
		assertEquals("2 h ago", text(comment, R.id.tvTime));
		View combined = row(list, 2);
		// A combine row is named with the assistant string, not the sender's nickname.
		assertEquals(screen.getString(R.string.palery_small_assistant), text(combined, R.id.tvName));
		assertEquals("Your #愿望成真# video was used in 2 montages", text(combined, R.id.tvTag1));
		assertEquals("1 year ago", text(combined, R.id.tvTime));
		// Message 0 is the combine one added first; opening the list has marked it read on the
		// server.
		assertTrue(BackendServer.messages.get(0).isRead);

		// The avatar of a like row opens that sender's movie list, with the id in the userId
		// extra.
		like.findViewById(R.id.headCover1).performClick();
		Intent user = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoListActivity_.class.getName(), user.getComponent().getClassName());
		assertEquals(bob.id, user.getIntExtra("userId", 0));
		combined.performClick();
		Intent people = shadowOf(app).getNextStartedActivity();
		assertEquals(UserOfCombineHeadActivity_.class.getName(), people.getComponent().getClassName());
		assertEquals(BackendServer.SPECIAL_TAG, people.getIntExtra("tagId", 0));
		@SuppressWarnings("unchecked")
		List<UserHeadAndId> shown = (List<UserHeadAndId>) people.getSerializableExtra("userInfo");
		// The message listed Ann, Bob and Cat, but only Bob and Cat reach the intent, in that
		// order: the receiver's own head is left out.
		assertEquals(Arrays.asList(bob.id, cat.id), Arrays.asList(shown.get(0).userId, shown.get(1).userId));
		assertEquals(bob.icon, shown.get(0).userHeadUrl);
	}

	@Test
	public void loadsMorePagesAndRefreshesFromTheFirst() {
		// These are twelve likes aged 100 down to 89 seconds. The first load shows ten of them,
		// and the next page shows the last two.
		for (int i = 0; i < 12; i++) message(1, bob, 100 - i, "", bob);
		MessageActivity_ screen = open();
		XListView list = screen.findViewById(R.id.new_message_list_view);
		int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 10 + extra, 30000));
		assertTrue(AppRun.loadMore(list));
		AppRun.advance(1000);
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 12 + extra, 30000));
		// With all twelve shown, the test expects loadMore to report false.
		assertFalse(AppRun.loadMore(list));

		// A newer comment is added, then the list is refreshed. The list starts again from the
		// first page: ten rows with Cat's comment on top, not thirteen.
		message(2, cat, 0, "New", cat);
		pull(list);
		AppRun.advance(1000);
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 10 + extra, 30000));
		assertEquals("Cat", text(row(list, 0), R.id.tvName));
	}

	@Test
	public void expiredSessionClosesTheScreensAndOpensTheSignInChoice() {
		BackendServer.plainExpiry = true;
		BackendServer.sessions.clear();
		MessageActivity_ screen = open();
		// A one-slot array lets the lambda keep the intent it found, since a lambda can only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		assertTrue(AppRun.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 30000));
		assertEquals(LoginAndRegisterActivity_.class.getName(), next[0].getComponent().getClassName());
		// The message screen closes itself as the sign-in choice opens.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aFailedOrDroppedLoadStopsItsIndicatorAndIsAskedForAgain() throws Exception {
		for (int i = 0; i < 12; i++) message(1, bob, 100 - i, "", bob);
		// The controller is kept so it can be handed to AppRun.leaveWhileOnItsWay below.
		ActivityController<MessageActivity_> c = Robolectric.buildActivity(MessageActivity_.class, new Intent(app, MessageActivity_.class)).setup();
		XListView list = c.get().findViewById(R.id.new_message_list_view);
		int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 10 + extra, 30000));
		// Every getmessages request now fails. The load-more and then the refresh each show one
		// toast and hide their own progress bar.
		BackendServer.failing.add("user/getmessages");
		assertTrue(AppRun.loadMore(list));
		AppRun.advance(1000);
		assertTrue(AppRun.waitFor(() -> ShadowToast.shownToastCount() == 1, 30000));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		pull(list);
		AppRun.advance(1000);
		assertTrue(AppRun.waitFor(() -> ShadowToast.shownToastCount() == 2, 30000));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.xlistview_header_progressbar).getVisibility());
		BackendServer.failing.clear();
		BackendServer.lastRequests.clear();

		assertTrue(AppRun.loadMore(list));
		AppRun.advance(1000);
		AppRun.leaveWhileOnItsWay(c, "user/getmessages");
		// All twelve rows arrive even though the screen was left while the page was on its way, so
		// the dropped page is asked for again.
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 12 + extra, 30000));
	}
}
