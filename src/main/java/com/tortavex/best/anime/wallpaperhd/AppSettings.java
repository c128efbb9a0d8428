package com.tortavex.best.anime.wallpaperhd;

import android.content.Context;
import android.preference.PreferenceManager;

public final class AppSettings {
	private static final String SAVED_POSITION = "saved_position";

	private AppSettings() {
	}

	/**
	 * The position stored in the default shared preferences, or -1 when none is stored.
	 */
	public static int getSavedPosition(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(SAVED_POSITION, -1);
	}
}
