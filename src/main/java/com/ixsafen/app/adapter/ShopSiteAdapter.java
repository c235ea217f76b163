/*
 * Shows the stores to choose from, one row each with company name, address and phone. Each row
 * also has a radio glyph drawn in the icon font, and its look follows the entry's selected flag.
 */
package com.ixsafen.app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.ShopSite;

import java.util.List;

/**
 * 装饰公司门店列表: name, address and phone of each store; the store in use (selected) gets a
 * checked radio mark.
 */
public class ShopSiteAdapter extends BaseAdapter {
    /**
     * Read on every bind; flipping a site's selected flag and refreshing moves the mark.
     */
    private List<ShopSite> data;
    private Activity context;

    public ShopSiteAdapter(List<ShopSite> data, Activity context) {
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
        viewHolder holder;
        if (convertView == null) {
            holder = new viewHolder();
            // Inflated once per new row, and all four text views go into the holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_site, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.text_item_shop_site_name);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.text_item_shop_site_address);
            holder.tvTel = (TextView) convertView.findViewById(R.id.text_item_shop_site_tel);
            holder.tvCheck = (TextView) convertView.findViewById(R.id.text_item_shop_site_check);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // The font is loaded from assets on every bind and applied to the check text; the radio
        // characters show as marks only in this typeface.
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        holder.tvCheck.setTypeface(iconfont);
        // Fetched once and used for every field below.
        ShopSite site = data.get(position);
        holder.tvName.setText(site.getCompany_name());
        holder.tvAddress.setText(site.getAddress());
        holder.tvTel.setText(site.getTel());
        //当前门店
        if (site.isSelected()) {
            // Both branches set glyph and color, since a recycled row may carry the other state.
            holder.tvCheck.setText(context.getResources().getString(R.string.radio_button_checked));
            holder.tvCheck.setTextColor(context.getResources().getColor(R.color.base_color));
        } else {
            holder.tvCheck.setText(context.getResources().getString(R.string.radio_button_unchecked));
            holder.tvCheck.setTextColor(context.getResources().getColor(R.color.light_gray));
        }
        return convertView;
    }

    class viewHolder {
        TextView tvName;
        TextView tvAddress;
        TextView tvTel;
        TextView tvCheck;
    }
}
