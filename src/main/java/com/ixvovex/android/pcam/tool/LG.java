/*
 * Logs an error tagged with the given class's simple name.
 */
package com.ixvovex.android.pcam.tool;

import android.util.Log;

public class LG {

	public static void e(Class<?> clazz, String msg) {
		Log.e(clazz.getSimpleName(), msg);
	}
}
