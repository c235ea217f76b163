/*
 * Lists the addresses nested two levels inside the reply object, and reads the inner list on every
 * call instead of copying it.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.OldAddressList;

/**
 * 历史地址: one row per address of the reply (data.data).
 */
public class OldAddressListAdapter extends BaseAdapter {
    /**
     * The whole reply is kept, so count, item and row all read the same inner list.
     */
    private OldAddressList data;
    private Context context;

    public OldAddressListAdapter(OldAddressList data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Needs both data levels to be non-null; an empty inner list shows no rows.
        return data.getData().getData().size();
    }

    @Override
    public Object getItem(int position) {
        return data.getData().getData().get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_old_address_list, null);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.text_item_old_address);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // Each row shows only getAddress of its entry.
        holder.tvAddress.setText(data.getData().getData().get(position).getAddress());
        return convertView;
    }

    class viewHolder {
        TextView tvAddress;
    }
}
