/*
 * Handler bound to the creating thread's looper that only stores a Context and handles no
 * messages.
 */
package com.ixvovex.android.pcam.main.banner.lib;

import android.content.Context;
import android.os.Handler;

/**
 * Banner Handler
 *
 */
public class CycleViewPagerHandler extends Handler{
	
	Context context;
	
	public CycleViewPagerHandler(Context context){
		this.context = context;
	}

}
