/*
 * Shows the goods list of the first Favorable in the given list as RecyclerView items, each an
 * item_gridview_fragment_main_hot card with name, extra information, bonus amount, price and
 * thumbnail. onCreateViewHolder gives each card a click handler that opens GoodsDetailActivity for
 * the goods at the holder's current adapter position. If a listener was registered through
 * onItemClickListener, onBindViewHolder replaces that handler with one that reports the bound
 * position to the listener instead. Thumbnails load through the xUtils image binder with options
 * from ImageOptionsUtil.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.activity.GoodsDetailActivity;
import com.ixsafen.app.domin.Favorable;
import com.ixsafen.app.utils.ImageOptionsUtil;

import java.util.List;

import org.xutils.x;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    /**
     * Its view fields are filled in by onCreateViewHolder after construction, not by this
     * constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvName;
        TextView tvStandard;
        TextView tvAuxiliaryMoney;
        TextView tvPrice;
        ImageView image;
        View main_gone_view;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Only element 0 is ever read, so the list must hold at least one Favorable for getItemCount
     * and binding to work.
     */
    private List<Favorable> data;
    private Context context;
    private onItemClickListener mOnItem;

    public GalleryAdapter(Context context, List<Favorable> datats) {
        this.data = datats;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The item count is the size of the first entry's goods list; an empty outer list makes
        // get(0) throw IndexOutOfBoundsException.
        return data.get(0).getGoods_list().size();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gridview_fragment_main_hot, null);
        final ViewHolder holder = new ViewHolder(convertView);
        holder.tvName = (TextView) convertView.findViewById(R.id.text_item_gridview_fragment_main_hot_name);
        holder.tvStandard = (TextView) convertView.findViewById(R.id.text_item_gridview_fragment_main_hot_standard);
        holder.tvAuxiliaryMoney = (TextView) convertView.findViewById(R.id.text_item_gridview_fragment_main_hot_auxiliary_money);
        holder.tvPrice = (TextView) convertView.findViewById(R.id.text_item_gridview_fragment_main_hot_price);
        holder.image = (ImageView) convertView.findViewById(R.id.image_item_gridview_fragment_main_hot_image);
        holder.main_gone_view=convertView.findViewById(R.id.main_gone_view);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than at creation, so a click follows
                // the holder's current item; NO_POSITION means the holder has no adapter position
                // right now, and the click is dropped.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                // Passes the goods id under "goodid" and tags the caller with "from" set to "main"
                // for the detail screen.
                intent.putExtra("goodid",data.get(0).getGoods_list().get(position).getGoods_id());
                intent.putExtra("from","main");
                context.startActivity(intent);

            }
        });
        return holder;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //将创建的View注册点击事件
        holder.itemView.setFocusable(true);
        // A registered listener overrides the detail-opening click set in onCreateViewHolder and
        // receives the position captured at bind time; onItemClickListener must be called before
        // items are bound for this to apply.
        if (mOnItem != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItem.onItemClick(holder.itemView, position);
                }
            });

        }

        if (data.get(0).getGoods_list().size() != 0) {
            // An empty short name falls back to the full goods name.
            if(data.get(0).getGoods_list().get(position).getGoods_short_name().equals("")){
                holder.tvName.setText(data.get(0).getGoods_list().get(position).getGoods_name());
            }else{
                holder.tvName.setText(data.get(0).getGoods_list().get(position).getGoods_short_name());
            }
            holder.tvStandard.setText(data.get(0).getGoods_list().get(position).getExtended_information().toString());
            // The bonus line is hidden with INVISIBLE, keeping its space, when virtual money is
            // null, empty or "0"; any other value is shown between a fixed prefix and suffix.
            if(data.get(0).getGoods_list().get(position).getVirtual_money()==null||"".equals(data.get(0).getGoods_list().get(position).getVirtual_money())||"0".equals(data.get(0).getGoods_list().get(position).getVirtual_money())){
                holder.tvAuxiliaryMoney.setVisibility(View.INVISIBLE);
            }else{
                holder.tvAuxiliaryMoney.setVisibility(View.VISIBLE);
                holder.tvAuxiliaryMoney.setText("赠"+data.get(0).getGoods_list().get(position).getVirtual_money()+"辅材币");
            }
            // A price of "0" or "0.00" shows the join prompt in smaller text. The other branch
            // sets the normal size back, as a recycled view may have shown a zero price.
            if(data.get(0).getGoods_list().get(position).getShop_price().equals("0")||data.get(0).getGoods_list().get(position).getShop_price().equals("0.00")){
                holder.tvPrice.setText(context.getResources().getString(R.string.joinSFC));
                holder.tvPrice.setTextSize(8);
            }else{
                holder.tvPrice.setText("￥"+data.get(0).getGoods_list().get(position).getShop_price());
                holder.tvPrice.setTextSize(14);
            }
            if(position==0){
                // A spacer view is shown only on the first card; other positions set it GONE, so a
                // recycled holder does not keep it.
                holder.main_gone_view.setVisibility(View.VISIBLE);
            }else{
                holder.main_gone_view.setVisibility(View.GONE);
            }
            // The thumbnail URL is bound into the ImageView by the xUtils image loader using the
            // options built by ImageOptionsUtil.
            x.image().bind(holder.image, data.get(0).getGoods_list().get(position).getGoods_thumb(), ImageOptionsUtil.Build(0));
        }
    }
    /**
     * Callback for card clicks, given the card view and its bound position.
     */
    public interface onItemClickListener{
        void onItemClick(View view, int position);
    }
    /**
     * Stores the listener; only holders bound after this call use it.
     */
    public void onItemClickListener(onItemClickListener mOnItemClickListener) {
        mOnItem = mOnItemClickListener;
    }
}
