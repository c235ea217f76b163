/*
 * Presents a read-only two-level list: each group is a category name, and each child is one goods
 * line with thumbnail, name, extended information, price and count. Group and child positions
 * index straight into the model list and its goods array. Ids are those positions and are reported
 * as unstable.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.GoodsArray;
import com.ixsafen.app.model.GoodsListModel;
import com.ixsafen.app.utils.ImageOptionsUtil;

import org.xutils.x;

import java.util.List;

/**
 * 料单: goods grouped by top category, read only (the confirm-order popup and the order's goods
 * tab). Each child shows picture, name, specification, price and count.
 */
public class GoodsListAdapter extends BaseExpandableListAdapter {
    private List<GoodsListModel> data;
    private Context context;

    public GoodsListAdapter(List<GoodsListModel> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Needs each group's goods array to be non-null; an empty array gives a group with no
        // children.
        return data.get(groupPosition).getGoodsArrays().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the same GoodsArray entry that getChildView reads.
        return data.get(groupPosition).getGoodsArrays().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within a group; children of different groups share ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions and change when items move, so they are reported as unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The group row has no holder, so findViewById runs on every bind to reach its one text
        // field.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_list_group, null);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.text_item_goods_list_group_name);
        tvName.setText(data.get(groupPosition).getCat_name());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_list_child, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image_item_goods_list_child);
            holder.tvName = (TextView) convertView.findViewById(R.id.text_item_goods_list_child_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.text_item_goods_list_child_content);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.text_item_goods_list_child_price);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.text_item_goods_list_child_number);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        GoodsArray goods = data.get(groupPosition).getGoodsArrays().get(childPosition);
        holder.tvName.setText(goods.getGoods_name());
        holder.tvContent.setText(goods.getExtended_information());
        // Price and count get fixed prefixes: a price of 12.50 shows as ￥12.50 and a count of 3
        // shows as ×3.
        holder.tvPrice.setText("￥" + goods.getGoods_price());
        holder.tvNumber.setText("×" + goods.getGoods_number());
        // The thumbnail is bound on every call, so a recycled row's old picture is replaced.
        x.image().bind(holder.image, goods.getGoods_thumb(), ImageOptionsUtil.Build(5.0F));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected, so tapping a goods line gives no child-click event.
        return false;
    }

    class viewHolder {
        ImageView image;
        TextView tvName;
        TextView tvContent;
        TextView tvPrice;
        TextView tvNumber;
    }
}
