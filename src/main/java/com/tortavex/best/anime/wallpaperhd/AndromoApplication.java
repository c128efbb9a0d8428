/*
 * Stores the Application in a static field during onCreate; getInstance returns null before that
 * runs.
 */
package com.tortavex.best.anime.wallpaperhd;

import android.app.Application;

public class AndromoApplication extends Application {
	private static AndromoApplication instance;

	public static AndromoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
