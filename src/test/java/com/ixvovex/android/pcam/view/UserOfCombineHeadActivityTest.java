/*
 * Builds the intent a combine message row sends, with a tag id, a tag name and a list of two
 * UserHeadAndId. It opens UserOfCombineHeadActivity_ from that intent and checks the title, the
 * grid of heads, a head tap and the back button.
 */
package com.ixvovex.android.pcam.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.infomation.UserHeadAndId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: the people of a combined video, from a type-3 message. */
@RunWith(RobolectricTestRunner.class)
public class UserOfCombineHeadActivityTest {

	@Test
	public void showsThePeopleAndOpensTheirMovies() {
		AppRun.startServer();
		ArrayList<UserHeadAndId> people = new ArrayList<>();
		for (int id : new int[] { 7, 9 }) {
			UserHeadAndId u = new UserHeadAndId();
			u.userId = id;
			u.userHeadUrl = BackendServer.MEDIA_URL + "coverAd.png";
			people.add(u);
		}
		// The intent NewMessageAdapter builds for a type-3 row.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserOfCombineHeadActivity_.class)
				.putExtra("tagId", 5000).putExtra("tagName", "Trip").putExtra("userInfo", people);
		Activity a = Robolectric.buildActivity(UserOfCombineHeadActivity_.class, i).setup().get();
		// The title is built from tagName, not from tagId.
		assertEquals("拼过 #Trip# 的人", ((TextView) a.findViewById(R.id.title_select)).getText().toString());
		GridView grid = a.findViewById(R.id.gridView);
		// The grid has one cell per UserHeadAndId in the userInfo list.
		assertEquals(2, grid.getAdapter().getCount());

		// Cell 1 is the user with id 9, so the tap must open that user's movie list with userId 9.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.head_icon).performClick();
		Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoListActivity_.class.getName(), list.getComponent().getClassName());
		assertEquals(9, list.getIntExtra("userId", 0));

		a.findViewById(R.id.backImgBtn).performClick();
		// Back closes the screen.
		assertTrue(a.isFinishing());
	}
}
