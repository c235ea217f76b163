/*
 * Lists the payment methods held in a PayListObject as payment_list_item rows in a ListView,
 * reading the nested list at data.getData().getData() for count, items and rows. Each row shows
 * the method's name, a recommend label on the first row only, and an icon-font glyph whose text
 * and color depend on the numeric pay id. Four ids are known; any other hides the glyph. The
 * separator view's background is cleared for three of those ids and set to a gray color for the
 * fourth.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.PayListObject;

public class ListPaymentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the whole response object; its nested getData().getData() list must be non-null for
     * every adapter call.
     */
    private PayListObject data;
    public ListPaymentAdapter(PayListObject data, Context context) {
        this.data = data;
        this.context = context;
    }
    @Override
    public int getCount() {
        return data.getData().getData().size();
    }

    @Override
    public Object getItem(int position) {
        return data.getData().getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        // Rows are inflated once and their views cached as a viewHolder tag; recycled rows reuse
        // it and skip the lookups.
        if (convertView == null) {
            holder = new viewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.payment_list_item,null);
            holder.tv_alipay = (TextView) convertView.findViewById(R.id.tv_alipay);
            holder.tv_alipay_name = (TextView)convertView.findViewById(R.id.tv_alipay_name);
            holder.segmentation_back=(TextView)convertView.findViewById(R.id.segmentation_back);
            holder.text_recommend=(TextView)convertView.findViewById(R.id.text_recommend);
            convertView.setTag(holder);
        } else {
           holder = (viewHolder)convertView.getTag();
        }

        holder.tv_alipay_name.setText(data.getData().getData().get(position).getPay_name());

        // Only position 0 shows the recommend label; other rows hide it, since views are recycled.
        if(position==0){
            holder.text_recommend.setVisibility(View.VISIBLE);
        }else{
            holder.text_recommend.setVisibility(View.GONE);
        }
        holder.tv_alipay.setVisibility(View.VISIBLE);
        // Pay ids 4, 8 and 5 clear segmentation_back's background and 6 sets it to the text_gray
        // color; setBackground exists only from Jelly Bean (API 16), so on older devices these
        // branches leave the background unchanged.
        switch (data.getData().getData().get(position).getPay_id()){
            case 4://支付宝
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.segmentation_back.setBackground(null);
                }
                holder.tv_alipay.setText(context.getResources().getString(R.string.alipay));
                holder.tv_alipay.setTextColor(context.getResources().getColor(R.color.text_alipay));
                break;
            case 8://微信支付
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.segmentation_back.setBackground(null);
                }
                holder.tv_alipay.setText(context.getResources().getString(R.string.weixin2));
                holder.tv_alipay.setTextColor(context.getResources().getColor(R.color.text_weixin));
                break;
            case 5://余额
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.segmentation_back.setBackground(null);
                }
                holder.tv_alipay.setText(context.getResources().getString(R.string.balance_drawable));
                holder.tv_alipay.setTextColor(context.getResources().getColor(R.color.text_balance));
                break;
            case 6://货到付款
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Passing a color resource to getDrawable yields a solid color drawable, so
                    // the separator is painted plain gray.
                    holder.segmentation_back.setBackground(context.getResources().getDrawable(R.color.text_gray));
                }
                holder.tv_alipay.setText(context.getResources().getString(R.string.huodaofukuan));
                holder.tv_alipay.setTextColor(context.getResources().getColor(R.color.text_comepay));
                break;
            default:
                // Unknown pay ids hide the icon; listed ids show it again above, for recycled views.
                holder.tv_alipay.setVisibility(View.INVISIBLE);
                break;
        }
        // The glyph strings alipay, weixin2, balance_drawable and huodaofukuan render as icons
        // only in iconfont.ttf, which is loaded from assets and applied on every bind.
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        holder.tv_alipay.setTypeface(iconfont);
        return convertView;
    }

    /**
     * Caches the four row views between binds.
     */
    class viewHolder {
        TextView tv_alipay;
        TextView tv_alipay_name;
        TextView segmentation_back;
        TextView text_recommend;
    }
}
