/*
 * Turns a duration in seconds into one rounded-down unit followed by a localized suffix, using
 * 30-day months and years of 12 such months.
 */
package com.ixvovex.android.pcam.tool;

import android.content.Context;

import com.ixvovex.android.pcam.R;

public class TimeExchange {
	Context context;

	public TimeExchange(Context context) {
		this.context = context;
	}

	public String getTime(Long time) {
		String displayTime;
		// Example: 3700 gives 3700 / 3600 = 1 plus the hours string, while 59 stays in seconds.
		// Anything from 31,104,000 up, and any negative value, falls to the else branch and shows
		// 1 year.
		if (0 <= time && time < 60) {
			displayTime = time + context.getResources().getString(R.string.seconds);
		} else if (60 <= time && time < 60 * 60) {
			displayTime = time / (60) + context.getResources().getString(R.string.minutes);
		} else if (60 * 60 <= time && time < 60 * 60 * 24) {
			displayTime = time / (60 * 60) + context.getResources().getString(R.string.hours);
		} else if (60 * 60 * 24 <= time && time < 60 * 60 * 24 * 30) {
			displayTime = time / (60 * 60 * 24) + context.getResources().getString(R.string.days);
		} else if (60 * 60 * 24 * 30 <= time && time < 60 * 60 * 24 * 30 * 12) {
			displayTime = time / (60 * 60 * 24 * 30) + context.getResources().getString(R.string.months);
		} else {
			displayTime = "1" + context.getResources().getString(R.string.years);
		}
		return displayTime;
	}
}
