/*
 * Places where an ad can go; CONTENT is the only value.
 */
package com.tortavex.best.anime.wallpaperhd.ads;

public enum AdPlacement {
	CONTENT
}
