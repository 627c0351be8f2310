/*
 * Converts dp to pixels rounded to the nearest pixel (3 dp at density 1.5 gives 5), and formats an
 * age in seconds, clamping future times to 0.
 */
package com.ixvovex.android.pcam.tool;

import android.content.Context;

public class Utils {

	public static int pxFromDp(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * createdAt is a Unix time in seconds; the text is the age of the video.
	 */
	public static String showTime(int createdAt, Context context) {
		long age = System.currentTimeMillis() / 1000 - createdAt;
		return new TimeExchange(context).getTime(Math.max(0, age));
	}
}
