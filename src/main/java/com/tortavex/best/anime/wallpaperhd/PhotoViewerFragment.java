package com.tortavex.best.anime.wallpaperhd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the photo viewer: the photo, loaded by Glide, with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ASSET_PATH = "assetPath";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTIONS_VISIBLE = "captionsVisible";

	private boolean captionsVisible;
	private View captionPanel;

	/**
	 * @param captionSettings the app-wide thumbnail cache; the full photo is cached by Glide.
	 */
	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
			boolean captionsVisible, CaptionSettings captionSettings) {
		final Bundle args = new Bundle();

		args.putString(ASSET_PATH, assetPath);
		args.putString(TITLE, title);
		args.putString(CAPTION, caption);
		args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);

		final PhotoViewerFragment fragment = new PhotoViewerFragment();

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated page keeps the state it was last given, not the one it was created with.
		final Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();

		captionsVisible = state.getBoolean(CAPTIONS_VISIBLE, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
		final ImageView photo = view.findViewById(R.id.photo);

		((TextView) view.findViewById(R.id.title)).setText(getArguments().getString(TITLE));
		((TextView) view.findViewById(R.id.caption)).setText(getArguments().getString(CAPTION));

		captionPanel = view.findViewById(R.id.caption_panel);
		captionPanel.setVisibility(captionsVisible ? View.VISIBLE : View.GONE);

		// The activity's onCreateContextMenu builds the long-press menu.
		registerForContextMenu(photo);

		Glide.with(this).load("file:///android_asset/" + getArguments().getString(ASSET_PATH)).into(photo);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		captionPanel = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
	}

	/**
	 * Shows or hides the title and caption. With now, the view is set even when the state is
	 * unchanged.
	 */
	public void setCaptionsVisible(boolean visible, boolean now) {
		final boolean changed = visible != captionsVisible;

		captionsVisible = visible;

		if (captionPanel != null && (changed || now)) {
			captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
