/*
 * Fills the cells of one goods grid. Each cell shows a name, extended information, a price or join
 * label, a thumbnail and an optional bonus-coin line. MainGoodsActivityAdapter creates one of
 * these per row and passes in that row's goods list. getView reuses cell views through viewHolder
 * and resets every field that varies by item, so a recycled cell does not keep values from an
 * earlier item.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.MainGoodsList;
import com.ixsafen.app.utils.ImageOptionsUtil;

import java.util.List;

import org.xutils.x;

public class MainHotGridAdapter extends BaseAdapter {

        private  List<MainGoodsList.GoodsListBean> data;
        private  Context         context;

    public MainHotGridAdapter(List<MainGoodsList.GoodsListBean> data, Context context) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_fragment_main_hot2, null);
            h.tvName = (TextView) convertView.findViewById(R.id.text_item_gridview_fragment_main_hot_name);
            h.tvStandard = (TextView) convertView.findViewById(R.id.text_item_gridview_fragment_main_hot_standard);
            h.tvPrice = (TextView) convertView.findViewById(R.id.text_item_gridview_fragment_main_hot_price);
            h.image = (ImageView) convertView.findViewById(R.id.image_item_gridview_fragment_main_hot_image);
            h.tvAuxiliaryMoney = (TextView) convertView.findViewById(R.id.text_item_gridview_fragment_main_hot_auxiliary_money);
            convertView.setTag(h);
        } else {
            h = (viewHolder) convertView.getTag();
        }


        // Because getCount returns data.size(), position is always below the size, so position %
        // data.size() equals position. An empty short name falls back to the full name.
        if (data.get(position%data.size()).getGoods_short_name().equals("")){
            h.tvName.setText(data.get(position%data.size()).getGoods_name());
        }else{
            h.tvName.setText(data.get(position%data.size()).getGoods_short_name());
        }

        h.tvStandard.setText(data.get(position%data.size()).getExtended_information().toString());

        // A price of exactly "0" or "0.00" is replaced by the joinSFC string at 8sp. Other
        // spellings such as "0.0" are shown as real prices.
        if (data.get(position%data.size()).getShop_price().equals("0") || data.get(position%data.size()).getShop_price().equals("0.00")){
            h.tvPrice.setText(context.getResources().getString(R.string.joinSFC));
            // The else branch sets the normal size back for a recycled cell.
            h.tvPrice.setTextSize(8f);
        }else{
            h.tvPrice.setText("\uffe5"+data.get(position%data.size()).getShop_price());
            h.tvPrice.setTextSize(14f);
        }

        x.image().bind(h.image, data.get(position%data.size()).getGoods_thumb(), ImageOptionsUtil.Build(0));
        // tag is the same index as above, kept in a local for the coin checks.
        int tag = position % (data.size());
        // The coin line shows only for a value that is non-null, non-empty and not "0". Otherwise
        // it is hidden with INVISIBLE, which keeps its space so cells stay the same height.
        if (data.get(tag).getVirtual_money()!=null && !"".equals(data.get(tag).getVirtual_money())&&!"0".equals(data.get(tag).getVirtual_money())){
            h.tvAuxiliaryMoney.setVisibility(View.VISIBLE);
            h.tvAuxiliaryMoney.setText("赠"+data.get(tag).getVirtual_money()+"辅材币");
        }else{
            h.tvAuxiliaryMoney.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the cell's five child views, looked up once when the cell is inflated.
     */
    class viewHolder {
        ImageView image;
        TextView tvName, tvStandard, tvPrice,tvAuxiliaryMoney;
    }



    }
