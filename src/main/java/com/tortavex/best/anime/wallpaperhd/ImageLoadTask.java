package com.tortavex.best.anime.wallpaperhd;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo asset off the main thread and caches it. The drawable goes on the view only if
 * the view still waits for this path (its tag), as a recycled view may wait for another by then.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
	private final ImageView view;
	private final String assetPath;
	private final Resources resources;

	public ImageLoadTask(ImageView view, String assetPath) {
		this.view = view;
		this.assetPath = assetPath;
		this.resources = view.getResources();
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		InputStream in = null;

		try {
			in = resources.getAssets().open(assetPath);

			final Bitmap bitmap = BitmapFactory.decodeStream(in);

			return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		if (drawable != null) {
			CaptionSettings.getInstance(view.getContext()).put(assetPath, drawable);

			if (assetPath.equals(view.getTag())) {
				view.setImageDrawable(drawable);
				view.setTag(null);
			}
		}
	}
}
