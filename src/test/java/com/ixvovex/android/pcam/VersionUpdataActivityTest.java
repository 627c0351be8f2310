/*
 * Checks the update prompt on its two entry paths: launched with the version data in the intent
 * (homePageCheckVersion true), or started bare so that it asks the backend, whose currentVersion,
 * forceUpdate, downloadUrl and updateRemark shape the reply. Tapping the download layout must
 * start an ACTION_VIEW intent on the download URL and finish the prompt. A forced update also
 * finishes every activity in CloseActivityClass.activityList, which the tests observe through a
 * plain extra activity they add to that list.
 */
package com.ixvovex.android.pcam;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixvovex.android.pcam.tool.CloseActivityClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the update prompt, opened by the launch with the data or by settings asking the server. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdataActivityTest {

	@Before
	public void setUp() {
		AppRun.startServer();
	}

	/**
	 * isMustUpdate is 1 for a forced update and 2 for an optional one in the tests below; setup
	 * runs create, start and resume, so the views are filled by the time it returns.
	 */
	private Activity fromLaunch(int isMustUpdate) {
		Intent intent = new Intent().putExtra("homePageCheckVersion", true).putExtra("newVersion", "2.0")
				.putExtra("downloadUrl", "http://media.app-server.example/files/app.apk").putExtra("remark", "Faster")
				.putExtra("isMustUpdate", isMustUpdate);
		return Robolectric.buildActivity(VersionUpdataActivity_.class, intent).setup().get();
	}

	@Test
	public void forcedUpdateOpensTheDownloadAndClosesTheApp() {
		// A plain activity put in the shared close list finishes only if the app-wide close runs,
		// which makes it the probe for closing the app.
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		CloseActivityClass.activityList.add(other);
		Activity update = fromLaunch(1);
		assertEquals("Faster", ((TextView) update.findViewById(R.id.version_modify_info)).getText().toString());
		assertTrue(((TextView) update.findViewById(R.id.new_version_number)).getText().toString().contains("2.0"));
		// With a forced update the close layout is disabled, so the prompt cannot be dismissed
		// without downloading.
		assertFalse(update.findViewById(R.id.home_page_layout).isEnabled());
		update.findViewById(R.id.image_upload_layout).performClick();
		Intent view = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://media.app-server.example/files/app.apk", view.getDataString());
		assertTrue(update.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void optionalUpdateCanBeClosed() {
		Activity update = fromLaunch(2);
		assertTrue(update.findViewById(R.id.home_page_layout).isEnabled());
		update.findViewById(R.id.home_page_layout).performClick();
		assertTrue(update.isFinishing());
	}

	@Test
	public void fromSettingsItAsksTheServer() {
		BackendServer.currentVersion = "3.1";
		// Without extras the screen fetches the version from the server, and its text is filled
		// asynchronously, hence the wait on the version field.
		Activity update = Robolectric.buildActivity(VersionUpdataActivity_.class).setup().get();
		TextView version = update.findViewById(R.id.new_version_number);
		assertTrue(AppRun.waitFor(() -> version.getText().toString().contains("3.1"), 30000));
		assertEquals(BackendServer.updateRemark, ((TextView) update.findViewById(R.id.version_modify_info)).getText().toString());
		update.findViewById(R.id.image_upload_layout).performClick();
		assertEquals(BackendServer.downloadUrl, shadowOf(update).getNextStartedActivity().getDataString());
		assertTrue(update.isFinishing());
	}

	@Test
	public void fromSettingsUpToDateCloses() {
		Activity update = Robolectric.buildActivity(VersionUpdataActivity_.class).setup().get();
		// With the backend left at its default version nothing is newer, so the screen is expected
		// to finish on its own.
		assertTrue(AppRun.waitFor(update::isFinishing, 30000));
	}

	@Test
	public void fromSettingsBackOnAForcedUpdateClosesTheApp() {
		BackendServer.currentVersion = "3.1";
		BackendServer.forceUpdate = true;
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		CloseActivityClass.activityList.add(other);
		Activity update = Robolectric.buildActivity(VersionUpdataActivity_.class).setup().get();
		TextView version = update.findViewById(R.id.new_version_number);
		assertTrue(AppRun.waitFor(() -> version.getText().toString().contains("3.1"), 30000));
		// Back is sent only after the reply is shown, so the screen already knows the update is
		// forced when the key arrives.
		update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}
}
