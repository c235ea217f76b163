/*
 * Renders a ranked list of RebateRank entries. Each row shows its 1-based rank, a name, a people
 * count and an integral value. Row views are inflated once and their four text views are cached in
 * a holder set as the row's tag, which recycled rows reuse. The rank comes from the row position,
 * not from the data, so it follows the list's order.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.model.RebateRank;

import java.util.List;

public class RebateRankAdapter extends BaseAdapter {

    private List<RebateRank> data;
    private Context context;

    public RebateRankAdapter(List<RebateRank> data,Context context){
        this.data=data;
        this.context=context;
    }

    @Override
    public int getCount() {
        // Item count follows the list; a null list throws.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder mHolder;
        // A row is inflated and its views are looked up only when nothing is available to recycle.
        if (null == convertView) {
            mHolder = new viewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_list_rebate_rank, null);

            mHolder.tvRanking = (TextView) convertView
                    .findViewById(R.id.text_item_rebate_rank_ranking);
            mHolder.tvName = (TextView) convertView
                    .findViewById(R.id.text_item_rebate_rank_name);
            mHolder.tvNumber = (TextView) convertView
                    .findViewById(R.id.text_item_rebate_rank_number);
            mHolder.tvIntegral = (TextView) convertView
                    .findViewById(R.id.text_item_rebate_rank_integral);

            convertView.setTag(mHolder);
        } else {
            mHolder = (viewHolder) convertView.getTag();
        }

        // Adding "" makes this a String, so setText does not treat the number as a resource id.
        // Position 0 gives (0+1)+"" = "1".
        mHolder.tvRanking.setText(position+1+"");
        mHolder.tvName.setText(data.get(position).getName());
        // A people number of 12 gives the text 工友12人.
        mHolder.tvNumber.setText("工友"+data.get(position).getPeopleNumber()+"人");
        // An integral of 30 is shown as +30.
        mHolder.tvIntegral.setText("+"+data.get(position).getIntegral());

        return convertView;
    }

    class viewHolder {
        TextView tvRanking;
        TextView tvName;
        TextView tvNumber;
        TextView tvIntegral;
    }
}
