/*
 * Supplies one cropped image page per home image entry, and reuses the ImageView itself as the
 * recycled view.
 */
package com.ixsafen.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixsafen.app.domin.HomeImage;
import com.ixsafen.app.utils.ImageOptionsUtil;

import org.xutils.x;

import java.util.List;

/**
 * Pages of a CarouselView: one image per HomeImage, loaded from its ad_code (the image URL).
 */
public class CarouseAdapter extends BaseAdapter {
    private List<HomeImage> data;
    private Activity context;

    public CarouseAdapter(List<HomeImage> data, Activity context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // The scale type is set only when the view is created; recycled ImageViews keep it.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // No view holder is needed, since the recycled view is the ImageView itself.
            imageView = (ImageView) convertView;
        }
        // xUtils loads the image into the view on every bind, replacing whatever a recycled view
        // showed.
        x.image().bind(imageView, data.get(position).getAd_code(), ImageOptionsUtil.Build(0.0F));
        return imageView;
    }
}
