/*
 * Binds a list of Coupon records to item_coupon rows in a ListView, caching each row's views in a
 * viewHolder tag. Two flags fixed at construction steer every row. CanUse picks between colors
 * parsed from the coupon's own color strings and a fixed gray theme, and CanUse together with
 * CanSelecte decides whether the radio glyph is shown. The checked state is read from each
 * Coupon's isSelected flag; the adapter never changes that flag, so selection lives in the model
 * and is redrawn from it.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.Coupon;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private List<Coupon> data;
    private Context context;
    /**
     * When true, rows use the per-coupon colors and always hide the mark image; when false, rows
     * are grayed out and the mark image depends on getIs_time().
     */
    private boolean CanUse;
    /**
     * The selection glyph is shown only when this and CanUse are both true; on its own it has no
     * effect.
     */
    private boolean  CanSelecte;

    public CouponAdapter(List<Coupon> data, Context context,boolean CanUse,boolean CanSelecte) {
        this.data = data;
        this.context = context;
        this.CanUse = CanUse;
        this.CanSelecte = CanSelecte;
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
        final viewHolder holder;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, null);
            holder.tvCheck = (TextView) convertView.findViewById(R.id.text_item_coupon_check);
            holder.layout=(LinearLayout)convertView.findViewById(R.id.layout_item_coupon);
            holder.tvName = (TextView) convertView.findViewById(R.id.text_item_coupon_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.text_item_coupon_content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.text_item_coupon_time);
            holder.tvIcon = (TextView) convertView.findViewById(R.id.text_item_coupon_icon);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.text_item_coupon_money);
            holder.tvCompany = (TextView) convertView.findViewById(R.id.text_item_coupon_company);
            holder.tvContent1=(TextView)convertView.findViewById(R.id.text_item_coupon_content1);
            holder.tvMark=(TextView)convertView.findViewById(R.id.text_item_coupon_mark);
            holder.imageMark=(ImageView)convertView.findViewById(R.id.image_item_coupon_mark);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        //是否可用
        //判断颜色
        if(CanUse){
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on anything else, so each coupon's background, title and
            // description color strings must use such a form.
            holder.layout.setBackgroundColor(Color.parseColor(data.get(position).getBackground_color()));
            holder.tvName.setTextColor(Color.parseColor(data.get(position).getTitle_color()));
            holder.tvMark.setTextColor(Color.parseColor(data.get(position).getTitle_color()));
            holder.tvContent.setTextColor(Color.parseColor(data.get(position).getDes_color()));
            holder.tvContent1.setTextColor(Color.parseColor(data.get(position).getDes_color()));
            holder.imageMark.setVisibility(View.INVISIBLE);
        }else{
            // The gray theme uses fixed color resources, ignoring the coupon's own color strings.
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.gray_send));
            holder.tvName.setTextColor(context.getResources().getColor(R.color.light_gray));
            holder.tvMark.setTextColor(context.getResources().getColor(R.color.light_gray));
            holder.tvContent.setTextColor(context.getResources().getColor(R.color.light_gray));
            holder.tvContent1.setTextColor(context.getResources().getColor(R.color.light_gray));
            //是否过期
            if(data.get(position).getIs_time().equals("2")){
                // The mark image is shown only when getIs_time() equals "2"; every other value
                // sets it INVISIBLE, so a recycled row does not keep a mark from an earlier
                // coupon.
                holder.imageMark.setVisibility(View.VISIBLE);
            }else{
                holder.imageMark.setVisibility(View.INVISIBLE);
            }
        }
        //是否选中
        if(data.get(position).isSelected()){
            // Checked and unchecked states are glyph strings drawn with the icon font set below,
            // so only the text and color change between the two states.
            holder.tvCheck.setText(context.getResources().getString(R.string.radio_button_checked));
            holder.tvCheck.setTextColor(context.getResources().getColor(R.color.base_color));
        }else{
            holder.tvCheck.setText(context.getResources().getString(R.string.radio_button_unchecked));
            holder.tvCheck.setTextColor(context.getResources().getColor(R.color.light_gray));
        }
        //是否能改变选中的值
        if(CanSelecte&&CanUse){
            // The hidden case uses GONE rather than INVISIBLE, so rows without a selector give its
            // space to the other views.
            holder.tvCheck.setVisibility(View.VISIBLE);
        }else{
            holder.tvCheck.setVisibility(View.GONE);
        }
        holder.tvCheck.setTypeface(iconfont);
        holder.tvName.setText(data.get(position).getType_name());
        holder.tvContent.setText(data.get(position).getType_desc_1());
        holder.tvContent1.setText(data.get(position).getType_desc_2());
        holder.tvMoney.setText(data.get(position).getType_money());
        // Start and end dates are shown exactly as the coupon supplies them, joined by " - " after
        // a fixed label.
        holder.tvTime.setText("使用时间  "+data.get(position).getUse_startdate()+" - "+data.get(position).getUse_enddate());
        holder.tvMark.setText(data.get(position).getStatus_msg());
        return convertView;
    }


    /**
     * Caches the row's views between binds, stored as the row view's tag.
     */
    class viewHolder {
        LinearLayout layout;
        TextView tvCheck;
        TextView tvName;
        TextView tvContent;
        TextView tvTime;
        TextView tvIcon;
        TextView tvMoney;
        TextView tvCompany;
        TextView tvContent1;
        TextView tvMark;
        ImageView imageMark;
    }
}
