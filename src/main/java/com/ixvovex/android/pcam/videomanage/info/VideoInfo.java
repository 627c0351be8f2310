/*
 * Plain mutable record describing one video, exposing public fields with no methods or checks.
 */
package com.ixvovex.android.pcam.videomanage.info;

import android.graphics.Bitmap;

public class VideoInfo {	
	
	public Bitmap bitmap;
	public String path;
	public int duration;
	public String resolution;
	public String title;
	public boolean isSelect;
	public long size;

}
