package com.ixvovex.android.pcam.main.banner.utils;

import android.content.Context;
import android.widget.ImageView;

import com.ixvovex.android.pcam.tool.InitImageLoader;

/**
 * Builds the banner image views.
 */
public class ViewFactory {

	/**
	 * A center-cropped ImageView that loads the image at url.
	 */
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		InitImageLoader initImageLoader = new InitImageLoader(context);
		initImageLoader.getImageLoader().displayImage(url, imageView, initImageLoader.getOptions());
		return imageView;
	}
}
