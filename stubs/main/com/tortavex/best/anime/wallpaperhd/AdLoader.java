package com.tortavex.best.anime.wallpaperhd;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.tortavex.best.anime.wallpaperhd.ads.AdPlacement;

/**
 * Stand-in for the ad network, which is not part of this project: it shows no ad, and leaves
 * the ad container empty and gone.
 */
public final class AdLoader {
	private AdLoader() {
	}

	public static void loadAd(Activity activity, LinearLayout adLayout, AdPlacement placement) {
		if (adLayout != null) {
			adLayout.removeAllViews();
			adLayout.setVisibility(View.GONE);
		}
	}
}
