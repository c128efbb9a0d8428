package com.tortavex.best.anime.wallpaperhd;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of the app's screens: sets the layout and the toolbar, shows Up below a top-level screen,
 * and on a top-level screen lists the other top-level screens in the options menu.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/**
	 * Tells whether an activity sits below one of its top-level screens, so that Up can lead back.
	 */
	public static class ParentChecker {
		public boolean isReachable(AndromoActivity activity, String theme) {
			return !Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}

		super.onCreate(savedInstanceState);

		setContentView();

		if (isToolbarEnabled()) {
			setSupportActionBar(findViewById(R.id.toolbar));
		}

		if (isParentReachable() && getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!isDetailActivity()) {
			// The item id is the entry's index in the class names, offset by Menu.FIRST.
			final String[] classNames = getParentClassNamesArray();

			for (int i = 0; i < classNames.length; i++) {
				if (!classNames[i].equals(getClass().getName())) {
					try {
						final CharSequence label = getPackageManager()
								.getActivityInfo(new ComponentName(this, classNames[i]), 0)
								.loadLabel(getPackageManager());

						menu.add(Menu.NONE, Menu.FIRST + i, Menu.NONE, label);
					} catch (PackageManager.NameNotFoundException e) {
						// Not declared in the manifest: not offered.
					}
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && isParentReachable()) {
			// Up goes back to the screen that opened this one.
			finish();
			return true;
		}

		final String[] classNames = getParentClassNamesArray();
		final int index = item.getItemId() - Menu.FIRST;

		if (!isDetailActivity() && index >= 0 && index < classNames.length) {
			startActivity(new Intent().setClassName(this, classNames[index]));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hook for an ad that is loaded after the screen is shown.
	 */
	public void onDelayedAdLoad() {
	}

	protected void setToolbarTitle(int titleResId) {
		setTitle(titleResId);
	}

	/**
	 * The style applied over the theme on a detail screen.
	 */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	protected abstract void setContentView();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isDetailActivity();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	/**
	 * Class names of the parent and sibling activities.
	 */
	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isParentReachable();
}
