/*
 * Callback that receives the position of a clicked photo.
 */
package com.tortavex.best.anime.wallpaperhd;

public interface PhotoClickListener {
	void onPhotoClick(int position);
}
