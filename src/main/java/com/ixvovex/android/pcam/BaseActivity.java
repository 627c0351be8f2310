/*
 * Base for the app's screens: onCreate stores the activity itself in the protected context field,
 * where subclasses read it.
 */
package com.ixvovex.android.pcam;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class BaseActivity extends Activity {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}
}
