/*
 * Binds a list of system messages to a ListView, one row per message with its time, title and
 * content. Row views are reused through a holder stored as the view's tag. Every bind reads the
 * current list entry, so rows follow whatever the shared list holds at draw time.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.SystemMessage;
import com.ixsafen.app.utils.DateUtil;

import java.util.List;

/**
 * 系统消息: time, title and content of each notice. The list is held by reference, so a change
 * to it needs notifyDataSetChanged.
 */
public class SystemMessageAdapter extends BaseAdapter {
    private List<SystemMessage> data;
    private Context context;

    public SystemMessageAdapter(List<SystemMessage> data, Context context) {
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
        // The position serves as the id, so ids shift when entries are inserted or removed.
        // BaseAdapter reports unstable ids by default, which matches this.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is built once per inflated row and stored as its tag. A recycled row brings
        // its holder back, so the three findViewById lookups run only when a row is inflated.
        viewHolder holder;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_system_message, null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.text_item_system_message_time);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.text_item_system_message_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.text_item_system_message_content);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // add_time is in seconds, as for the promotion messages of the same list call.
        holder.tvTime.setText(DateUtil.formatMyTweetDetailTime(data.get(position).getAdd_time() * 1000L));
        // Title and content are set on every bind, overwriting whatever a recycled row showed for
        // an earlier position.
        holder.tvTitle.setText(data.get(position).getMessage_title());
        holder.tvContent.setText(data.get(position).getMessage_content());
        return convertView;
    }

    class viewHolder {
        TextView tvTime;
        TextView tvTitle;
        TextView tvContent;
    }
}
