/*
 * Starts the given intent from the given activity, unchanged and unchecked.
 */
package com.tortavex.best.anime.wallpaperhd;

import android.app.Activity;
import android.content.Intent;

public final class ContentNavigator {
	private ContentNavigator() {
	}

	public static void navigate(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
