/*
 * Backs a grid of recharge amounts. Each cell shows an amount, a border marking whether it is the
 * chosen option, and, for active offers, a gift line naming the cashback and its kind. The list
 * sits two levels deep in the RechargeMoney response, and getCount, getItem and getView all read
 * it through data.getData().getData(). The highlight follows each item's backGround flag as it is
 * when the cell is bound.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.RechargeMoney;

public class RechargeMoneyAdapter extends BaseAdapter {

    public Context context;
    /**
     * Holds the whole response rather than just the list, so every access walks
     * data.getData().getData().
     */
    public  RechargeMoney data;

    public RechargeMoneyAdapter(RechargeMoney data,Context context){
        this.data = data;
        this.context= context;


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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        viewHolder h;
        if (convertView == null) {
            h = new viewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_money, null);
            h.TextView_Recharge_money= (TextView) convertView.findViewById(R.id.TextView_Recharge_money);
            h.virtual_money = (TextView)convertView.findViewById(R.id.TextView_Recharge_virtual_money);
            h.linearLayout_backGround= (LinearLayout) convertView.findViewById(R.id.linearLayout_backGround);

            convertView.setTag(h);
        } else {
            h = (viewHolder) convertView.getTag();
        }
        // Concatenating with an empty string turns the amount into text whatever its numeric type.
        h.TextView_Recharge_money.setText(""+data.getData().getData().get(position).getAmount());
        // A true backGround flag draws the checked border; false draws the plain one. Both
        // branches set a drawable, so a recycled cell never keeps the other state.
        if (data.getData().getData().get(position).isBackGround()){
            // setBackground needs API 16. Older versions use setBackgroundDrawable, which sets the
            // same drawable.
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN){
                h.linearLayout_backGround.setBackground(context.getResources().getDrawable(R.drawable.text_view_border_checked));
            }else{
                h.linearLayout_backGround.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_view_border_checked));
            }

        }else{

            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN){
                h.linearLayout_backGround.setBackground(context.getResources().getDrawable(R.drawable.text_view_border));
            }else{
                h.linearLayout_backGround.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_view_border));
            }


        }
        // is_on equal to "1" after trimming marks an active offer that may show the gift line. Any
        // other value hides the line.
        if (data.getData().getData().get(position).getIs_on().toString().trim().equals("1")){
            if ((int)(data.getData().getData().get(position).getStart_time())<(int)(System.currentTimeMillis())||(int)(System.currentTimeMillis())<(int)(data.getData().getData().get(position).getEnd_time())){
                String type = "";
                // The type code picks the gift kind: "1" is balance, "2" is auxiliary-material
                // coins, "3" is points. Any other code leaves the label empty, so only the
                // cashback number shows.
                switch (data.getData().getData().get(position).getType().toString().trim()) {
                    case "1":
                        type = "余额";

                        break;
                    case "2":
                        type = "辅材币";

                        break;
                    case "3":
                        type = "积分";

                        break;
                }
                // The gift text is "赠" followed by the cashback and the kind, e.g. cashback 20
                // with type "3" gives "赠20积分".
                h.virtual_money.setText("赠"+data.getData().getData().get(position).getCashback()+type);
            }
        }else{
            h.virtual_money.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }
    /**
     * Holds the background layout and the two text views of one cell.
     */
    class viewHolder {
        LinearLayout linearLayout_backGround;
        TextView TextView_Recharge_money,virtual_money;


    }
}
