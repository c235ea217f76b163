/*
 * Renders one row per friend: avatar, user name, mobile phone and registration date. It uses the
 * item_rebate_details layout and restyles it for this list. The view used for the money line holds
 * a fixed "join time" caption, and the round avatar has no border. getView caches child views in
 * viewHolder and reapplies the styling on every bind.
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
import com.ixsafen.app.model.MyFriends;
import com.ixsafen.app.utils.DateUtil;
import com.ixsafen.app.views.CircleImageView;

import java.util.List;

public class MyFriendAdapter extends BaseAdapter {
    private  Context          context;
   private List<MyFriends> data;

    public MyFriendAdapter(Context context,List<MyFriends> data) {
        this.context = context;
        this.data = data;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rebate_details, null);
            h.image = (CircleImageView) convertView.findViewById(R.id.image_item_rebate_detail);
            h.tvName = (TextView) convertView.findViewById(R.id.text_item_rebate_detail_title);
            h.tvPhone = (TextView) convertView.findViewById(R.id.text_item_rebate_detail_content);
            h.tvTextTime = (TextView) convertView.findViewById(R.id.text_item_rebate_detail_money);
            h.tvTime = (TextView) convertView.findViewById(R.id.text_item_rebate_detail_time);

            convertView.setTag(h);
        } else {
            h = (viewHolder) convertView.getTag();
        }

        /**
         * property method
         */

        h.tvTextTime.setText("加入时间");
        // Caption styling is set on every bind, not only when the row is inflated, so new and
        // recycled rows look the same.
        h.tvTextTime.setTextColor(context.getResources().getColor(R.color.black));
        h.tvTextTime.setAlpha(0.54f);
        // A border width of 0 hides the circle border; the white color shows only if a width is
        // set somewhere else.
        h.image.setBorderWidth(0);
        h.image.setBorderColor(context.getResources().getColor(R.color.white));

        /**
         * data method
         */
        ImageLoader.getInstance().displayImage(data.get(position).getHeadimg(), h.image);
        h.tvName.setText(data.get(position).getUser_name());
        h.tvPhone.setText(data.get(position).getMobile_phone());
        // reg_time is in seconds. Multiplying by 1000L converts it to milliseconds in long
        // arithmetic, e.g. 1500 s becomes 1500000 ms.
        String time = DateUtil.getDateFromLong(data.get(position).getReg_time() * 1000L);
        h.tvTime.setText(time);
        h.tvTime.setTextSize(14f);


        return convertView;
    }

    /**
     * Holds the avatar and four text views of one row.
     */
    class viewHolder {
        CircleImageView image;
        TextView tvName, tvPhone, tvTime,tvTextTime;
    }
}
