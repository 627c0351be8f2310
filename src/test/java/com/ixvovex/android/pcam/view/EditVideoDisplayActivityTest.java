/*
 * Tests the slice preview that the editor starts for result. setUp builds a one-slice movie, opens
 * the editor and clicks the slice thumbnail. It then builds the preview from the captured intent
 * and keeps the controller so a test can step pause, stop and restart by hand. The tests check
 * that the preview counts a view and streams the slice before playing a downloaded copy. They also
 * check that the subtitle is capped and validated before it is returned, and that a new download
 * is made after stop removes the cached copy.
 */
package com.ixvovex.android.pcam.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.VideoView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 36: a slice's preview from the editor, its view report and its subtitle box. */
@RunWith(RobolectricTestRunner.class)
public class EditVideoDisplayActivityTest {

	private BackendServer.Slice slice;
	private Activity preview;
	private ActivityController<EditVideoDisplayActivity> controller;

	@Before
	public void setUp() {
		AppRun.startServer();
		BackendServer.User me = EditFixture.signIn("Ann");
		int tag = EditFixture.tag("Sea").id;
		slice = EditFixture.slice(me, tag, "2000");
		// Two rows: the one slice and the footer.
		Activity edit = EditVideoActivityTest.open(EditFixture.movie(me, tag, slice), 2);
		EditVideoActivityTest.click(edit, 0, R.id.edit_item_img);
		Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
		controller = Robolectric.buildActivity(EditVideoDisplayActivity.class, intent).setup();
		preview = controller.get();
	}

	@Test
	public void playsTheSliceAndReturnsItsSubtitle() throws Exception {
		// browses is keyed by the slice id here, so the preview counts a view of the slice itself.
		assertTrue(AppRun.waitFor(() -> BackendServer.browses.containsKey(slice.id), 30000));
		ShadowVideoView video = shadowOf((VideoView) preview.findViewById(R.id.edit_video_videoview));
		assertEquals(slice.url, video.getVideoURIString());
		// The stream is then downloaded and played from the local copy.
		assertTrue(AppRun.waitFor(() -> video.getVideoPath() != null, 30000));
		assertArrayEquals(BackendServer.files.get(slice.fileName), Files.readAllBytes(new File(video.getVideoPath()).toPath()));
		preview.findViewById(R.id.edit_video_control_layout).performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

		preview.findViewById(R.id.edit_video_subtitle).performClick();
		EditText box = (EditText) preview.findViewById(R.id.edit_video_subtext);
		assertTrue(box.isFocused());
		// Typed one character at a time so the length limit applies per keystroke; the box keeps
		// the first twelve characters, "Sunset_over_".
		for (char ch : "Sunset_over_the_sea".toCharArray()) box.append(String.valueOf(ch));
		assertEquals("Sunset_over_", box.getText().toString());
		preview.findViewById(R.id.edit_video_complete).performClick();
		assertTrue(preview.isFinishing());
		assertEquals(EditVideoDisplayActivity.RESULT_CODE, shadowOf(preview).getResultCode());
		assertEquals("Sunset_over_", shadowOf(preview).getResultIntent().getStringExtra("subtitle"));
	}

	@Test
	public void subtitleOutsideThePatternIsRefused() {
		((EditText) preview.findViewById(R.id.edit_video_subtext)).setText(" Hi there! ");
		preview.findViewById(R.id.edit_video_complete).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.input_type_error), ShadowToast.getTextOfLatestToast());
		assertFalse(preview.isFinishing());
		preview.findViewById(R.id.edit_video_back).performClick();
		assertTrue(preview.isFinishing());
		// Leaving with back sets no result intent.
		assertNull(shadowOf(preview).getResultIntent());
	}

	/** Back from another app: the deleted cache is not played; the slice streams and is downloaded again. */
	@Test
	public void comingBackPlaysTheSliceFromANewDownload() {
		ShadowVideoView video = shadowOf((VideoView) preview.findViewById(R.id.edit_video_videoview));
		assertTrue(AppRun.waitFor(() -> video.getVideoPath() != null, 30000));
		String first = video.getVideoPath();
		// Stopping removes the cached download.
		controller.pause().stop();
		assertFalse(new File(first).exists());
		controller.restart().start().resume();
		// The new path differs from the first and holds the full nine-byte file, which shows the
		// slice was downloaded again.
		assertTrue(AppRun.waitFor(() -> !first.equals(video.getVideoPath()) && new File(video.getVideoPath()).length() == 9, 30000));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}
}
