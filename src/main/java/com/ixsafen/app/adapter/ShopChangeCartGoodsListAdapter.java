/*
 * Shows goods grouped by category in an expandable list and lets the user change each item's cart
 * count with add and remove buttons or by typing a number. Group and child rows read from the
 * GoodsListModel list, whose groups each hold a goods list. On each count change the new count is
 * copied into every goodsLists entry with the same goods id, the shared ShopListAdapter is
 * refreshed, and the count goes to AddToBuyCar.Add_to_cart with the summary views, popup and
 * buttons given to the constructor. A zero count hides the remove button and the number box.
 */
package com.ixsafen.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.domin.GoodsArray;
import com.ixsafen.app.model.Goods;
import com.ixsafen.app.model.GoodsListModel;
import com.ixsafen.app.utils.AddToBuyCar;
import com.ixsafen.app.utils.ImageOptionsUtil;
import com.ixsafen.app.utils.ToastUtil;

import java.util.List;

import org.xutils.x;

public class ShopChangeCartGoodsListAdapter extends BaseExpandableListAdapter {

    /**
     * Groups by category; each group's getGoodsArrays list supplies that group's child rows and
     * their stock and cart counts.
     */
    private List<GoodsListModel> data;
    /**
     * Flat goods list whose entries receive the new cart count whenever a count changes here,
     * matched by comparing goods ids as strings.
     */
    private List<Goods.DataBean.DataBeanb> goodsLists;
    private Context context;
    /**
     * These views and the popup are not read by this adapter; they are only forwarded to
     * AddToBuyCar.Add_to_cart.
     */
    private TextView view_num, view_money;
    private PopupWindow popupWindow;
    private TextView btnOk, tvPayMoney, tvTotalNumber, btnOk_confirm, textnum_confirm;
    /**
     * Refreshed after each count change, once goodsLists holds the new count.
     */
    private ShopListAdapter adapter;

    /**
     * The context must be an Activity, because getChildView casts it to reach the currently
     * focused view.
     */
    public ShopChangeCartGoodsListAdapter(ShopListAdapter adapter, List<GoodsListModel> data, List<Goods.DataBean.DataBeanb> goodsLists, Context context,
                                          TextView view_num, TextView view_money, PopupWindow popupWindow, TextView btnOk_confirm, TextView textnum_confirm,
                                          TextView tvPayMoney, TextView tvTotalNumber, TextView btnOk) {
        this.data = data;
        this.context = context;
        this.view_num = view_num;
        this.view_money = view_money;
        this.goodsLists = goodsLists;
        this.popupWindow = popupWindow;
        this.btnOk = btnOk;
        this.btnOk_confirm = btnOk_confirm;
        this.textnum_confirm = textnum_confirm;
        this.tvPayMoney = tvPayMoney;
        this.tvTotalNumber = tvTotalNumber;
        this.adapter = adapter;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return data.get(groupPosition).getGoodsArrays().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getGoodsArrays().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, and hasStableIds reports false, so the list does not
        // rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group rows are reused; only the category name is reset on each bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_list_group, null);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.text_item_goods_list_group_name);
        tvName.setText(String.valueOf(data.get(groupPosition).getCat_name()));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Clearing the focused view first fires its focus-loss listener, so a number typed in a
        // row's box is settled before rows are rebuilt.
        View currentFocus = ((Activity) context).getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        final viewHolder holder;
        holder = new viewHolder();
        View view;
        // A new row is inflated on every call instead of reusing convertView, so each row gets
        // fresh listeners bound to its own group and child positions.
        view = LayoutInflater.from(context).inflate(R.layout.item_cart_goods_list_child, null);
        holder.image = (ImageView) view.findViewById(R.id.image_item_cart_goods_list_child);
        holder.tvName = (TextView) view.findViewById(R.id.text_item_cart_goods_list_child_name);
        holder.tvContent = (TextView) view.findViewById(R.id.text_item_cart_goods_list_child_content);
        holder.tvPrice = (TextView) view.findViewById(R.id.text_item_cart_goods_list_child_price);
        holder.linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout_shop_pop);
        holder.tvIconRemove = (TextView) view.findViewById(R.id.text_item_cart_goods_list_child_icon_remove);
        holder.tvIconAdd = (TextView) view.findViewById(R.id.text_item_cart_goods_list_child_icon_add);
        holder.editNumber = (EditText) view.findViewById(R.id.edit_item_cart_goods_list_child_number);
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        holder.tvIconAdd.setTypeface(iconfont);
        holder.tvIconRemove.setTypeface(iconfont);
        view.setTag(holder);

