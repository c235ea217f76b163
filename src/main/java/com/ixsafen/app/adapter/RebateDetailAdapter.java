/*
 * Lists referral rebate entries. Each row shows the referred person's avatar, a fixed "referral
 * rebate" title, a first- or second-level rebate line with the person's real name, a green "+"
 * amount, and the entry time split into date and clock parts. getView uses the account-balance
 * item layout, caches its views in viewHolder and restyles the avatar on every bind.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixsafen.app.R;
import com.ixsafen.app.model.RebateDetail;
import com.ixsafen.app.utils.DateUtil;
import com.ixsafen.app.views.CircleImageView;

import java.util.List;

public class RebateDetailAdapter extends BaseAdapter {

    private  Context              context;
    private  List<RebateDetail>   data;

    public RebateDetailAdapter(List<RebateDetail> data, Context context) {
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
        viewHolder h;
        if (convertView == null) {
            h = new viewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_item_account_balance, null);
            h.tvMonth = (TextView) convertView.findViewById(R.id.text_item_list_item_account_balance_month);
            h.tvHour = (TextView) convertView.findViewById(R.id.text_item_list_item_account_balance_hour);
            h.image = (CircleImageView) convertView.findViewById(R.id.image_item_balance_head_icon);
            h.tvTitle = (TextView) convertView.findViewById(R.id.text_item_list_item_account_balance_category);
            h.tvContent = (TextView) convertView.findViewById(R.id.text_item_list_item_account_balance_content);
            h.tvMoney = (TextView) convertView.findViewById(R.id.text_item_list_item_account_balance_money);
            convertView.setTag(h);
        } else {
            h = (viewHolder) convertView.getTag();
        }

        /**
         * property method
         */
        h.image.setVisibility(View.VISIBLE);
        // Avatar visibility and border are set on every bind, so new and recycled rows match.
        h.image.setBorderColor(context.getResources().getColor(R.color.white));
        h.image.setBorderWidth(0);

        /**
         * 真正的逻辑代码
         */

        ImageLoader.getInstance().displayImage(data.get(position).getHeadimg(), h.image);
        h.tvTitle.setText("推荐返利");
        // parent_affiliate "1" marks a first-level rebate and "2" a second-level one. Only these
        // two values set the content line.
        if (data.get(position).getParent_affiliate().equals("1")) {
            h.tvContent.setText("一级返利 " + data.get(position).getReal_name());
        } else if (data.get(position).getParent_affiliate().equals("2")) {
            h.tvContent.setText("二级返利 " + data.get(position).getReal_name());
        }
        // The amount is always shown as a gain, with a "+" prefix and green text.
        h.tvMoney.setText("+" + data.get(position).getVirtual_money());
        h.tvMoney.setTextColor(context.getResources().getColor(R.color.bg_add_green));
        // time is in seconds and is scaled to milliseconds as a long before formatting.
        String time = DateUtil.getStringDateFromMilliseconds(data.get(position).getTime() * 1000l);
        // Takes characters 5–9 as the date part and 11–15 as the clock part; a string shorter than
        // 16 characters throws StringIndexOutOfBoundsException. For a yyyy-MM-dd HH:mm:ss layout
        // these slices are MM-dd and HH:mm.
        String month = time.substring(5, 10);
        String hour = time.substring(11, 16);

        h.tvMonth.setText(month);
        h.tvHour.setText(hour);

        return convertView;
    }

    /**
     * Holds the avatar and five text views of one row.
     */
    class viewHolder {
        CircleImageView image;
        TextView        tvTitle, tvContent, tvMoney,tvMonth,tvHour;
    }
}
