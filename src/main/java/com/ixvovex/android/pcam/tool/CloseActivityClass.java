/*
 * Activities in the shared static list are finished by exitClient, which then empties the list;
 * exitApp instead kills this process outright.
 */
package com.ixvovex.android.pcam.tool;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CloseActivityClass {

	public static List<Activity> activityList = new ArrayList<Activity>();

	public static void exitClient(Context context) {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	public static void exitApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
