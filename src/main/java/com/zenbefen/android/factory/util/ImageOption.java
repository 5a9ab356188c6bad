/*
 * Universal Image Loader display presets: create uses one drawable for loading, empty URIs and
 * failures, caches in memory and on disc, and scales exactly. The constants are presets built from
 * it.
 */
package com.zenbefen.android.factory.util;

import android.graphics.Bitmap;

import com.zenbefen.android.factory.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageOption {

	public static final DisplayImageOptions def_50 = create(R.drawable.default_logo_50);
	public static final DisplayImageOptions def_400 = create(R.drawable.default_logo_loading_400);
	public static final DisplayImageOptions def_trans = create(R.drawable.transparence);

	public static DisplayImageOptions create(int loadingId) {
		return new DisplayImageOptions.Builder()
				.showStubImage(loadingId)
				.showImageForEmptyUri(loadingId)
				.showImageOnFail(loadingId)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

}
