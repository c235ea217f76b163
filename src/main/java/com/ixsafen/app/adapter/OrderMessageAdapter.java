/*
 * Lists order status messages. Each row shows the order number, a formatted time, the message
 * text, the delivery address, and a status label with a matching icon. getView reuses views
 * through viewHolder and maps the numeric message type to a label and drawable. Types 1, 2, 3 and
 * 5 each have their own label and icon, and every other value falls through to the final branch.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.OrderMessage;
import com.ixsafen.app.utils.DateUtil;

import java.util.List;

public class OrderMessageAdapter extends BaseAdapter {
   /**
    * Holds one element per message row; positions index straight into it.
    */
   private List<OrderMessage> data;
   private Context context;

    public  OrderMessageAdapter(List<OrderMessage> data,Context context){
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_ordermessage, null);
            h.textView_order_num = (TextView) convertView.findViewById(R.id.textView_order_num);
            h.textView_order_time = (TextView) convertView.findViewById(R.id.textView_order_time);
            h.image_ordermessage = (ImageView) convertView.findViewById(R.id.image_ordermessage);
            h.textView_order_message = (TextView) convertView.findViewById(R.id.textView_order_message);
            h.textView_order_address = (TextView) convertView.findViewById(R.id.textView_order_address);
            h.textView_order_type = (TextView) convertView.findViewById(R.id.textView_order_type);
            convertView.setTag(h);
        } else {
            h = (viewHolder) convertView.getTag();
        }


        h.textView_order_num.setText(data.get(position).getOrder_sn());

        // add_time is in seconds. It is scaled to milliseconds in long arithmetic before DateUtil
        // formats it.
        h.textView_order_time.setText(DateUtil.formatMyTweetDetailTime(data.get(position).getAdd_time()*1000L));
        // Turns the two-character sequence backslash-n in the server text into a real line break,
        // so escaped newlines wrap across lines.
        h.textView_order_message.setText(data.get(position).getMessage_content().replace("\\n", "\n"));
        h.textView_order_address.setText(data.get(position).getOrder_address());
        // Type 1 shows "distributing" with the distributioning icon.
        if (data.get(position).getMessage_type()==1){
            h.textView_order_type.setText("配货中");
            // View.setBackground exists only from API 16 (JELLY_BEAN), hence the guard. Below that
            // level these branches set the label but no icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                h.image_ordermessage.setBackground(context.getResources().getDrawable(R.drawable.distributioning));
            }

        }  else if (data.get(position).getMessage_type()==2){
            // Type 2 shows "delivering" with the delivery icon.
            h.textView_order_type.setText("送货中");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                h.image_ordermessage.setBackground(context.getResources().getDrawable(R.drawable.delivery));
            }
        }else if (data.get(position).getMessage_type()==3){
            // Type 3 shows "completed" with the completed icon.
            h.textView_order_type.setText("已完成");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                h.image_ordermessage.setBackground(context.getResources().getDrawable(R.drawable.completed));
            }
        }else if (data.get(position).getMessage_type()==5){
            // Type 5 shows "being modified". Type 4 and any unknown value go to the else branch.
            h.textView_order_type.setText("修改中");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                h.image_ordermessage.setBackground(context.getResources().getDrawable(R.drawable.changeorders));
            }
        }else{
            // The fallback label means "confirmed by customer service" and uses the same icon as
            // type 1.
            h.textView_order_type.setText("客服已确认");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                h.image_ordermessage.setBackground(context.getResources().getDrawable(R.drawable.distributioning));
            }
        }


        return convertView;
    }

    /**
     * Holds the five text views and the status icon of a row.
     */
    class viewHolder {
        TextView textView_order_num,textView_order_time,textView_order_message,textView_order_address,textView_order_type;
        ImageView image_ordermessage;
    }
}
