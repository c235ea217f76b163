/*
 * Builds each filter row by hand. On every bind, option TextViews are created in code, styled from
 * each option's isclick flag, and given equal weights. A scan over the whole group finds the
 * chosen option even when it lies past the visible ones. That chosen id, the group's full list and
 * the row's visible TextViews are handed to AddMoreGoodPop.
 */
package com.ixsafen.app.adapter;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.ShopMorePop;
import com.ixsafen.app.domin.ShopMorePopList;
import com.ixsafen.app.fragment.ShopActivity;
import com.ixsafen.app.utils.AddMoreGoodPop;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌和筛选参数: one row per filter group with its name, its first VISIBLE_NUM options and, when
 * there are more, a "更多" button that opens AddMoreGoodPop with all of them. Tapping an option
 * sends ShopActivity.RECYCLEVIEW_HEAD_CLICK (arg1 the group position, arg2 the option id); the
 * popup sends RECYCLEVIEW_HEAD_POPWINDOW_CLICK. ShopActivity moves a pick from the popup to the
 * front of the group, so it becomes one of the visible options.
 */
public class ShopTypeAdapter extends BaseAdapter {
    /**
     * 每行直接显示的选项个数
     */
    private static final int VISIBLE_NUM = 4;

    private List<ShopMorePopList> data;
    private Activity context;

    public ShopTypeAdapter(List<ShopMorePopList> data, Activity context) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final viewHolder holder;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_type, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.text_item_shop_type_name);
            holder.layoutOptions = (LinearLayout) convertView.findViewById(R.id.layout_item_shop_type_options);
            holder.tvMore = (TextView) convertView.findViewById(R.id.text_item_shop_type_more);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        final ShopMorePopList group = data.get(position);
        holder.tvName.setText(group.getName());
        // A recycled row's old option views are cleared and a new list is started, so the holder
        // tracks only the views made in this bind.
        holder.layoutOptions.removeAllViews();
        holder.textViewList = new ArrayList<>();
        // Stays 0 when no option is chosen; if several options are flagged, the last one wins.
        int selectedId = 0;
        for (int i = 0; i < group.getList().size(); i++) {
            final ShopMorePop option = group.getList().get(i);
            if (option.isIsclick()) {
                selectedId = option.getId();
            }
            // The scan covers every option, so selectedId can come from a hidden one; only the
            // views are limited. With 6 options the loop runs 6 times and builds 4 views.
            if (i >= VISIBLE_NUM) {
                continue;
            }
            TextView childTv = new TextView(context);
            // Zero width with weight 1 splits the free width equally among the visible options.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            itemParams.rightMargin = dp(6);
            childTv.setLayoutParams(itemParams);
            childTv.setGravity(Gravity.CENTER);
            childTv.setSingleLine(true);
            childTv.setEllipsize(TextUtils.TruncateAt.END);
            childTv.setTextSize(12);// 文字大小
            childTv.setPadding(dp(4), dp(4), dp(4), dp(4));
            childTv.setText(option.getName());
            if (option.isIsclick()) {
                childTv.setTextColor(context.getResources().getColor(R.color.white));
                childTv.setBackgroundResource(R.drawable.corner_radius_shop_options);
            } else {
                childTv.setTextColor(context.getResources().getColor(R.color.black));
                childTv.setBackgroundResource(0);
            }
            childTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = ShopActivity.RECYCLEVIEW_HEAD_CLICK;
                    // Position and option id are captured at bind time; the listener is rebuilt on
                    // every bind, so a reused view sends the current row's values.
                    msg.arg1 = position;
                    msg.arg2 = option.getId();
                    ShopActivity.handler.sendMessage(msg);
                }
            });
            holder.textViewList.add(childTv);
            holder.layoutOptions.addView(childTv);
        }
        //更多
        if (group.getList().size() > VISIBLE_NUM) {
            holder.tvMore.setVisibility(View.VISIBLE);
            // Copied to a final local so the listener can capture it; it reflects the flags as
            // they were at bind time.
            final int finalSelectedId = selectedId;
            holder.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // holder.textViewList is read at tap time, so the popup gets the views from
                    // the row's latest bind.
                    AddMoreGoodPop.initshowPopMoreGood(context, group.getName(), finalSelectedId, group.getList(), position, holder.textViewList);
                }
            });
        } else {
            // INVISIBLE keeps the button's space so rows line up, and clearing the listener stops
            // a recycled row from opening another group's popup.
            holder.tvMore.setVisibility(View.INVISIBLE);
            holder.tvMore.setOnClickListener(null);
        }
        return convertView;
    }

    private int dp(int value) {
        // Converts dp to pixels, rounded to nearest: 6 dp at density 2.75 is 16.5, plus 0.5 gives
        // 17.0, cast to 17.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    class viewHolder {
        TextView tvName;
        LinearLayout layoutOptions;
        TextView tvMore;
        List<TextView> textViewList;
    }
}
