/*
 * Builds xUtils image options: corners rounded by radius dp converted to pixels, center-crop
 * scaling, and no_picture shown while loading and on failure.
 */
package com.ixsafen.app.utils;

import android.widget.ImageView;

import com.ixsafen.app.R;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;

public class ImageOptionsUtil {
	public static ImageOptions Build(float radius) {
		ImageOptions imageOptions = new ImageOptions.Builder()
				.setRadius(DensityUtil.dip2px(radius)).setCrop(false)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.drawable.no_picture)
				.setFailureDrawableId(R.drawable.no_picture).build();
		return imageOptions;
	}
}
