/*
 * Drives the upload queue screen through a failed upload, a retry and a cancel, against the
 * in-process backend, whose failing set makes the upload endpoint reject requests. Each test
 * writes a small clip, launches the queue with the extras the preview sends, and then runs the
 * upload service by hand from the start intent the screen issued. State passes through the static
 * PcamApplication.uploadVideoList, whose first entry's uploadSate the tests poll: 3 after a
 * failure and 2 once done. Rows are read from the list view only after the main looper has
 * advanced.
 */
package com.ixvovex.android.pcam;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovex.android.pcam.main.info.HomePageInfo;
import com.ixvovex.android.pcam.services.FxService_;
import com.ypy.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import static org.junit.Assert.*;

/** Job 20: the upload queue screen, its rows' states, retry and cancel of a failed upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoActivityTest {
	/**
	 * Tag registered under id 950 in setUp; its name and id go out as titleName and titleNameId,
	 * which is why row titles read "# Kite # ...".
	 */
	BackendServer.Tag kite;

	@Before
	public void setUp() {
		AppRun.startServer();
		AppRun.signIn("+8613800000020", "Uploader");
		// uploadVideoList and checkCount are static and outlive a test, so they are reset before
		// each one; otherwise an earlier test's entry would sit at index 0 and the polls below
		// would read it.
		PcamApplication.uploadVideoList.clear();
		PcamApplication.checkCount = 0;
		kite = new BackendServer.Tag();
		kite.id = 950;
		kite.name = "Kite";
		BackendServer.tags.put(kite.id, kite);
	}

	/** The queue screen as the preview's submit opens it, for a clip of the Kite tag; its upload service run. */
	private Activity submit(String fileName) throws Exception {
		// The clip goes in the app's external "record" directory; its three bytes are only content
		// to send, not a playable video.
		File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("record"), fileName);
		Files.write(clip.toPath(), new byte[] { 7, 7, 7 });
		Activity queue = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity_.class)
				.putExtra("fileName", fileName).putExtra("videopath", clip.getAbsolutePath()).putExtra("titleName", kite.name)
				.putExtra("titleNameId", kite.id).putExtra("startTime", "1700000000000").putExtra("length", "2000")
				.putExtra("phoneNum", "+8613800000020"));
		// The screen only starts the service, so the test waits up to 5000 ms for that start
		// intent, then creates the service from it and runs startCommand, which is when the upload
		// begins.
		Robolectric.buildService(FxService_.class, AppRun.startedService(FxService_.class, 5000)).create().startCommand(0, 1);
		return queue;
	}

	private static View row(Activity queue) {
		// Advancing 20 ms lets pending adapter updates lay out the list before child 0 is read;
		// getChildAt returns null when the list has no rows, which the later assertNull calls rely
		// on.
		AppRun.advance(20);
		return ((ListView) queue.findViewById(R.id.upload_video_listview)).getChildAt(0);
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.upload_title_text)).getText().toString();
	}

	@Test
	public void failedUploadIsRetriedAndDoneEntriesLeaveTheQueue() throws Exception {
		// While this path is in the set every upload request fails, so the entry ends in state 3
		// and the row shows its retry and cancel layout.
		BackendServer.failing.add("mv/uploadfile");
		Activity queue = submit("PAL1.mp4");
		assertTrue(AppRun.waitFor(() -> PcamApplication.uploadVideoList.get(0).uploadSate == 3, 30000));
		assertEquals("# Kite # upload failed", text(row(queue)));
		assertEquals(View.VISIBLE, row(queue).findViewById(R.id.upload_fail_layout).getVisibility());

		BackendServer.failing.clear();
		// failing is cleared first so the retry gets through; its success shows up as exactly one
		// movie on the backend.
		row(queue).findViewById(R.id.upload_again_image).performClick();
		assertTrue(AppRun.waitFor(() -> BackendServer.movies.size() == 1, 30000));
		assertEquals("# Kite # uploading", text(row(queue)));
		// The settle lets the upload reply be handled before the clock jumps 10000 ms to fire the
		// status poll.
		AppRun.settle(200);
		AppRun.advance(10000); // the status poll: done
		assertTrue(AppRun.waitFor(() -> PcamApplication.uploadVideoList.get(0).uploadSate == 2, 30000));
		assertEquals("# Kite # uploaded", text(row(queue)));
		// Left and shown again: the done entry leaves the list, which still takes a tap.
		android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		// A pause followed by a resume is what drops the done entry; the tap then checks that the
		// empty list still takes input.
		system.callActivityOnPause(queue);
		system.callActivityOnResume(queue);
		AppRun.tap(queue.findViewById(R.id.upload_video_listview));
		assertNull(row(queue));

		Activity later = Robolectric.buildActivity(UploadVideoActivity_.class).setup().get(); // from the recorder's badge
		// A fresh screen reads the same static list, so an empty adapter shows that the done entry
		// left the shared list and not only the first screen's view.
		assertEquals(0, ((ListView) later.findViewById(R.id.upload_video_listview)).getAdapter().getCount());
	}

	@Test
	public void failedUploadCanBeCancelledAndTheScreenClosesOnItsEvent() throws Exception {
		BackendServer.failing.add("mv/uploadfile");
		Activity queue = submit("PAL2.mp4");
		assertTrue(AppRun.waitFor(() -> PcamApplication.uploadVideoList.get(0).uploadSate == 3, 30000));
		// Cancel removes the entry at once, with no wait or looper advance, and its row goes with
		// it.
		row(queue).findViewById(R.id.upload_again_cancel).performClick();
		assertTrue(PcamApplication.uploadVideoList.isEmpty());
		assertNull(row(queue));
		HomePageInfo close = new HomePageInfo(); // no sender of this event in the tree; posted as one would
		close.pageRefresh = "closePage";
		// isFinishing is read right after the post with no looper advance, so the screen's handler
		// must run during the post.
		EventBus.getDefault().post(close);
		assertTrue(queue.isFinishing());
	}
}
