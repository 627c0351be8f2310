/*
 * Opens ReportAvtivity with mvId, videoId and isMv extras and checks the report flow against
 * BackendServer. Sending with no reason picked only shows a toast. Picking a reason marks that one
 * alone, and a successful send stores the report, shows a centred toast and finishes the screen. A
 * slice report (isMv false) can be refused, which leaves the screen open with report_mv_fail, or
 * get an unreadable reply, which shows please_check_net and stores nothing.
 */
package com.ixvovex.android.pcam.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.*;

/** Job 32: report a movie (from "more" on others' rows) or a slice (from the editor). */
@RunWith(RobolectricTestRunner.class)
public class ReportAvtivityTest {
	BackendServer.User bob;
	BackendServer.Movie movie;

	@Before
	public void setUp() {
		AppRun.startServer();
		AppRun.signIn("+8613800000001", "Ann");
		bob = BackendServer.account("phone", "+8613800000002");
		movie = AppRun.movie(bob, "Trip", 10);
	}

	private Activity open(int mvId, int videoId, boolean isMv) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ReportAvtivity.class)
				.putExtra("mvId", mvId).putExtra("videoId", videoId).putExtra("isMv", isMv);
		return Robolectric.buildActivity(ReportAvtivity.class, i).setup().get();
	}

	@Test
	public void aReasonIsNeededThenTheReportIsStored() {
		Activity a = open(movie.id, 0, true);
		a.findViewById(R.id.tv_tip_off).performClick();
		assertEquals(a.getString(R.string.please_choose_type), ShadowToast.getTextOfLatestToast());
		// Gives any request time to go out, so the null below shows that none was sent.
		AppRun.settle(300);
		assertNull(BackendServer.lastRequests.get("mv/tipoff"));

		a.findViewById(R.id.report_reason_sex_layout).performClick();
		// Reasons are exclusive: picking the political reason clears the sexual one's check image.
		a.findViewById(R.id.report_reason_pol_layout).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.report_reason_sex_img).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.report_reason_pol_img).getVisibility());
		a.findViewById(R.id.tv_tip_off).performClick();
		assertTrue(AppRun.waitFor(a::isFinishing, 30000));
		assertEquals(a.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
		Map<String, Object> r = BackendServer.reports.get(0);
		// The server receives the reason's display text as prosecuteType, not a code.
		assertEquals(a.getString(R.string.report_reason_pol), r.get("prosecuteType"));
		assertEquals(true, r.get("isMv"));
		assertEquals(movie.id, r.get("mvId"));
		// A movie report sends videoId 0 alongside the movie id.
		assertEquals(0, r.get("videoId"));
	}

	@Test
	public void aSliceReportCanFailOrMissTheNetwork() {
		int slice = movie.sliceIds.get(0);
		// With mvId 999 and a real slice, the server refuses the report, yet the request carries
		// the slice as videoId.
		Activity refused = open(999, slice, false);
		refused.findViewById(R.id.report_reason_other_layout).performClick();
		refused.findViewById(R.id.tv_tip_off).performClick();
		assertTrue(AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 30000));
		assertEquals(refused.getString(R.string.report_mv_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(refused.isFinishing());
		assertEquals(slice, ((Number) ((Map<?, ?>) BackendServer.lastRequests.get("mv/tipoff")).get("videoId")).intValue());

		// An unreadable reply (a plain-text expiry) reaches the error listener.
		BackendServer.sessions.clear();
		BackendServer.plainExpiry = true;
		// Clears the earlier toast so the wait below ends only on this screen's toast.
		ShadowToast.reset();
		Activity offline = open(movie.id, slice, false);
		offline.findViewById(R.id.report_reason_other_layout).performClick();
		offline.findViewById(R.id.tv_tip_off).performClick();
		assertTrue(AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 30000));
		assertEquals(offline.getString(R.string.please_check_net), ShadowToast.getTextOfLatestToast());
		// The failed reply stored no report.
		assertTrue(BackendServer.reports.isEmpty());
	}
}
