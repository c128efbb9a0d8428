package com.tortavex.best.anime.wallpaperhd;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

// Makes Glide decode images as ARGB_8888 to keep full image quality.
public class GlideConfiguration implements GlideModule {

  @Override
  public final void a(GlideBuilder builder) {
    // ARGB_8888 uses four bytes per pixel, against two for RGB_565.
    builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
  }
}
