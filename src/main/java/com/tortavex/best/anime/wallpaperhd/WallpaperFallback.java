package com.tortavex.best.anime.wallpaperhd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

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
	 * Whether an activity handles {@link Intent#ACTION_SET_WALLPAPER}, as started by {@link #show}.
	 */
	public static boolean isAvailable() {
		return !AndromoApplication.getInstance().getPackageManager()
				.queryIntentActivities(new Intent(Intent.ACTION_SET_WALLPAPER), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static void show(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
