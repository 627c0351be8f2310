/*
 * Checks the preview the recorder opens: it plays the recorded file, hands the recorder's extras
 * plus a length and the phone number to UploadVideoActivity on submit, and deletes the file on
 * cancel or back. setUp writes a three-byte file into the app's external "record" directory and
 * registers a duration for that path with ShadowMediaMetadataRetriever, so the activity's duration
 * lookup gets a value without real media. Both tests launch the same intent built in setUp.
 */
package com.ixvovex.android.pcam;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the preview of a recorded clip, submitted to the upload queue or discarded. */
@RunWith(RobolectricTestRunner.class)
public class DisplayAndUploadActivityTest {
	File clip;
	Intent fromRecorder;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		AppRun.signIn("+8613800000019", "Viewer");
		clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("record"), "PAL1700000000000.mp4");
		Files.write(clip.toPath(), new byte[] { 1, 2, 3 });
		// The entry is keyed by the exact absolute path the activity receives, and the value must
		// come back verbatim as the string extra "length".
		ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2150");
		// the extras the recorder puts on the preview intent
		fromRecorder = new Intent(RuntimeEnvironment.getApplication(), DisplayAndUploadActivity_.class)
				.putExtra("videopath", clip.getAbsolutePath()).putExtra("startTime", "1700000000000")
				.putExtra("fileName", clip.getName()).putExtra("titleName", "Picnic").putExtra("titleNameId", 901);
	}

	@Test
	public void playsTheClipAndSubmitsItToTheUploadQueue() {
		Activity preview = AppRun.launch(fromRecorder);
		ShadowVideoView player = shadowOf((VideoView) preview.findViewById(R.id.display_video_view));
		assertEquals(clip.getAbsolutePath(), player.getVideoPath());
		// START only records that playback was requested on the view.
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		preview.findViewById(R.id.display_submit).performClick();
		Intent queued = shadowOf(preview).getNextStartedActivity();
		assertEquals(UploadVideoActivity_.class.getName(), queued.getComponent().getClassName());
		assertEquals(clip.getName(), queued.getStringExtra("fileName"));
		assertEquals(clip.getAbsolutePath(), queued.getStringExtra("videopath"));
		assertEquals("Picnic", queued.getStringExtra("titleName"));
		assertEquals(901, queued.getIntExtra("titleNameId", 0));
		assertEquals("1700000000000", queued.getStringExtra("startTime"));
		assertEquals("2150", queued.getStringExtra("length"));
		// phoneNum is not among the recorder's extras, so it has to come from the signed-in user.
		assertEquals("+8613800000019", queued.getStringExtra("phoneNum"));
		assertTrue(preview.isFinishing());
		// Submitting hands the file over to the upload screen, so it must still be on disk.
		assertTrue(clip.exists());
	}

	@Test
	public void cancelOrBackDiscardsTheClip() throws Exception {
		Activity preview = AppRun.launch(fromRecorder);
		preview.findViewById(R.id.display_cancel).performClick();
		assertTrue(preview.isFinishing());
		assertFalse(clip.exists());
		// Cancel deleted the file, so it is written again to check that back deletes an existing
		// file too.
		Files.write(clip.toPath(), new byte[] { 1 });
		Activity again = AppRun.launch(fromRecorder);
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertFalse(clip.exists());
		// Back must neither open the upload screen nor create any movie on the server.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(BackendServer.movies.isEmpty());
	}
}
