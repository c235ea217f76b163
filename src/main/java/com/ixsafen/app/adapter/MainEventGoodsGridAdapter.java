/*
 * Supplies grid cells for a list of EventGoods. Each cell is inflated from the event-goods grid
 * layout once, and its six child views are cached in a holder stored as the view's tag, so
 * recycled cells reuse that holder instead of looking the views up again. On every bind, both icon
 * text views get the typeface loaded from the iconfont.ttf asset, and the item for the position is
 * read from the list. The list is kept by reference, so count and items follow the caller's list
 * as it is at each call.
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

import java.util.List;

public class MainEventGoodsGridAdapter extends BaseAdapter {
    private Context context;
    private List<EventGoods> data;

    public MainEventGoodsGridAdapter(Context context, List<EventGoods> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // The count comes straight from the list, so a null list throws here.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder mHolder;
        EventGoods ev = data.get(position);

        // A null convertView means no recycled cell exists, so the layout is inflated and each
        // child view is looked up once.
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
            // This cast holds because every cell this adapter creates is tagged with a viewHolder
            // before it is returned.
            mHolder = (viewHolder) convertView.getTag();
        }

        // The font is read from assets on each getView call and applied to the two icon views
        // only.
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(),"iconfont.ttf");
        mHolder.tvIconTime.setTypeface(iconfont);
        mHolder.tvIconEvent.setTypeface(iconfont);

        return convertView;
    }

    /**
     * Caches the cell's child views so that rebinding a recycled cell needs no findViewById calls.
     */
    class viewHolder {
        ImageView image;
        TextView tvName;
        TextView tvIconTime;
        TextView tvIconEvent;
        TextView tvTime;
        TextView tvEvent;
    }
}
