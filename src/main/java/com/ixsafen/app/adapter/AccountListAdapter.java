/*
 * Each month row lays out its records as plain child views inside a LinearLayout instead of a
 * nested list, and uses AccountItemAdapter only to build those views.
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
import com.ixsafen.app.domin.MoneyInfo;

import java.util.List;

/**
 * Asset records by month: one row per MoneyInfo with its date and, under it, its records drawn
 * by AccountItemAdapter. kind is MyPropertyActivity.BALANCE / VIRTUAL / INTEGRAL and picks the
 * amount each record shows.
 */
public class AccountListAdapter extends BaseAdapter {
    private List<MoneyInfo> data;
    private Activity context;
    /**
     * Passed unchanged to each AccountItemAdapter.
     */
    private int kind;

    public AccountListAdapter(List<MoneyInfo> data, Activity context, int kind) {
        this.data = data;
        this.context = context;
        this.kind = kind;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account_list, null);
            holder.tvDate = (TextView) convertView.findViewById(R.id.text_item_account_list_date);
            holder.layoutContent = (LinearLayout) convertView.findViewById(R.id.layout_item_account_list_content);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        holder.tvDate.setText(data.get(position).getDate());
        // A recycled row still holds the previous month's record views; clearing them first stops
        // them piling up under the new date.
        holder.layoutContent.removeAllViews();
        // A new item adapter is made on every bind, and each record view is built with a null
        // convertView, so no record view is reused. A month with 3 records inflates and adds 3
        // views.
        AccountItemAdapter itemAdapter = new AccountItemAdapter(data.get(position).getData(), context, kind);
        for (int i = 0; i < itemAdapter.getCount(); i++) {
            holder.layoutContent.addView(itemAdapter.getView(i, null, holder.layoutContent));
        }
        return convertView;
    }

    /**
     * Keeps the date text and the records container so a reused row skips findViewById.
     */
    class viewHolder {
        TextView tvDate;
        LinearLayout layoutContent;
    }
}
