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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Test-side host: runs the main looper while the app's network and background threads work. */
public class AppRun {

	/** A clean start: the stand-in server with its starting state, no config files from an earlier run. */
	public static void startServer() {
		BackendServer.start();
		BackendServer.reset();
		new File(ConfigService.PATH_SERVER).delete();
		new File(ConfigService.PATH_COVER_AD).delete();
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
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
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
		return started[0];
	}

	/** Waits for the app to start the given service and returns its intent. */
	public static Intent startedService(Class<?> service, long millis) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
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
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
