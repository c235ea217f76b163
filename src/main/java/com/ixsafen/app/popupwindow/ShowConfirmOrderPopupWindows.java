/*
 * Shows a read-only order summary sheet anchored at the bottom of the screen. It holds an
 * expandable goods list with every group open and group taps swallowed, plus the total count, the
 * amount and a confirm button whose label the caller supplies. The caller gets the confirm
 * TextView back and attaches its own action to it. The window is kept in a static field so the
 * list area's click listener can dismiss it.
 */
package com.ixsafen.app.popupwindow;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.adapter.GoodsListAdapter;
import com.ixsafen.app.model.GoodsListModel;

import java.util.List;

public class ShowConfirmOrderPopupWindows {
    /**
     * Replaced on every call, so only the most recently shown window is reachable through this
     * field.
     */
    public static  PopupWindow popupWindow;
    public static TextView showConfirmOrderPopupWindows(View view, final Context context, List<GoodsListModel> goodsListModelList, String tvTotalNumberText, String tvPaymoneyText, String text){
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.confirm_order_popupwindow, null);
        ExpandableListView listView = (ExpandableListView) contentView
                .findViewById(R.id.elistView_pop_cart);
        final  TextView textnum_confirm= (TextView) contentView
                .findViewById(R.id.text_fragment_shop_total_numbers);
        final TextView textpaymoney_confirm= (TextView) contentView
                .findViewById(R.id.text_fragment_shop_pay_money);
        final TextView btnOk_confirm= (TextView) contentView
                .findViewById(R.id.btn_fragment_shop_ok);
        btnOk_confirm.setText(text);
        TextView tvIconShoppingCart_confirm = (TextView) contentView.findViewById(R.id.text_fragment_shop_icon_shopping_cart);
        tvIconShoppingCart_confirm.setTextColor(context.getResources().getColor(R.color.black));
        textnum_confirm.setText(tvTotalNumberText);
        textpaymoney_confirm.setText(tvPaymoneyText);
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(),"iconfont.ttf");
        tvIconShoppingCart_confirm.setTypeface(iconfont);
        GoodsListAdapter adapter = new GoodsListAdapter(goodsListModelList, context);
        listView.setAdapter(adapter);
        // Every group starts expanded, and because group clicks are consumed below, the user
        // cannot collapse them.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            //默认展开
            listView.expandGroup(i);
        }
        // Removes the expand and collapse arrow, which would have no effect since groups cannot be
        // toggled.
        listView.setGroupIndicator(null);
        listView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        // 不点击
                        return true;
                    }
                });
        LinearLayout layout = (LinearLayout) contentView
                .findViewById(R.id.layout_pop_cart_list);
        popupWindow = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false passes every touch on to the window's normal handling instead of
        // consuming it here.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // 设置弹框背景，点击边缘弹框消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Tapping the list area closes the sheet through the static reference assigned above.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        // Returned so the caller decides what confirming does; this method attaches no action to
        // the button.
        return btnOk_confirm;
    }
}
