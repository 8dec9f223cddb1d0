package com.evretec.woodgrain;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Keeps decoded thumbnails in memory, keyed by asset path.
 */
public final class ImageCache {
	private static ImageCache instance;
	private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>(64);

	private ImageCache() {
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * @return the cached drawable of the asset, or null while the task decodes it in the background.
	 */
	public BitmapDrawable loadImage(String file, ImageLoadTask task) {
		BitmapDrawable drawable = cache.get(file);
		if (drawable == null) {
			task.execute();
		}
		return drawable;
	}

	void put(String file, BitmapDrawable drawable) {
		cache.put(file, drawable);
	}
}
