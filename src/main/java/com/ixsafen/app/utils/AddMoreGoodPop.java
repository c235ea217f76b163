/*
 * Shows a dialog of selectable items in a grid, pre-selecting the entry whose id equals the given
 * id, and on a tap marks only that entry as selected, highlights the matching tab among the
 * supplied TextViews and posts a message to ShopActivity.handler. The list entries are changed in
 * place, so the caller's list holds the new isclick flags after the dialog closes. The cancel and
 * confirm buttons both only dismiss; tapping a grid item is the only path that sends the message.
 */
package com.ixsafen.app.utils;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.adapter.BrandMoreAdapter;
import com.ixsafen.app.domin.ShopMorePop;
import com.ixsafen.app.fragment.ShopActivity;

import java.util.List;

/**
 * PopWindow
 */
public class AddMoreGoodPop {

    /**
     * num is not read here except to be sent back unchanged as arg1 of the message.
     */
    public static void initshowPopMoreGood(final Context context, String topname, int id, final List<ShopMorePop> list, final int num, final List<TextView> textViewList_Type) {
        final BrandMoreAdapter brandMoreAdapter;
        View popupWindow_view = LayoutInflater.from(context).inflate(R.layout.shop_brand_popupwindow, null);
        TextView pop_tv_brand=(TextView) popupWindow_view.findViewById(R.id.pop_tv_brand);
        TextView pop_tv_cancle=(TextView) popupWindow_view.findViewById(R.id.pop_tv_cancle);
        TextView pop_tv_yes=(TextView) popupWindow_view.findViewById(R.id.pop_tv_yes);
        GridView gridView_more=(GridView) popupWindow_view.findViewById(R.id.gridView_more);
        pop_tv_brand.setText(topname);

        // If no entry has the given id, every entry ends up unselected.
        for(int j=0;j<list.size();j++){
            if(id==list.get(j).getId()){
                list.get(j).setIsclick(true);
            }else{
                list.get(j).setIsclick(false);
            }
        }

        //使用自定义适配器
        brandMoreAdapter = new BrandMoreAdapter(list,context);
        gridView_more.setAdapter(brandMoreAdapter);
        // The dialog is created here because the listeners below close over it to dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(popupWindow_view).show();

        gridView_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every flag and then sets the tapped one, keeping exactly one entry
                // selected; notifyDataSetChanged redraws the grid with that state.
                for(int j=0;j<list.size();j++){
                    list.get(j).setIsclick(false);
                }
                list.get(position).setIsclick(true);
                brandMoreAdapter.notifyDataSetChanged();
                Message msg=new Message();
                // Stays true only if no tab's text equals the chosen entry's name, and that
                // decides the obj sent below.
                boolean isSort=true;

                //切换左边数据
                for(int i=0;i<textViewList_Type.size();i++){
                    // The matching tab gets white text and the rounded background; every other tab
                    // gets black text and no background.
                    if(textViewList_Type.get(i).getText().equals(list.get(position).getName())){//下拉菜单勾选的和textview中的品牌名称相同
                        isSort=false;//说明不需要排序
                        textViewList_Type.get(i).setTextColor(context.getResources().getColor(R.color.white));
                        // setBackground exists from API 16 (JELLY_BEAN), so older devices use
                        // setBackgroundDrawable instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            textViewList_Type.get(i).setBackground(context.getResources().getDrawable(R.drawable.corner_radius_shop_options));
                        }else{
                            textViewList_Type.get(i).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_radius_shop_options));
                        }
                    }else{
                        textViewList_Type.get(i).setTextColor(context.getResources().getColor(R.color.black));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            textViewList_Type.get(i).setBackground(null);
                        }else{
                            textViewList_Type.get(i).setBackgroundDrawable(null);
                        }
                    }
                }

                if(isSort){
                    msg.obj="isSort"; //排序
                }else{
                    msg.obj="NoSort";
                }
                // what marks the event type, arg1 carries num, arg2 the chosen entry's id, and obj
                // is "isSort" or "NoSort".
                msg.what=ShopActivity.RECYCLEVIEW_HEAD_POPWINDOW_CLICK;
                msg.arg1=num;
                msg.arg2=list.get(position).getId();
                ShopActivity.handler.sendMessage(msg);
                dialog.dismiss();
            }
        });

        //点击事件
        pop_tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        pop_tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
