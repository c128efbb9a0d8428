/*
 * Holds a fixed app switch: wallpaper use is never disabled.
 */
package com.tortavex.best.anime.wallpaperhd;

public final class AppFlags {
	private AppFlags() {
	}

	public static boolean isWallpaperDisabled() {
		return false;
	}
}
