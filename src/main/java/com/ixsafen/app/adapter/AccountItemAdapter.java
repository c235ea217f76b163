/*
 * Renders a list of MoneyInfo.MoneyContent records as account-change rows in a ListView, using one
 * inflated item_list_item_account_balance layout per row with its views cached in a viewHolder
 * tag. getView maps each record's numeric change type to an icon-font glyph and a fixed title. The
 * from value chosen at construction then decides which of three amounts is shown and whether the
 * row is drawn red or green. The date and time columns are cut from a string that DateUtil builds
 * from the record's change time.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.MoneyInfo;
import com.ixsafen.app.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.List;

public class AccountItemAdapter extends BaseAdapter {

    /**
     * Backing list, kept as passed in; getCount, getItem and getView all read it directly, so it
     * must be non-null.
     */
    private List<MoneyInfo.MoneyContent> data;
    private Context context;
    /**
     * Selects the amount shown in getView: 1 shows user_money with two decimals, 2 shows
     * virtual_money and 3 shows pay_points, so one record type serves three screens.
     */
    private int from;

    public AccountItemAdapter(List<MoneyInfo.MoneyContent> data, Context context, int from) {
        this.data = data;
        this.context = context;
        this.from = from;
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
        // The row position doubles as the id, so an id follows the position rather than the record
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final viewHolder holder;
        // On a row's first use the layout is inflated and its views are cached in a viewHolder set
        // as the tag; recycled rows reuse that holder and skip the findViewById lookups.
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_item_account_balance, null);
            holder.tvMonth = (TextView) convertView.findViewById(R.id.text_item_list_item_account_balance_month);
            holder.tvHour = (TextView) convertView.findViewById(R.id.text_item_list_item_account_balance_hour);
            holder.layoutIcon = (LinearLayout) convertView.findViewById(R.id.layout_item_account_balance_icon);
            holder.tvIcon = (TextView) convertView.findViewById(R.id.text_item_list_item_account_balance_icon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.text_item_list_item_account_balance_category);
            holder.tvContent = (TextView) convertView.findViewById(R.id.text_item_list_item_account_balance_content);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.text_item_list_item_account_balance_money);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        // The change type arrives as a string and is parsed to an int for the switch; a value that
        // is not a decimal integer makes parseInt throw NumberFormatException.
        int type = Integer.parseInt(data.get(position).getChange_type());
        holder.tvIcon.setVisibility(View.VISIBLE);
        // Codes that share an icon and title are grouped with fall-through cases, so 104, 204 and
        // 304 all get the order glyph and the same title; the glyph text is a string resource that
        // renders as an icon only with iconfont.ttf.
        switch (type) {
            case 101:
                holder.tvIcon.setText(R.string.pay_replace);
                holder.tvTitle.setText("在线充值");
                break;
            case 102:
                holder.tvIcon.setText(R.string.rebate);
                holder.tvTitle.setText("推荐返利");
                break;
            case 103:
                holder.tvIcon.setText(R.string.balance);
                holder.tvTitle.setText("余额支付");
                break;
            case 104:
            case 204:
            case 304:
                holder.tvIcon.setText(R.string.order);
                holder.tvTitle.setText("修改订单");
                break;
            case 105:
            case 205:
            case 305:
                holder.tvIcon.setText(R.string.order);
                holder.tvTitle.setText("取消订单");
                break;

            case 201:
            case 301:
                holder.tvIcon.setText(R.string.gift);
                holder.tvTitle.setText("活动奖励");
                break;
            case 202:
            case 302:
                holder.tvIcon.setText(R.string.order);
                holder.tvTitle.setText("订单奖励");
                break;
            case 203:
                holder.tvIcon.setText(R.string.pay);
                holder.tvTitle.setText("支付抵现");
                break;
            case 303:
                holder.tvIcon.setText(R.string.freight);
                holder.tvTitle.setText("运费抵消");
                break;
        }
        switch (from) {
            case 1:
                // user_money is formatted with the pattern ##0.00, so 2.5 becomes "2.50" and -3
                // becomes "-3.00"; the minus sign comes from the formatter, while a non-negative
                // value gets a "+" prepended.
                float money = data.get(position).getUser_money();
                DecimalFormat fnum=new DecimalFormat("##0.00");
                String    dd=fnum.format(money);
                // Zero counts as a gain: 0 is shown as "+0.00" in green with the green circle
                // behind the icon.
                if (money < 0) {
                    holder.tvMoney.setText(dd);
                    holder.tvMoney.setTextColor(context.getResources().getColor(R.color.bg_remove_red));
                    holder.layoutIcon.setBackgroundResource(R.drawable.circle_background_red);
                } else {
                    holder.tvMoney.setText("+" + dd);
                    holder.tvMoney.setTextColor(context.getResources().getColor(R.color.bg_add_green));
                    holder.layoutIcon.setBackgroundResource(R.drawable.circle_background_green);
                }
                break;
            case 2:
                // virtual_money here and pay_points in case 3 are turned into text by plain string
                // concatenation, without the two-decimal pattern used for case 1.
                if (data.get(position).getVirtual_money() < 0) {
                    holder.tvMoney.setText("" + data.get(position).getVirtual_money());
                    holder.tvMoney.setTextColor(context.getResources().getColor(R.color.bg_remove_red));
                    holder.layoutIcon.setBackgroundResource(R.drawable.circle_background_red);
                } else {
                    holder.tvMoney.setText("+" + data.get(position).getVirtual_money());
                    holder.tvMoney.setTextColor(context.getResources().getColor(R.color.bg_add_green));
                    holder.layoutIcon.setBackgroundResource(R.drawable.circle_background_green);
                }
                break;
            case 3:
                if (data.get(position).getPay_points() < 0) {
                    holder.tvMoney.setText("" + data.get(position).getPay_points());
                    holder.tvMoney.setTextColor(context.getResources().getColor(R.color.bg_remove_red));
                    holder.layoutIcon.setBackgroundResource(R.drawable.circle_background_red);
                } else {
                    holder.tvMoney.setText("+" + data.get(position).getPay_points());
                    holder.tvMoney.setTextColor(context.getResources().getColor(R.color.bg_add_green));
                    holder.layoutIcon.setBackgroundResource(R.drawable.circle_background_green);
                }
                break;
        }

        // The change time is multiplied by 1000L, so it is treated as seconds; 1500 becomes
        // 1500000 milliseconds, and the long literal keeps the product in long arithmetic.
        String time = DateUtil.getStringDateFromMilliseconds(data.get(position).getChange_time() * 1000L);

        // Month and hour are fixed character ranges 5–9 and 11–15 of the formatted string, so they
        // depend on DateUtil's output layout and throw if that string is shorter than 16
        // characters.
        String month = time.substring(5, 10);

        String hour = time.substring(11, 16);

        holder.tvMonth.setText(month);
        holder.tvHour.setText(hour);

        // The icon font is applied on every bind, after the type switch has set the glyph text.
        holder.tvIcon.setTypeface(iconfont);
        holder.tvContent.setText(data.get(position).getChange_desc());
        return convertView;
    }

    /**
     * Per-row view cache stored as the row view's tag, so a recycled row is rebound without new
     * lookups.
     */
    class viewHolder {
        TextView tvMonth;
        TextView tvHour;
        LinearLayout layoutIcon;
        TextView tvIcon;
        TextView tvTitle;
        TextView tvContent;
        TextView tvMoney;
    }
}
