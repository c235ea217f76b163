/*
 * Shows each string of the list as one text row, so it serves any plain list of strings.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsafen.app.R;

import java.util.List;

/**
 * One line of text per string: the floor numbers of the carry-upstairs list and the phone
 * numbers of a picked contact.
 */
public class ChangeFloorAdapter extends BaseAdapter {
    /**
     * Kept by reference; changes to the caller's list show after notifyDataSetChanged.
     */
    private List<String> data;
    private Context context;

    public ChangeFloorAdapter(List<String> data, Context context) {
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
            // Inflated with a null parent, so the layout params on the root of item_change_floor
            // are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_change_floor, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.text_item_change_floor);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // The string is shown as it is, with no prefix or formatting.
        holder.tvName.setText(data.get(position));
        return convertView;
    }

    class viewHolder {
        TextView tvName;
    }
}
