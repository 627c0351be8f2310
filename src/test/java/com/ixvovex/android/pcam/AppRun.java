/*
 * Helpers for Robolectric tests that drive the app against BackendServer. startServer resets the
 * server, files, opened screens and EventBus subscribers, open and launch bring activities up, and
 * waitFor, settle and advance run the main looper so that replies posted from background threads
 * get handled. The remaining helpers act as a user would (tap, pull, type, leaving and returning)
 * or read back what is shown (texts, rows). Activities from open are tracked in a shared static
 * list that closeAll empties; those from launch or next are not tracked.
 */
package com.ixvovex.android.pcam;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.ixvovex.android.pcam.config.service.ConfigService;

import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Test-side host: runs the main looper while the app's network and background threads work. */
public class AppRun {

	/** A clean start: the stand-in server with its starting state; no config files, screens or event subscribers left from an earlier test. */
	public static void startServer() {
		BackendServer.start();
		BackendServer.reset();
		new File(ConfigService.PATH_SERVER).delete();
		new File(ConfigService.PATH_COVER_AD).delete();
		closeAll();
		try {
			java.lang.reflect.Field subscribers = de.greenrobot.event.EventBus.class.getDeclaredField("typesBySubscriber");
			subscribers.setAccessible(true);
			// The keys are copied first because unregister removes entries from the map being
			// walked.
			for (Object s : new ArrayList<Object>(((java.util.Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
				EventBus.getDefault().unregister(s);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idling first runs whatever background threads posted, so the condition sees their
			// effects; the condition is checked at least once, even with 0 ms.
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public static void settle(long millis) {
		// A condition that is never true keeps the looper running for the full time.
		waitFor(() -> false, millis);
	}

	/** Waits for the activity to start another one and brings that one up as the system would. */
	public static Activity next(Activity from, long millis) {
		Intent started = nextIntent(from, millis);
		return started == null ? null : launch(started);
	}

	/** The next intent the activity started, waiting for it. */
	public static Intent nextIntent(Activity from, long millis) {
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda hand back the intent. getNextStartedActivity takes
		// the intent off the queue, so the next call sees the one after it.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
		return started[0];
	}

	/** Waits for the app to start the given service and returns its intent. */
	public static Intent startedService(Class<?> service, long millis) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			// Each round drains every started service, so intents for other services are consumed
			// too, and the last match wins.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (i.getComponent().getClassName().equals(service.getName())) found[0] = i;
			}
			return found[0] != null;
		}, millis);
		return found[0];
	}

	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start, post-create, resume and visible, as a real launch would.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view hides its whole subtree; texts come out in tree order, and empty ones are
		// skipped.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** A signed-in phone user: the stand-in's account with a session, and the user_info keys the login callers store. */
	public static BackendServer.User signIn(String phone, String nickname) {
		BackendServer.User u = BackendServer.account("phone", phone);
		u.phone = phone;
		u.nickname = nickname;
		// User 7 gets session "s7", which is mapped to that id on the server and stored as the
		// cookies preference.
		String session = "s" + u.id;
		BackendServer.sessions.put(session, u.id);
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", android.content.Context.MODE_PRIVATE).edit()
				.putInt("id", u.id).putString("cookies", session).putString("nickname", nickname)
				.putString("account", phone).putString("loginType", "phone").commit();
		return u;
	}

	/** A movie of the owner under the named tag (made if new), with one slice served as a video file of the given size. */
	public static BackendServer.Movie movie(BackendServer.User owner, String tagName, int size) {
		BackendServer.Tag t = null;
		// The last tag with that name is reused. A new tag gets id 5000 plus the number of tags,
		// so 5002 when two exist; slices and movies are numbered the same way.
		for (BackendServer.Tag x : BackendServer.tags.values()) if (x.name.equals(tagName)) t = x;
		if (t == null) {
			t = new BackendServer.Tag();
			t.id = 5000 + BackendServer.tags.size();
			t.name = tagName;
			BackendServer.tags.put(t.id, t);
		}
		BackendServer.Slice s = new BackendServer.Slice();
		s.id = 5000 + BackendServer.slices.size();
		s.ownerId = owner.id;
		s.tagId = t.id;
		s.fileName = "slice" + s.id + ".mp4";
		s.url = BackendServer.MEDIA_URL + s.fileName;
		s.coverUrl = BackendServer.MEDIA_URL + "coverAd.png";
		s.videoLength = "3000";
		// The served file is size zero bytes; createdAt is in seconds, as Utils.showTime expects.
		BackendServer.files.put(s.fileName, new byte[size]);
		BackendServer.slices.put(s.id, s);
		BackendServer.Movie m = new BackendServer.Movie();
		m.id = 5000 + BackendServer.movies.size();
		m.ownerId = owner.id;
		m.tagId = t.id;
		m.createdAt = System.currentTimeMillis() / 1000;
		m.sliceIds.add(s.id);
		BackendServer.movies.put(m.id, m);
		return m;
	}

	/** Moves the main looper's clock on, running the delayed messages (timers) that fall due. */
	public static void advance(long millis) {
		shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** A finger tap on the view: the press and the release go through its touch listener, then its own handling. */
	public static void tap(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		// The release posts the click, so the looper is idled to run it.
		shadowOf(getMainLooper()).idle();
	}

	/** The user leaves while the request to the path is on its way (its reply waits for the main thread), then comes back. */
	public static void leaveWhileOnItsWay(ActivityController<?> c, String path) throws InterruptedException {
		// Waits up to 3000 × 10 ms = 30 s for the request to reach the server, and goes on
		// regardless.
		for (int i = 0; i < 3000 && !BackendServer.lastRequests.containsKey(path); i++) Thread.sleep(10);
		c.pause().stop();
		settle(200);
		c.restart().start().resume();
	}

	/** Pull-to-refresh on an XListView: a finger drags down from the top and lets go. */
	public static void pull(View list) {
		long t = android.os.SystemClock.uptimeMillis();
		float[] ys = {10, 40, 600, 600};
		int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
				android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
		// DOWN at y 10 sets the start. The two moves add 30 and 560 px, which become 16 and 311 px
		// of header after dividing by 1.8, 327 in all. UP then starts a refresh when 327 is more
		// than the header content's height.
		for (int i = 0; i < 4; i++) list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 * i, actions[i], 10, ys[i], 0));
	}

	/** Load-more on an XListView: a tap on its footer (shown only while the list can load more). */
	public static boolean loadMore(View list) {
		View footer = list.findViewById(R.id.xlistview_footer_content);
		// performClick is true only when the footer has a click listener, which the XListView
		// constructor sets.
		return footer.getVisibility() == View.VISIBLE && footer.performClick();
	}

	/** Types into the field as a user does: the field takes the focus (Robolectric's getCurrentFocus needs telling), then the text. */
	public static TextView type(Activity activity, int id, String text) {
		TextView field = (TextView) activity.findViewById(id);
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
		return field;
	}

	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Brings the activity up as the system would (intent may be null) and keeps it for closeAll. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** Pauses, stops and destroys what open() brought up, so its EventBus subscriptions and requests end with the test. */
	public static void closeAll() {
		for (ActivityController<?> c : opened) {
			// Activities the test already destroyed are skipped.
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
		opened.clear();
	}

	/* URL.getContent() on an image: the host JVM answers with an AWT image source, Android with the stream (the list covers read it so). */
	static {
		try {
			// Every content type gets the connection's stream. The factory can be set only once
			// per JVM, and a second call throws Error, which is ignored so that the first factory
			// stays.
			java.net.URLConnection.setContentHandlerFactory(type -> new java.net.ContentHandler() {
				@Override
				public Object getContent(java.net.URLConnection c) throws java.io.IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySetByAnEarlierSandbox) {
		}
	}

	/** A list's own adapter, without an XListView's header and footer. */
	public static android.widget.ListAdapter rows(android.widget.ListView list) {
		android.widget.ListAdapter a = list.getAdapter();
		// An XListView always has a header, so its adapter is wrapped in a HeaderViewListAdapter.
		return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Row i of a list's own adapter, bound as the list would show it. */
	public static View row(android.widget.ListView list, int i) {
		// A null convert view makes a fresh row on each call.
		return rows(list).getView(i, null, list);
	}
}
