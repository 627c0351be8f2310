/*
 * Downloads an image on a pool thread and decodes it downsampled toward the requested size. It
 * stores the result in a process-wide memory cache keyed by URL, then hands it to the listener on
 * the main thread, or hands null on any failure. The cache is static and shared by every instance.
 * The three-thread pool belongs to one instance, is created on the first load and is recreated
 * after cancelTasks.
 */
package com.ixvovex.android.pcam.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownLoader {

	/**
	 * Capacity is an eighth of the heap limit in bytes, counted per bitmap by getByteCount: a 256
	 * MB limit allows 32 MB of bitmaps.
	 */
	private static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private ExecutorService executor;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageDownLoader(Context context) {
	}

	public Bitmap getBitmapCache(String url) {
		return memoryCache.get(url);
	}

	public void loadImage(final String url, final int width, final int height,
			final AsyncImageLoaderListener listener) {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(3);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = downloadBitmap(url, width, height);
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
				// When cancelTasks has interrupted this thread, a finished download still reaches
				// the cache, but the listener is not called.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onImageLoader(bitmap);
					}
				});
			}
		});
	}

	public void cancelTasks() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	private Bitmap downloadBitmap(String url, int width, int height) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			byte[] data = out.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sampleSize = 1;
			// Doubles the sample size while halving once more still meets both targets. Asking
			// 1600×1200 for 400×300 goes 1, 2, 4 and stops, so the image decodes at 400×300.
			while (options.outWidth / (sampleSize * 2) >= width
					&& options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface AsyncImageLoaderListener {
		void onImageLoader(Bitmap bitmap);
	}
}
