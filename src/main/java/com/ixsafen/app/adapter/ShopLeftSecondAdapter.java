/*
 * Renders the second-level category column of the shop. Each row shows a category name, and its
 * text color, side mark and background follow its checked flag, so checked entries stand out from
 * the gray ones.
 */
package com.ixsafen.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.ShopSide;

import java.util.List;

/**
 * 商城左侧二级分类: the checked category is drawn on white with its mark shown, the others on gray.
 */
public class ShopLeftSecondAdapter extends BaseAdapter {
    /**
     * This is the caller's list; checked flags are read on every bind, so changing them and
     * refreshing moves the highlight.
     */
    private List<ShopSide> data;
    private Activity context;

    public ShopLeftSecondAdapter(List<ShopSide> data, Activity context) {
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
            // The name, the background layout and the side mark are looked up once and kept in the
            // holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_fragment_shop_side, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.text_item_list_fragment_shop_side);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_item_list_fragment_shop_side);
            holder.view = convertView.findViewById(R.id.view_item_list_fragment_shop_side);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        holder.tvName.setText(data.get(position).getCat_name());
        // Each branch sets color, mark visibility and background together, because a recycled row
        // may still have the other state's look.
        if (data.get(position).getChecked()) {
            holder.tvName.setTextColor(context.getResources().getColor(R.color.radioButton_checked));
            holder.view.setVisibility(View.VISIBLE);
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.tvName.setTextColor(context.getResources().getColor(R.color.black));
            // INVISIBLE keeps the mark's space, so names line up the same in checked and unchecked
            // rows.
            holder.view.setVisibility(View.INVISIBLE);
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.gray));
        }
        return convertView;
    }

    class viewHolder {
        TextView tvName;
        LinearLayout layout;
        View view;
    }
}
