/*
 * Wraps the global Universal Image Loader instance and initialises it once, with a default
 * configuration built from the application context. It also holds display options that cache in
 * memory and on disk. The no-argument form never initialises, so it depends on an earlier instance
 * that was built with a context.
 */
package com.ixvovex.android.pcam.tool;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class InitImageLoader {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public InitImageLoader() {
		this(null);
	}

	public InitImageLoader(Context context) {
		imageLoader = ImageLoader.getInstance();
		if (context != null && !imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public DisplayImageOptions getOptions() {
		return options;
	}
}
