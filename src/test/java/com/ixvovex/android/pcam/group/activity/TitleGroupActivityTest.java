/*
 * Opens the tag group grid and its member screen directly, with the tagId and title extras, and
 * checks paging, playback, view recycling and closing. The grid adapter holds a header at position
 * 0 and one cell per movie, loaded from the backend in pages of ten; a pull loads the next page.
 * The test ends by closing every screen and advancing the clock, to show that no main-looper task
 * is left scheduled.
 */
package com.ixvovex.android.pcam.group.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.group.widget.TitleGroupRecycleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 23 and 24: the tag group grid and its members, started with the extras they read (nothing in the app starts them). */
@RunWith(RobolectricTestRunner.class)
public class TitleGroupActivityTest {

	@After
	public void tearDown() {
		// closeAll runs after each test so that open screens and their timers do not carry into
		// the next test.
		AppRun.closeAll();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theGridPagesTheTagsMoviesAndOpensPlaybackAndTheMembers() {
		AppRun.startServer();
		BackendServer.User bob = AppRun.signIn("+8613800000002", "Bob");
		BackendServer.User ann = AppRun.signIn("+8613800000001", "Ann");
		BackendServer.Movie m = null;
		// Eleven Beach movies from Ann; after the loop, m is the last one created.
		for (int i = 0; i < 11; i++) m = AppRun.movie(ann, "Beach", 10);
		// Bob's Beach movie lends its first slice to m, giving m two slices; removing the movie at
		// id m.id + 1 leaves the tag with 11 movies.
		m.sliceIds.add(AppRun.movie(bob, "Beach", 10).sliceIds.get(0));
		BackendServer.movies.remove(m.id + 1);
		Activity grid = AppRun.open(TitleGroupActivity_.class, new Intent(RuntimeEnvironment.getApplication(), TitleGroupActivity_.class)
				.putExtra("tagId", m.tagId).putExtra("title", "Beach"));
		assertEquals("Beach", ((TextView) grid.findViewById(R.id.title_name)).getText().toString());
		TitleGroupRecycleView pull = (TitleGroupRecycleView) grid.findViewById(R.id.title_recycleView);
		RecyclerView.Adapter<RecyclerView.ViewHolder> cells = (RecyclerView.Adapter<RecyclerView.ViewHolder>) pull.getRefreshableView().getAdapter();
		assertTrue(AppRun.waitFor(() -> cells.getItemCount() > 1, 30000));
		AppRun.settle(500);
		// The first page holds 10 movies plus the header, so only 10 of the 11 movies show.
		assertEquals(1 + 10, cells.getItemCount());
		RecyclerView.ViewHolder cell = cells.createViewHolder(pull.getRefreshableView(), 0);
		cells.bindViewHolder(cell, 1);
		// Position 1 holds m, the last movie created, and its inner grid lists its 2 slices.
		assertEquals(2, ((GridView) cell.itemView.findViewById(R.id.grid_view)).getAdapter().getCount());
		cell.itemView.findViewById(R.id.image_view).performClick();
		Intent play = shadowOf(grid).getNextStartedActivity();
		// Tapping the cover opens full-screen playback with the movie's id as mvId.
		assertEquals(".view.FullScreenDisplayVideoActivity_ " + m.id, play.getComponent().getShortClassName() + " " + play.getIntExtra("mvId", 0));
		cells.bindViewHolder(cell, 0); // the same holder recycled for the header keeps nothing of the movie
		assertFalse(cell.itemView.findViewById(R.id.image_view).hasOnClickListeners());
		assertNull(((ImageView) cell.itemView.findViewById(R.id.image_view)).getDrawable());
		assertNull(((GridView) cell.itemView.findViewById(R.id.grid_view)).getAdapter());

		// A pull plus a 1000 ms advance loads the next page, which brings in the eleventh movie.
		AppRun.pull(pull);
		AppRun.advance(1000);
		assertTrue(AppRun.waitFor(() -> cells.getItemCount() > 11, 30000));
		AppRun.settle(500);
		assertEquals(1 + 11, cells.getItemCount());

		grid.findViewById(R.id.image_right).performClick();
		Activity manager = AppRun.open(TitleGroupManagerActivity_.class, shadowOf(grid).getNextStartedActivity());
		assertEquals("Beach", ((TextView) manager.findViewById(R.id.tag_name)).getText().toString());
		assertEquals(5, ((GridView) manager.findViewById(R.id.gridView)).getAdapter().getCount());
		// The member request carries the tag id as groupId, read back from the last request body
		// the backend recorded.
		assertTrue(AppRun.waitFor(() -> BackendServer.lastRequests.containsKey("user/newgroupmembers"), 30000));
		assertEquals(m.tagId, ((Number) ((Map<?, ?>) BackendServer.lastRequests.get("user/newgroupmembers")).get("groupId")).intValue());
		manager.findViewById(R.id.image_left).performClick();
		grid.findViewById(R.id.image_left).performClick();
		assertTrue(manager.isFinishing() && grid.isFinishing());
		AppRun.closeAll(); // closed screens leave no timer behind
		AppRun.advance(10000);
		// getNextScheduledTaskTime returns Duration.ZERO when nothing is scheduled.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
