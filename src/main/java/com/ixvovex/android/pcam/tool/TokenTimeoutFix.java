/*
 * Sends the user back to the login screen and finishes the given activity, so Back does not return
 * to it.
 */
package com.ixvovex.android.pcam.tool;

import android.app.Activity;
import android.content.Intent;

import com.ixvovex.android.pcam.login.LoginAndRegisterActivity_;

public class TokenTimeoutFix {

	public static void tokenTimeoutFix(Activity activity) {
		Intent intent = new Intent(activity, LoginAndRegisterActivity_.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
