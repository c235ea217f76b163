/*
 * Binds each EventGoods to a grid cell. It sets the name, a remaining-time text built from the end
 * time, and the link man, and has xUtils load the picture from the ad code into the image view.
 * Cells are inflated once and their child views are cached in a holder kept in the view's tag,
 * which recycled cells reuse. Every bind also applies the iconfont.ttf typeface to the two icon
 * views. The list is held by reference, so getCount and getItem reflect its current contents.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.model.EventGoods;
import com.ixsafen.app.utils.CountDown;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MainEventGoodsGridviewAdapter extends BaseAdapter {

    private Context context;
    private List<EventGoods> data;

    public MainEventGoodsGridviewAdapter(Context context,
                                         List<EventGoods> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list throws here, because size() is called directly.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids shift when the list changes order or length.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder mHolder;
        EventGoods ev = data.get(position);

        // Without a recycled cell, the layout is inflated and the six views are found once, then
        // stored in the tag for later binds.
        if (null == convertView) {
            mHolder = new viewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_gridview_event_goods, null);
            mHolder.image = (ImageView) convertView
                    .findViewById(R.id.image_item_grid_event_goods);
            mHolder.tvName = (TextView) convertView
                    .findViewById(R.id.text_item_grid_event_goods_name);
            mHolder.tvIconTime = (TextView) convertView
                    .findViewById(R.id.text_item_grid_event_goods_icon_time);
            mHolder.tvIconEvent = (TextView) convertView
                    .findViewById(R.id.text_item_grid_event_goods_icon_event);
            mHolder.tvTime = (TextView) convertView
                    .findViewById(R.id.text_item_grid_event_goods_time);
            mHolder.tvEvent = (TextView) convertView
                    .findViewById(R.id.text_item_grid_event_goods_event);

            convertView.setTag(mHolder);

        } else {
            // This is safe to cast because every cell built above gets a viewHolder tag.
            mHolder = (viewHolder) convertView.getTag();
        }

        // Every field is rewritten on each bind, so a recycled cell never shows values left over
        // from its previous item.
        mHolder.tvName.setText(ev.getAd_name());
        // The text is the prefix 剩余 followed by whatever CountDown.getTimeRemaining returns for
        // the end time. The format of that time comes from CountDown, not from here.
        mHolder.tvTime.setText("剩余" + CountDown.getTimeRemaining(ev.getEnd_time()));
        mHolder.tvEvent.setText(ev.getLink_man());

        // The image is requested at 120dp square, converted to pixels by DensityUtil (about 240 px
        // at density 2.0), and shown with CENTER_CROP. The no_picture drawable shows while loading
        // and icon_error on failure. The ad code is passed to xUtils as the image address.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setCrop(false)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.no_picture)
                .setFailureDrawableId(R.drawable.icon_error).build();
        //访问网络获取数据
        x.image().bind(mHolder.image, ev.getAd_code(),imageOptions);

        // The same asset font is reloaded on every bind and set on both icon views.
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(),"iconfont.ttf");
        mHolder.tvIconTime.setTypeface(iconfont);
        mHolder.tvIconEvent.setTypeface(iconfont);

        return convertView;
    }

    class viewHolder {
        ImageView image;
        TextView tvName;
        TextView tvIconTime;
        TextView tvIconEvent;
        TextView tvTime;
        TextView tvEvent;
    }
}
