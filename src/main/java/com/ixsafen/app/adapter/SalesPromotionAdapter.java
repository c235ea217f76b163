/*
 * Feeds a ListView with SalesPromotion rows, each showing a formatted time, a title, a content
 * text, an image loaded through xUtils and an arrow drawn with an icon font. Rows are inflated
 * once and then reused, with their child views cached in a holder kept in the row's tag.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.SalesPromotion;
import com.ixsafen.app.utils.DateUtil;
import com.ixsafen.app.utils.ImageOptionsUtil;

import java.util.List;

import org.xutils.x;

public class SalesPromotionAdapter extends BaseAdapter {

    /**
     * Read by position on every adapter call; the adapter keeps the caller's list reference, so
     * later edits to that list appear after notifyDataSetChanged.
     */
    private List<SalesPromotion> data;

    private Context context;

    public SalesPromotionAdapter(List<SalesPromotion> data, Context context) {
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
        // The id is only the position, so an item's id changes whenever items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        // A recycled row already carries its holder in the tag, so the findViewById lookups run
        // only when a row is first inflated.
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_salespromotion, null);
            holder.textView_sales_time = (TextView) convertView.findViewById(R.id.textView_sales_time);
            holder.textView_sales_typename = (TextView) convertView.findViewById(R.id.textView_sales_typename);
            holder.image_sales = (ImageView) convertView.findViewById(R.id.image_sales);
            holder.textView_arrow_right = (TextView) convertView.findViewById(R.id.textView_arrow_right);
            holder.textView_image_sales = (TextView) convertView.findViewById(R.id.textView_image_sales);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // The icon font is loaded from assets and applied on every bind, for new and recycled rows
        // alike.
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        holder.textView_arrow_right.setTypeface(iconfont);
        // add_time is multiplied by 1000L, so the product is computed as a long; for example
        // 1,500,000,000 becomes 1,500,000,000,000, which is past the int range, before DateUtil
        // formats it.
        holder.textView_sales_time.setText(DateUtil.formatMyTweetDetailTime(data.get(position).getAdd_time() * 1000L));
        holder.textView_sales_typename.setText(data.get(position).getMessage_title());
        holder.textView_image_sales.setText(data.get(position).getMessage_content());
        // xUtils loads the image at img_url into the row's ImageView using the options built by
        // ImageOptionsUtil.Build with 5.0F.
        x.image().bind(holder.image_sales, data.get(position).getImg_url(), ImageOptionsUtil.Build(5.0F));
        return convertView;
    }

    /**
     * Caches the five row views so a recycled row skips the lookups.
     */
    class viewHolder {
        TextView textView_sales_time;
        TextView textView_sales_typename;
        ImageView image_sales;
        TextView textView_arrow_right;
        TextView textView_image_sales;
    }
}
