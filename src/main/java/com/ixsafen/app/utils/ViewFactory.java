/*
 * Builds a banner ImageView that stretches its image to fill its bounds and loads the picture from
 * the URL.
 */
package com.ixsafen.app.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图的ImageView
 */
public class ViewFactory {

    /**
     * @param url 图片地址
     */
    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Loading is asynchronous, so the view is returned before the image arrives.
        ImageLoader.getInstance().displayImage(url, imageView);
        return imageView;
    }
}
