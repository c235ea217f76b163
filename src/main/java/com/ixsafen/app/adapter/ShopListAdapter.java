/*
 * Binds product rows, with name, spec, price, bonus-coin label, thumbnail and a quantity editor,
 * into a RecyclerView from the list given to the constructor. Quantity changes can come from
 * typing in the field, or from long touches on the add and remove buttons. Each change is written
 * as cart_num into ShopActivity.goodsLists at the same index as the row, and sent through
 * AddToBuyCar.Add_to_cart. That call also gets the popup and the summary TextViews the constructor
 * received. Tapping the row or either of its two buttons opens GoodsDetailActivity for that item.
 */
package com.ixsafen.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.GoodsDetailActivity;
import com.ixsafen.app.fragment.ShopActivity;
import com.ixsafen.app.model.Goods;
import com.ixsafen.app.utils.AddToBuyCar;
import com.ixsafen.app.utils.ImageOptionsUtil;
import com.ixsafen.app.utils.ToastUtil;
import com.ixsafen.app.views.LongTouchBtn;

import java.util.List;

import org.xutils.x;

/**
 * Raw RecyclerView.Adapter whose holders are always ShopListViewHolder, so onBindViewHolder casts
 * without checking.
 */
public class ShopListAdapter extends RecyclerView.Adapter {

    private SortedList<Goods.DataBean.DataBeanb> mSortedList;
    /**
     * Source for getItemCount and for binding. Its indexes are also used as indexes into
     * ShopActivity.goodsLists, so both lists must line up item for item.
     */
    private List<Goods.DataBean.DataBeanb> list;
    private Context context;
    /**
     * Never shown or dismissed here; it is only passed along to every Add_to_cart call.
     */
    private PopupWindow popupWindow;

