/*
 * Callback that receives a single path string; implementers decide what appending it means.
 */
package com.ixvovex.android.pcam.videomanage.listener;

public interface AppendVideoListener {
	
	public void append(String path);
	
}
