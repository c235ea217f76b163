/*
 * Fills a grid with the option names of one group and styles each by its isclick flag. The adapter
 * holds the caller's list itself, so flag changes show on the next refresh.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.ShopMorePop;

import java.util.List;

/**
 * 更多品牌/筛选参数 grid of AddMoreGoodPop: every option of one group, the chosen one (isclick)
 * drawn like the chosen option of the shop header.
 */
public class BrandMoreAdapter extends BaseAdapter {
    /**
     * This is the caller's list, not a copy; getCount and getView read it on every call.
     */
    private List<ShopMorePop> data;
    private Context context;

    public BrandMoreAdapter(List<ShopMorePop> data, Context context) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_brand_more, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.text_item_brand_more);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        holder.tvName.setText(data.get(position).getName());
        // Both branches set both text color and background, because a recycled cell may still
        // carry the chosen style; setBackgroundResource(0) removes the rounded background.
        if (data.get(position).isIsclick()) {
            holder.tvName.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvName.setBackgroundResource(R.drawable.corner_radius_shop_options);
        } else {
            holder.tvName.setTextColor(context.getResources().getColor(R.color.black));
            holder.tvName.setBackgroundResource(0);
        }
        return convertView;
    }

    class viewHolder {
        TextView tvName;
    }
}
