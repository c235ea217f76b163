/*
 * Feeds an ExpandableListView from a list of delivery areas. Each area is a group row showing two
 * lines of fee text. Each of its addresses is a child row showing the region name and a radio
 * glyph. Counts and items are read straight from the shared list on every call, so a caller can
 * flip an address's checked flag and redraw to move the mark. Group and child ids are plain
 * positions, and hasStableIds reports false, so the list does not rely on ids to keep rows across
 * data changes.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.DeliveryAreaToChoose;

import java.util.List;

/**
 * 配送区域选择: a group per shipping area (its fee and free-shipping line), a child per region
 * with a radio mark on the checked one. Children are selectable, the caller handles their clicks.
 */
public class SubmitAddressListAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference, not copied. Every area's address list must be non-null, since
     * getChildrenCount and getChild call size and get on it directly.
     */
    private List<DeliveryAreaToChoose> data;
    private Context context;

    public SubmitAddressListAdapter(List<DeliveryAreaToChoose> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return data.get(groupPosition).getAddresses().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getAddresses().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups: the first child of every group has id 0. That only works
        // because hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows skip the holder and look up both TextViews on every bind. A recycled view
        // comes from the same layout, so the ids resolve either way.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_submit_address_group, null);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.text_item_submit_address_group_name);
        TextView tvName2 = (TextView) convertView.findViewById(R.id.text_item_submit_address_group_name2);
        tvName.setText(data.get(groupPosition).getDelivery_name());
        tvName2.setText(data.get(groupPosition).getDelivery_name2());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_submit_address_child, null);
            holder.tvCheck = (TextView) convertView.findViewById(R.id.text_item_submit_address_child_check);
            holder.tvName = (TextView) convertView.findViewById(R.id.text_item_submit_address_child_name);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // The font is loaded from assets on every bind, for new and recycled rows alike. The radio
        // strings set below are glyphs that need this typeface to render.
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        holder.tvCheck.setTypeface(iconfont);
        DeliveryAreaToChoose.Address address = data.get(groupPosition).getAddresses().get(childPosition);
        holder.tvName.setText(address.getRegion_name());
        //是否选中
        if (address.isIschecked()) {
            holder.tvCheck.setText(context.getResources().getString(R.string.radio_button_checked));
            holder.tvCheck.setTextColor(context.getResources().getColor(R.color.base_color));
        } else {
            holder.tvCheck.setText(context.getResources().getString(R.string.radio_button_unchecked));
            holder.tvCheck.setTextColor(context.getResources().getColor(R.color.light_gray));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class viewHolder {
        TextView tvCheck;
        TextView tvName;
    }
}
