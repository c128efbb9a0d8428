package com.tortavex.best.anime.wallpaperhd;

import android.app.Activity;
import android.content.Intent;

/**
 * The system's own wallpaper picker, used when no app takes the "set as" chooser.
 */
public final class WallpaperFallback {
	private WallpaperFallback() {
	}

	/**
	 * Whether the "set as" chooser is used where the system is too old for it (below API 9).
	 */
	public static boolean isChooserPreferred() {
		return false;
	}

	/**
	 * Whether an activity handles {@link Intent#ACTION_SET_WALLPAPER}.
	 */
	public static boolean isAvailable() {
		return !AndromoApplication.getInstance().getPackageManager()
				.queryIntentActivities(new Intent(Intent.ACTION_SET_WALLPAPER), 0).isEmpty();
	}

	public static void show(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