    /**
     * The five TextViews are stored only so they can be forwarded to Add_to_cart; this adapter
     * never reads them or writes their text.
     */
    public ShopListAdapter(List<Goods.DataBean.DataBeanb> list, Context context,PopupWindow popupWindow, TextView btnOk_confirm,
                           TextView textnum_confirm, TextView tvPayMoney, TextView tvTotalNumber,TextView btnOk) {
        this.list=list;
        this.context=context;
        this.popupWindow=popupWindow;
        this.btnOk=btnOk;
        this.btnOk_confirm=btnOk_confirm;
        this.textnum_confirm=textnum_confirm;
        this.tvPayMoney=tvPayMoney;
        this.tvTotalNumber=tvTotalNumber;
        mSortedList=new SortedList(Goods.DataBean.DataBeanb.class,new SortedList.Callback<Goods.DataBean.DataBeanb>() {
            @Override
            public int compare(Goods.DataBean.DataBeanb o1, Goods.DataBean.DataBeanb o2) {
                return 0;
            }

            @Override
            public void onInserted(int position, int count) {

            }

            @Override
            public void onRemoved(int position, int count) {

            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {

            }

            @Override
            public void onChanged(int position, int count) {

            }

            @Override
            public boolean areContentsTheSame(Goods.DataBean.DataBeanb oldItem, Goods.DataBean.DataBeanb newItem) {
                return false;
            }

            @Override
            public boolean areItemsTheSame(Goods.DataBean.DataBeanb item1, Goods.DataBean.DataBeanb item2) {
                return false;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // The layout is inflated with no parent, so the root's XML layout params are dropped; the
        // next two lines give the row full width and wrapped height.
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_fragment_shop_content,null);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new ShopListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        final ShopListViewHolder holder=(ShopListViewHolder)viewHolder;
        // Holders are recycled, so the index is reassigned on every bind. The long-touch and click
        // listeners built in the holder constructor read this field to find their item.
        holder.position=i;
        final Goods.DataBean.DataBeanb goodslistBean=list.get(i);
        holder.tvName.setText(goodslistBean.getGoods_name());
        holder.tvStandard.setText(goodslistBean.getExtended_information());
        // The remove button and quantity field only show once the item has a nonzero cart count,
        // and the add button turns base_color to mark that.
        if(goodslistBean.getCart_num()!=0){
            holder.tvRemove.setVisibility(View.VISIBLE);
            holder.editText.setVisibility(View.VISIBLE);

            holder.tvAdd.setTextColor(context.getResources().getColor(R.color.base_color));
            holder.editText.setText(""+goodslistBean.getCart_num());
        }else{
            holder.tvRemove.setVisibility(View.INVISIBLE);
            holder.editText.setVisibility(View.INVISIBLE);

            holder.tvAdd.setTextColor(context.getResources().getColor(R.color.black));
        }
        // A price string of exactly "0.00" or "0" hides the whole add/remove block and shows the
        // joinSFC text instead of a price.
        if(goodslistBean.getShop_price().equals("0.00") ||goodslistBean.getShop_price().equals("0")){
            holder.linear_goodsItem_add.setVisibility(View.GONE);
            holder.tvPrice.setText(context.getResources().getString(R.string.joinSFC));
        }else{
            holder.linear_goodsItem_add.setVisibility(View.VISIBLE);
            holder.tvPrice.setText("￥"+goodslistBean.getShop_price());
            holder.tvAdd.setVisibility(View.VISIBLE);
        }
        // The value is trimmed and parsed with Integer.valueOf, so it must be a whole-number
        // string. Zero hides the label; for example 5 shows "赠5辅材币".
        if(Integer.valueOf(goodslistBean.getVirtual_money().toString().trim()).intValue()==0){
            holder.tvAuxiliary.setVisibility(View.INVISIBLE);
        }else{
            holder.tvAuxiliary.setText("赠"+goodslistBean.getVirtual_money()+"辅材币");
            holder.tvAuxiliary.setVisibility(View.VISIBLE);
        }
        // Loads the thumbnail asynchronously through xUtils, using options from
        // ImageOptionsUtil.Build.
        x.image().bind(holder.image, goodslistBean.getGoods_thumb(), ImageOptionsUtil.Build(0.0F));
        // Lets the parent pass focus down to the field, then focuses it. Returning false leaves
        // the touch to the field itself, so the cursor and keyboard still work.
        holder.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewGroup parent = (ViewGroup) v.getParent();
                parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                holder.editText.requestFocus();
                return false;
            }
        });

        // Enter, back or home hides the keyboard and clears focus. Clearing focus runs the focus
        // listener below, which detaches the watcher and hides empty controls.
        holder.editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode==KeyEvent.KEYCODE_BACK ||keyCode==KeyEvent.KEYCODE_HOME) {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(), 0);
                    }
                    holder.editText.clearFocus();
                }
                return false; //返回false表示事件继续传递
            }
        });
        // Built anew on each bind, but only attached while the field has focus. So setText calls
        // made while the field has no focus, as in bind or long touch, do not trigger a cart
        // update.
        final TextWatcher finalTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty or "0" field sets the cart count to 0 and sends "0" to the cart.
                if(holder.editText.getText().toString().trim().equals("")||holder.editText.getText().toString().trim().equals("0")){
                    ShopActivity.goodsLists.get(i).setCart_num(0);
                    AddToBuyCar.Add_to_cart(false,holder.editText, context, String.valueOf(goodslistBean.getGoods_id()), String.valueOf("0"), null, null, popupWindow, btnOk_confirm, textnum_confirm, tvPayMoney, tvTotalNumber,btnOk);
                }else{
                    final String[] temp = {""};
                    temp[0] = holder.editText.getText().toString().trim();
                    // The typed number is compared against stock. If it is over, a toast shows and
                    // the field is rewritten from getStock(). The watcher is still attached, so
                    // that rewrite runs through afterTextChanged again.
                    if(Integer.parseInt(temp[0])>Integer.valueOf(goodslistBean.getStock()).intValue()){
                        ToastUtil.showLong(context,"商品库存不足，库存仅剩：" + goodslistBean.getStock() + "件");
                        holder.editText.setText(goodslistBean.getStock());
                    }else{
                        holder.tvRemove.setVisibility(View.VISIBLE);
                        holder.editText.setVisibility(View.VISIBLE);

                        holder.tvAdd.setTextColor(context.getResources().getColor(R.color.base_color));
                        // Keeps the cursor at the end after accepting the value, so further typing
                        // appends.
                        holder.editText.setSelection(temp[0].length());
                        // Typed edits pass false as Add_to_cart's first argument, while the
                        // long-touch handlers pass true.
                        ShopActivity.goodsLists.get(i).setCart_num(Integer.parseInt(temp[0]));
                        AddToBuyCar.Add_to_cart(false, holder.editText, context, String.valueOf(goodslistBean.getGoods_id()), temp[0], null, null, popupWindow, btnOk_confirm, textnum_confirm, tvPayMoney, tvTotalNumber,btnOk);
                    }
                }
            }
        };
           // Gaining focus puts the cursor at the end and attaches the watcher. Losing focus
           // detaches it, hides the keyboard, and, if the field is empty or "0", hides the remove
           // button and field and turns the add button back to black. The cart itself was already
           // updated by the watcher.
           holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
               @Override
               public void onFocusChange(View v, boolean hasFocus) {
                   if(hasFocus){
                       holder.editText.setSelection(holder.editText.getText().toString().trim().length());
                       holder.editText.addTextChangedListener(finalTextWatcher);
                   }else{
                       holder.editText.removeTextChangedListener(finalTextWatcher);
                       InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                       if(inputMethodManager.isActive()) {
                           inputMethodManager.hideSoftInputFromWindow(
                                   v.getApplicationWindowToken(), 0);
                       }
                       if(holder.editText.getText().toString().trim().equals("")||holder.editText.getText().toString().trim().equals("0")){
                           holder.tvRemove.setVisibility(View.INVISIBLE);
                           holder.editText.setVisibility(View.INVISIBLE);

                           holder.tvAdd.setTextColor(context.getResources().getColor(R.color.black));
                       }
                   }
               }
           });

    }


    @Override
    public int getItemCount() {
        // Counts rows from list only.
        return list.size();
    }

    public void addItems(List<Goods.DataBean.DataBeanb> items) {
        mSortedList.beginBatchedUpdates();
        for (Goods.DataBean.DataBeanb itemModel : items) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * Wires the add and remove long-touch handlers and the click handling once per holder. Every
     * handler resolves its item through position at the time it runs.
     */
    class ShopListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public MaterialEditText editText;
        public ImageView image;
        public TextView tvName;
        public TextView tvStandard;
        public TextView tvAuxiliary;
        public TextView tvPrice;
        public LongTouchBtn tvRemove;
        public LongTouchBtn tvAdd;
        /**
         * Written by onBindViewHolder; read by every listener in this holder.
         */
        public int position;
        public LinearLayout linear_goodsItem_add;

        //显示商品详情
        public View rootView;
        public Button btn1;
        public Button btn2;
        public ShopListViewHolder(View itemView){
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.image_item_list_fragment_shop_content);
            editText = (MaterialEditText)itemView.findViewById(R.id.edit_item_list_fragment_shop_content_number);
            tvName = (TextView)itemView.findViewById(R.id.text_item_list_fragment_shop_content_name) ;
            tvStandard = (TextView)itemView.findViewById(R.id.text_item_list_fragment_shop_content_standard);
            tvAuxiliary = (TextView)itemView.findViewById(R.id.text_item_list_fragment_shop_content_auxiliary);
            tvPrice = (TextView)itemView.findViewById(R.id.text_item_list_fragment_shop_content_price);
            tvRemove =(LongTouchBtn) itemView.findViewById(R.id.text_item_shop_content_remove);
            tvAdd = (LongTouchBtn)itemView.findViewById(R.id.text_item_shop_content_add);
            linear_goodsItem_add=(LinearLayout)itemView.findViewById(R.id.linear_goodsItem_add);

            //显示商品详情
            btn1=(Button)itemView.findViewById(R.id.btn1);
            btn2=(Button)itemView.findViewById(R.id.btn2);
            rootView=itemView.findViewById(R.id.item_list_fragment_shop_content_view);

            // Loaded from assets on each holder creation; the add and remove buttons draw their
            // glyphs from this font.
            Typeface iconfont = Typeface.createFromAsset(context.getAssets(),"iconfont.ttf");
            tvAdd.setTypeface(iconfont);
            tvRemove.setTypeface(iconfont);
            tvAdd.setOnClickListener(this);
            // Clears focus first so the watcher is detached before setText. Nothing happens when
            // the count is 9999. Otherwise the count goes up only while stock is above it: with
            // stock 3, a count of 2 becomes 3, and a count of 3 shows the out-of-stock toast.
            tvAdd.setOnLongTouchListener(new LongTouchBtn.LongTouchListener() {
                @Override
                public void onLongTouch() {
                    editText.clearFocus();
                    int currentCartCount = ShopActivity.goodsLists.get(position).getCart_num();
                    if(currentCartCount!=9999){
                        if (Integer.valueOf(list.get(position).getStock()).intValue() > currentCartCount) {
                            tvRemove.setVisibility(View.VISIBLE);
                            editText.setVisibility(View.VISIBLE);

                            tvAdd.setTextColor(context.getResources().getColor(R.color.base_color));
                            currentCartCount = currentCartCount + 1;
                            editText.setText(currentCartCount+"");
                            ShopActivity.goodsLists.get(position).setCart_num(currentCartCount);
                            AddToBuyCar.Add_to_cart(true, editText, context, String.valueOf(list.get(position).getGoods_id()), String.valueOf(currentCartCount), null, null, popupWindow, btnOk_confirm, textnum_confirm, tvPayMoney, tvTotalNumber,btnOk);
                        }else{
                            ToastUtil.showShort(context,"商品库存不足，添加失败");
                        }
                    }

                }
            },180);
            // Lowers the count only when it is above 0. When it reaches 0, the controls are hidden
            // and the add button goes black. The text, the stored count and the Add_to_cart call
            // still run at 0, so from 1 one step sends "0", and a further touch sends "0" again.
            tvRemove.setOnLongTouchListener(new LongTouchBtn.LongTouchListener() {
                @Override
                public void onLongTouch() {
                    //点击减少
                    editText.clearFocus();
                    int currentCartCount = ShopActivity.goodsLists.get(position).getCart_num();
                    if(currentCartCount>0){
                        currentCartCount=currentCartCount-1;
                        if(currentCartCount==0){
                            tvRemove.setVisibility(View.INVISIBLE);
                            editText.setVisibility(View.INVISIBLE);
                            tvAdd.setTextColor(context.getResources().getColor(R.color.black));
                        }
                    }
                    editText.setText(currentCartCount+"");
                    ShopActivity.goodsLists.get(position).setCart_num(currentCartCount);
                    AddToBuyCar.Add_to_cart(true, editText, context, String.valueOf(list.get(position).getGoods_id()), String.valueOf(currentCartCount), null, null, popupWindow, btnOk_confirm, textnum_confirm, tvPayMoney, tvTotalNumber,btnOk);

                }
            },180);
            tvRemove.setOnClickListener(this);

            //显示商品详情
            rootView.setOnClickListener(this);
            btn1.setOnClickListener(this);
            btn2.setOnClickListener(this);
        }

        /**
         * The row, btn1 and btn2 all open the detail page. The add and remove buttons also
         * register this listener, but their ids match no case here, so a plain click on them does
         * nothing in this method.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.item_list_fragment_shop_content_view:
                    IntentGoodsDetails();
                    break;
                case R.id.btn1:
                    IntentGoodsDetails();
                    break;
                case R.id.btn2:
                    IntentGoodsDetails();
                    break;
            }
        }
        //显示商品详情
        private void IntentGoodsDetails() {
            // Passes the item's goods id as "goodid" and marks the caller as "shop".
            Intent itDetail = new Intent(context, GoodsDetailActivity.class);
            itDetail.putExtra("goodid", list.get(position).getGoods_id());
            itDetail.putExtra("from","shop");
            context.startActivity(itDetail);
        }
    }
    /**
     * Summary and confirm views from the caller, used only as arguments to Add_to_cart.
     */
    private TextView tvPayMoney;
    private TextView tvTotalNumber;
    private TextView btnOk_confirm;
    private TextView textnum_confirm;
    private TextView btnOk;
}
