package com.tortavex.best.anime.wallpaperhd;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * App-wide holder of the thumbnail cache, keyed by asset path, shared by both galleries and
 * handed to every photo fragment.
 */
public class CaptionSettings {
	private static CaptionSettings instance;

	/** Sized in kilobytes: an eighth of the memory the app may use. */
	private final LruCache<String, BitmapDrawable> cache =
			new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
				@Override
				protected int sizeOf(String key, BitmapDrawable value) {
					return value.getBitmap().getByteCount() / 1024;
				}
			};

	private CaptionSettings() {
	}

	public static synchronized CaptionSettings getInstance(Context context) {
		if (instance == null) {
			instance = new CaptionSettings();
		}

		return instance;
	}

	/**
	 * Returns the cached drawable for this asset path. When none is cached, starts the task, which
	 * puts the drawable in the cache and on its view, and returns null.
	 */
	public BitmapDrawable loadDrawable(String assetPath, ImageLoadTask task) {
		final BitmapDrawable drawable = cache.get(assetPath);

		if (drawable == null) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		return drawable;
	}

	void put(String assetPath, BitmapDrawable drawable) {
		cache.put(assetPath, drawable);
	}
}
