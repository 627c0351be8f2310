/*
 * Scales a bitmap to exactly the given size with filtering; the aspect ratio is not kept.
 */
package com.ixvovex.android.pcam.tool;

import android.graphics.Bitmap;

public class ImageCompressUtil {

	public static Bitmap compressBySize(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