        // The tags hold only the child position; the listeners below use the captured
        // groupPosition and childPosition instead.
        holder.tvIconAdd.setTag(childPosition);
        holder.tvIconRemove.setTag(childPosition);
        holder.editNumber.setTag(childPosition);

        holder.tvName.setText(data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_name());
        holder.tvContent.setText(data.get(groupPosition).getGoodsArrays().get(childPosition).getExtended_information());
        holder.tvPrice.setText("￥" + data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_price());

        // A zero count hides the remove button and the number box and shows the add icon in black;
        // any other count shows them, tints add with base_color and writes the count into the box.
        if (data.get(groupPosition).getGoodsArrays().get(childPosition).getCart_num() == 0) {
            holder.tvIconRemove.setVisibility(View.INVISIBLE);
            holder.linearLayout.setVisibility(View.INVISIBLE);
            holder.tvIconAdd.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.tvIconRemove.setVisibility(View.VISIBLE);
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.tvIconAdd.setTextColor(context.getResources().getColor(R.color.base_color));
            holder.editNumber.setText(String.valueOf(data.get(groupPosition).getGoodsArrays().get(childPosition).getCart_num()));
        }

        x.image().bind(holder.image, data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_thumb(), ImageOptionsUtil.Build(5.0F));
        final viewHolder finalHolder = holder;
        // On losing focus the typed number is settled: a blank box becomes 0 and hides the
        // controls, a number above stock is cut down to stock with a toast giving the stock left,
        // and anything else is kept as typed.
        holder.editNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int Cart_number = 0;
                if (!hasFocus) {
                    finalHolder.tvIconAdd.setClickable(true);
                    int len = goodsLists.size();
                    if (finalHolder.editNumber.getText().toString().trim().equals("")) {
                        finalHolder.editNumber.setText(String.valueOf(0));
                        finalHolder.tvIconRemove.setVisibility(View.INVISIBLE);
                        Cart_number = 0;
                        finalHolder.linearLayout.setVisibility(View.INVISIBLE);
                        finalHolder.tvIconAdd.setTextColor(context.getResources().getColor(R.color.black));
                    } else if (Integer.parseInt(finalHolder.editNumber.getText().toString()) > data.get(groupPosition).getGoodsArrays().get(childPosition).getStock()) {
                        ToastUtil.showLong(context, "商品库存不足，库存仅剩：" + String.valueOf(data.get(groupPosition).getGoodsArrays().get(childPosition).getStock()) + "件");
                        finalHolder.editNumber.setText(String.valueOf(data.get(groupPosition).getGoodsArrays().get(childPosition).getStock()));
                        Cart_number = data.get(groupPosition).getGoodsArrays().get(childPosition).getStock();
                    } else {
                        Cart_number = Integer.parseInt(finalHolder.editNumber.getText().toString());
                        finalHolder.editNumber.setText(finalHolder.editNumber.getText().toString());
                    }
                    // Every goodsLists entry whose id matches this goods id gets the settled
                    // count, so duplicates of the same goods stay in step.
                    for (int i = 0; i < len; i++) {
                        if (goodsLists.get(i).getGoods_id().equals(String.valueOf(data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_id()))) {
                            if (finalHolder.editNumber.getText().toString().trim().equals("")) {
                                goodsLists.get(i).setCart_num(0);
                            } else {
                                goodsLists.get(i).setCart_num(Cart_number);
                            }

                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The box text is sent as the count, with false as the first argument, while
                    // the two button paths pass true.
                    AddToBuyCar.Add_to_cart(false, finalHolder.editNumber, context, String.valueOf(data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_id()), finalHolder.editNumber.getText() + "", view_num, view_money, popupWindow, btnOk_confirm, textnum_confirm, tvPayMoney, tvTotalNumber, btnOk);
                }
            }
        });

        holder.tvIconRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank box counts as zero, so tapping remove on it changes no counts and only
                // re-hides the controls below.
                int number = 0;
                if (!finalHolder.editNumber.getText().toString().equals("")) {
                    number = Integer.parseInt(finalHolder.editNumber.getText().toString());
                }

                // Only a positive count is lowered: for example 3 becomes 2, which is written to
                // goodsLists, refreshed in ShopListAdapter, sent to Add_to_cart and then shown in
                // the box.
                if (number > 0) {
                    number--;
                    finalHolder.tvIconAdd.setClickable(true);

                    int len = goodsLists.size();

                    for (int i = 0; i < len; i++) {
                        if (goodsLists.get(i).getGoods_id().equals(String.valueOf(data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_id()))) {
                            goodsLists.get(i).setCart_num(number);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    AddToBuyCar.Add_to_cart(true, finalHolder.editNumber, context, String.valueOf(data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_id()), String.valueOf(number), view_num, view_money, popupWindow, btnOk_confirm, textnum_confirm, tvPayMoney, tvTotalNumber, btnOk);

                    finalHolder.editNumber.setText(number + "");
                }
                // Reaching zero, or starting at it, hides remove and the number box and turns the
                // add icon black again.
                if (number == 0) {
                    finalHolder.tvIconRemove.setVisibility(View.INVISIBLE);
                    finalHolder.linearLayout.setVisibility(View.INVISIBLE);
                    finalHolder.tvIconAdd.setTextColor(context.getResources().getColor(R.color.black));

                }
            }
        });

        holder.tvIconAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = 0;
                if (!"".equals(finalHolder.editNumber.getText().toString())) {
                    number = Integer.parseInt(finalHolder.editNumber.getText().toString());
                }
                // At a count of 9999 a tap on add does nothing.
                if (number != 9999) {
                    // Starting from zero, the controls are shown before the stock check, so they
                    // also appear when stock is 0 and the add is refused.
                    if (number == 0) {
                        finalHolder.tvIconRemove.setVisibility(View.VISIBLE);
                        finalHolder.linearLayout.setVisibility(View.VISIBLE);
                        finalHolder.tvIconAdd.setTextColor(context.getResources().getColor(R.color.base_color));
                    }
                    // The add goes through only while stock exceeds the count: with stock 2,
                    // counts 0 and 1 step up, and at 2 the box is rewritten unchanged and a stock
                    // toast is shown.
                    if (data.get(groupPosition).getGoodsArrays().get(childPosition).getStock() > number) {
                        number++;
                        int len = goodsLists.size();
                        for (int i = 0; i < len; i++) {
                            if (goodsLists.get(i).getGoods_id().equals(String.valueOf(data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_id()))) {
                                goodsLists.get(i).setCart_num(number);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        AddToBuyCar.Add_to_cart(true, finalHolder.editNumber, context, String.valueOf(data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_id()), String.valueOf(number), view_num, view_money, popupWindow, btnOk_confirm, textnum_confirm, tvPayMoney, tvTotalNumber, btnOk);
                        finalHolder.editNumber.setText(number + "");
                    } else {
                        finalHolder.editNumber.setText(number + "");
                        ToastUtil.showShort(context, "商品库存不足，添加失败");
                    }
                }
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; their buttons and number box take all the input.
        return false;
    }

    /**
     * Holds one child row's views; a new holder is made for every inflated row and also stored in
     * the row's tag.
     */
    class viewHolder {
        ImageView image;
        TextView tvName;
        TextView tvContent;
        TextView tvPrice;
        TextView tvIconRemove;
        TextView tvIconAdd;
        EditText editNumber;
        LinearLayout linearLayout;
    }
}
