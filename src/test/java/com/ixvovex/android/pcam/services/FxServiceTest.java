/*
 * Tests FxService_, which uploads the queued clips one after another and polls the server until
 * each is combined. submit() writes a clip and launches the queue screen with the extras the
 * preview passes. If that screen started the service, the start goes to a single controller built
 * on the first start, so later starts reach the same service instance.
 * BackendServer.processingPolls sets how many status answers still report processing. poll() and
 * next() move the clock in 10 s steps, waiting for the server's count of remaining polls, and the
 * tests read each entry's uploadSate through state().
 */
package com.ixvovex.android.pcam.services;

import android.content.Intent;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.UploadVideoActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import static org.junit.Assert.*;

/** Job 21: the background upload of queued clips, one at a time, with the status polls. */
@RunWith(RobolectricTestRunner.class)
public class FxServiceTest {
	/**
	 * Stays null until the first start and is then reused, so a queued clip never gets a second
	 * service instance.
	 */
	ServiceController<FxService_> service;

	@Before
	public void setUp() {
		AppRun.startServer();
		AppRun.signIn("+8613800000021", "Uploader");
		PcamApplication.uploadVideoList.clear();
		// The queue and the poll counter are static, so they are reset together before each test.
		PcamApplication.checkCount = 0;
		BackendServer.Tag kite = new BackendServer.Tag();
		// Kite is an ordinary tag, unlike 477, so its clips go through the status polls.
		kite.id = 950;
		kite.name = "Kite";
		BackendServer.tags.put(kite.id, kite);
	}

	/** A clip submitted from the preview: the queue screen adds it; the service it starts gets the start. */
	private File submit(String fileName, int tagId) throws Exception {
		File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("record"), fileName);
		// A clip's content is its own name, so a later check can tell which file became which
		// slice.
		Files.write(clip.toPath(), fileName.getBytes());
		AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity_.class).putExtra("fileName", fileName)
				.putExtra("videopath", clip.getAbsolutePath()).putExtra("titleName", "t").putExtra("titleNameId", tagId)
				.putExtra("startTime", "1700000000000").putExtra("phoneNum", ""));
		// Gives null if no service start came within 300 ms; the clip is then only queued.
		Intent start = AppRun.startedService(FxService_.class, 300);
		if (start != null) {
			if (service == null) service = Robolectric.buildService(FxService_.class, start).create();
			service.withIntent(start).startCommand(0, 1);
		}
		return clip;
	}

	private static int state(int i) {
		// As these tests use it: 0 waiting, 1 uploading, 2 done, 3 failed.
		return PcamApplication.uploadVideoList.get(i).uploadSate;
	}

	/** The next status poll, 10 s after the app has the last answer; waits for the server to answer it. */
	private static void poll(String fileName, int left) {
		next();
		// The server counts down the processing answers left for each file name; waiting for left
		// shows this poll was answered.
		assertTrue(AppRun.waitFor(() -> BackendServer.processing.get(fileName) == left, 30000));
	}

	/** Lets the last answer reach the app, then moves the clock to its next poll. */
	private static void next() {
		// Real time first, so the last answer reaches the app, then the clock moves to the next 10
		// s poll.
		AppRun.settle(200);
		AppRun.advance(10000);
	}

	@Test
	public void clipsGoOneAtATimeAndEachIsDoneWhenTheServerHasCombinedIt() throws Exception {
		// One poll answers "still processing" with 0 left; the following one reports done.
		BackendServer.processingPolls = 1;
		File first = submit("PAL1.mp4", 950);
		File second = submit("PAL2.mp4", 950);
		// Only the first clip uploads; the second waits at 0.
		assertEquals(1, state(0));
		assertEquals(0, state(1));
		assertTrue(AppRun.waitFor(() -> BackendServer.movies.size() == 1, 30000));
		assertEquals("2048", BackendServer.slices.get(1).videoLength);
		poll("PAL1.mp4", 0); // still processing
		assertEquals(1, state(0));
		assertTrue(first.exists());
		next(); // done: the next clip goes up
		assertTrue(AppRun.waitFor(() -> BackendServer.movies.size() == 2, 30000));
		assertEquals(2, state(0));
		assertFalse(first.exists());
		assertEquals(1, state(1));
		// The second clip becomes slice 2 on the server, and its bytes are its own name.
		assertArrayEquals("PAL2.mp4".getBytes(), BackendServer.files.get("slice2.mp4"));
		poll("PAL2.mp4", 0);
		next();
		assertTrue(AppRun.waitFor(() -> state(1) == 2, 30000));
		assertFalse(second.exists());
	}

	@Test
	public void clipStillProcessingAfterSevenPollsIsMarkedFailed() throws Exception {
		// Eight processing answers: seven polls leave 7 down to 1, and the app gives up before the
		// eighth completes.
		BackendServer.processingPolls = 8;
		File clip = submit("PAL3.mp4", 950);
		assertTrue(AppRun.waitFor(() -> BackendServer.movies.size() == 1, 30000));
		for (int left = 7; left >= 1; left--) poll("PAL3.mp4", left);
		assertEquals(1, state(0));
		next();
		assertEquals(3, state(0));
		// A failed clip keeps its file.
		assertTrue(clip.exists());
	}

	@Test
	public void clipWhoseFileIsGoneFailsAndTheQueueGoesOn() throws Exception {
		submit("PAL6.mp4", 950);
		// The second clip's file is deleted right after it is queued, before its turn.
		submit("PAL7.mp4", 950).delete();
		submit("PAL8.mp4", 950);
		assertTrue(AppRun.waitFor(() -> BackendServer.movies.size() == 1, 30000));
		next(); // the first is done; the second's file is gone
		assertTrue(AppRun.waitFor(() -> BackendServer.movies.size() == 2, 30000));
		// First done, second failed for its missing file, third now uploading.
		assertEquals("2 3 1", state(0) + " " + state(1) + " " + state(2));
	}

	@Test
	public void specialTagClipsGoToTheHostTheIpCheckChooses() throws Exception {
		// locationflag=0 sends the special tag's upload to OVERSEA_HOST; =1 sends it to APP_HOST.
		BackendServer.checkIpBody = "var locationflag=0;";
		submit("PAL4.mp4", 477);
		assertTrue(AppRun.waitFor(() -> state(0) == 2, 30000)); // accepted is done for this tag: no polls
		assertEquals(BackendServer.OVERSEA_HOST, BackendServer.lastHosts.get("mv/uploadfile"));
		BackendServer.checkIpBody = "var locationflag=1;";
		submit("PAL5.mp4", 477);
		// state(0) again, because the done first entry left the queue.
		assertTrue(AppRun.waitFor(() -> state(0) == 2, 30000)); // the done entry left the queue on the screen's resume
		assertEquals(BackendServer.APP_HOST, BackendServer.lastHosts.get("mv/uploadfile"));
		assertEquals(2, BackendServer.movies.size());
	}
}
