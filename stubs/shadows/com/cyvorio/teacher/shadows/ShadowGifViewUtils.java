package com.cyvorio.teacher.shadows;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the host, not app code: android-gif-drawable decodes GIFs in native code built for
 * Android devices only, which cannot load under Robolectric. This shadow makes GifImageView take
 * ImageView's own path (the GIF's first frame as a plain drawable), so GIF views still show.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
	@Implementation
	protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
		return false;
	}
}
