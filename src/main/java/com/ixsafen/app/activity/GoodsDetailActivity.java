/*
 * Shows one goods item picked by the "goodid" extra, lets the user set a cart quantity, and sends
 * it to the cart on leaving. onCreate fires three independent requests: goods info fills the text,
 * carousel and stock cap; the description reply goes into the WebView; the cart list fills the
 * totals bar and this item's count. The quantity lives in both `number` and editTextNumber, and
 * buttons, watcher and replies write both. Back sends the count through Add_to_cart, which on
 * success updates ShopActivity.goodsLists and closes; the cart icon and confirm button open a
 * popup whose rows post changes through the same method.
 */
package com.ixsafen.app.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixsafen.app.R;
import com.ixsafen.app.adapter.CarouseAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.Add_to_cart_Object;
import com.ixsafen.app.domin.Get_cart_list_Object;
import com.ixsafen.app.domin.GoodsArray;
import com.ixsafen.app.domin.GoodsDetail;
import com.ixsafen.app.domin.GoodsGallery;
import com.ixsafen.app.domin.HomeImage;
import com.ixsafen.app.fragment.ShopActivity;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.GoodsListModel;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.ImageOptionsUtil;
import com.ixsafen.app.utils.ToastUtil;
import com.ixsafen.app.views.CarouselView;
import com.ixsafen.app.views.LongTouchBtn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Handles its own clicks: onClick dispatches the back icon, the cart icon area and the confirm
 * button; the back key is handled separately in onKeyDown with the same steps as the back icon.
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    private List<ImageView> views = new ArrayList<>();
    /**
     * Carousel entries, one per goods_gallery image, with the original image path stored as
     * ad_code; getGood appends to this list and nothing here clears it, and CarouseAdapter is
     * built on it.
     */
    private List<HomeImage> infos = new ArrayList<>();
    private WebView webView;
    /**
     * Set to this in onCreate so the anonymous callbacks and the inner adapter can use the
     * activity as their Context.
     */
    private GoodsDetailActivity mActivity;
    private CarouselView carouselView;
    private TextView tvIconBack, tvIconGift, tvIconTime, tvIconAuxiliaryCollege, tvIconExplain1, tvIconExplain2, tvIconHeart, tvIconShoppingCart;
    /**
     * Long-press buttons; each listener runs once per repeat while the button is held, and it
     * reads the field again on every run.
     */
    private LongTouchBtn tvIconAdd, tvIconRemove;
    /**
     * Holds the quantity as text; it is made invisible whenever the count is zero and visible
     * again once it goes above zero.
     */
    private MaterialEditText editTextNumber;
    private TextView btnOk;
    private TextView tvPayMoney, tvTotalNumber;
    /**
     * Clickable cart-icon area of the bottom bar; a local variable of the same name inside
     * showConfirmOrderPopupWindows hides this field, which is why that method reaches it through
     * GoodsDetailActivity.this.
     */
    private RelativeLayout relativeLayout;

    private TextView tvName, tvStandard, tvPrice, tvAuxiliaryMoney, tvTime, tvEventName, tvEventContent, tvExplain1, tvExplain2, tvSuggestPrice;
    //暂无图片的状况
    private ImageView imageNoPicture;
    private CarouseAdapter carouseAdapter;
    /**
     * Starts as a freshly constructed object, so any stock check made before the info reply
     * arrives runs against its defaults; getGood replaces it on code 101016.
     */
    private GoodsDetail goodsDetail = new GoodsDetail();
    /**
     * Replaced by each cart-list reply, both in getCartGoodsList and when the popup opens.
     */
    private Get_cart_list_Object get_cart_list_Object = new Get_cart_list_Object();
    /**
     * Id from the "goodid" extra; sent with the info, description and add requests and compared
     * with goods_id to find this item in cart replies.
     */
    private String goodId = "";
    /**
     * Formatted totals text built from the latest cart or add reply and shared by the three
     * methods that write the bottom bar or popup totals.
     */
    private String tvPayMoney_num, getTvPayNum_num;
    /**
     * Value of the "from" extra; compared with "shop" after a successful add to decide whether
     * MainActivity_clear is messaged.
     */
    private String from = "";
    /**
     * Current quantity for this item; overwritten from the typed text on each long press, from
     * cart_num in setView, and from goods_number in the cart list.
     */
    private int number = 0;
    private Add_to_cart_Object add_to_cart_Object = new Add_to_cart_Object();
    /**
     * Groups for the popup list; cleared and refilled on each popup open, and the same list object
     * is passed to the adapter.
     */
    private List<GoodsListModel> goodsListModelList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_goods_detail);
        // Registers this activity with the application object before any request starts.
        MyApplication.getInstance().addActivity(this);
        // getStringExtra returns null when an extra is absent, so goodId and from can be null if
        // the caller omits them.
        goodId = getIntent().getStringExtra("goodid");
        from = getIntent().getStringExtra("from");
        // Views must be found before the requests below start, because every callback writes
        // straight into them.
        initView();
        // The three requests run independently and their replies may come back in any order;
        // setView and the cart-list reply both set `number` and the field, so whichever arrives
        // later decides the count shown.
        getGood();
        getWebLink();
        getCartGoodsList();

    }
    @SuppressWarnings("deprecation")
    private void initView() {
        tvIconBack = (TextView) findViewById(R.id.text_goods_detail_icon_back);
        tvIconBack.setOnClickListener(this);
        tvIconGift = (TextView) findViewById(R.id.text_goods_detail_icon_gift);
        tvIconAdd = (LongTouchBtn) findViewById(R.id.text_goods_detail_add);
        tvIconRemove = (LongTouchBtn) findViewById(R.id.text_goods_detail_remove);
        tvIconTime = (TextView) findViewById(R.id.text_goods_detail_icon_time);
        tvIconAuxiliaryCollege = (TextView) findViewById(R.id.text_goods_detail_icon_auxiliary_college);
        tvIconExplain1 = (TextView) findViewById(R.id.text_goods_detail_icon_explain1);
        tvIconExplain2 = (TextView) findViewById(R.id.text_goods_detail_icon_explain2);
        tvIconHeart = (TextView) findViewById(R.id.text_goods_detail_icon_heart);
        carouselView = (CarouselView) findViewById(R.id.goods_detail_cycle_viewpager_image);
        tvName = (TextView) findViewById(R.id.text_goods_detail_name);
        tvStandard = (TextView) findViewById(R.id.text_goods_detail_standard);
        tvPrice = (TextView) findViewById(R.id.text_goods_detail_price);
        tvAuxiliaryMoney = (TextView) findViewById(R.id.text_goods_detail_auxiliary_money);
        tvTime = (TextView) findViewById(R.id.text_goods_detail_time);
        tvEventName = (TextView) findViewById(R.id.text_goods_detail_event_name);
        tvEventContent = (TextView) findViewById(R.id.text_goods_detail_event_content);
        tvExplain1 = (TextView) findViewById(R.id.text_goods_detail_explain1);
        tvExplain2 = (TextView) findViewById(R.id.text_goods_detail_explain2);
        tvSuggestPrice = (TextView) findViewById(R.id.text_goods_detail_suggest_price);

        editTextNumber = (MaterialEditText) findViewById(R.id.edit_goods_detail_number);
        // The field starts as "0" because `number` is still 0 here.
        editTextNumber.setText("" + number);
        //暂无图片
        imageNoPicture = (ImageView) findViewById(R.id.image_goods_detail_noPicture);
        //设置图片的宽高

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); //获取宽度
        // Display width in pixels; for a 1080-pixel-wide screen the placeholder becomes 1080 by
        // 1080. The deprecated getWidth call is why the method suppresses deprecation warnings.
        int width = wm.getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        imageNoPicture.setLayoutParams(params);

        webView = (WebView) findViewById(R.id.web_good_detail);
        // mActivity is this, so these lookups search the same content view as the plain
        // findViewById calls above.
        relativeLayout = (RelativeLayout) mActivity.findViewById(R.id.RelativeLayout_shop_icon_shopping);
        relativeLayout.setOnClickListener(this);
        tvIconShoppingCart = (TextView) mActivity.findViewById(R.id.text_fragment_shop_icon_shopping_cart);
        tvPayMoney = (TextView) mActivity.findViewById(R.id.text_fragment_shop_pay_money);
        tvTotalNumber = (TextView) mActivity.findViewById(R.id.text_fragment_shop_total_numbers);
        btnOk = (TextView) mActivity.findViewById(R.id.btn_fragment_shop_ok);
        // The confirm button's label is replaced here rather than taken from the layout.
        btnOk.setText("确认料单");
        btnOk.setOnClickListener(this);
        // Icon glyphs come from the iconfont asset, so each icon TextView needs this typeface to
        // draw its symbol instead of plain text.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvIconBack.setTypeface(typeface);
        tvIconGift.setTypeface(typeface);
        tvIconAdd.setTypeface(typeface);
        tvIconRemove.setTypeface(typeface);
        tvIconTime.setTypeface(typeface);
        tvIconAuxiliaryCollege.setTypeface(typeface);
        tvIconExplain1.setTypeface(typeface);
        tvIconExplain2.setTypeface(typeface);
        tvIconHeart.setTypeface(typeface);
        tvIconShoppingCart.setTypeface(typeface);
        //抬起手指时把光标移到数字末尾
        editTextNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // When the finger lifts, the cursor moves to the end of the digits, whatever the
                    // field shows. An empty field is skipped.
                    if (editTextNumber.getText().toString().trim().length() == 0) {
                        return false;
                    } else {
                        editTextNumber.setSelection(editTextNumber.getText().length());
                    }
                }
                // Returning false in every case lets the EditText still handle the touch itself,
                // so focus and the keyboard behave normally; only the cursor is moved.
                return false;
            }
        });
        tvIconAdd.setOnLongTouchListener(new LongTouchBtn.LongTouchListener() {
            @Override
            public void onLongTouch() {
                // An empty field counts as zero, so holding add on a cleared field starts again
                // from one.
                if (editTextNumber.getText().toString().trim().equals(""))
                    number = 0;
                else
                    number = Integer.parseInt(editTextNumber.getText().toString().trim());

                // Holding add raises the count by one per tick. It stops at 9999 and never passes
                // the stock count. If stock is null, the string "null" or empty, the count does
                // not change at all.
                if (number < 9999) {
                    if(goodsDetail.getStock()!=null && !goodsDetail.getStock().equals("null") && !goodsDetail.getStock().equals("")){
                        // Worked case: stock "5" and the field showing "4" gives 5; on the next
                        // repeat 5 is not greater than 5, so the count stays at 5 and the stock
                        // toast is shown instead.
                        if(Integer.valueOf(goodsDetail.getStock())>number){
                            number++;
                            // Passing zero is what makes the remove button and the field visible
                            // and colours the add icon.
                            tvIconRemove.setVisibility(View.VISIBLE);
                            editTextNumber.setVisibility(View.VISIBLE);
                            tvIconAdd.setTextColor(getResources().getColor(R.color.base_color));
                            editTextNumber.setText("" + number);
                        }else {
                            ToastUtil.showShort(mActivity, "商品库存不足，库存仅剩："+goodsDetail.getStock()+"件");
                        }
                    }
                }
            }
        }, 180);
        // Holding remove lowers the count by one per repeat and stops at zero; there is no stock
        // check because the count only goes down.
        tvIconRemove.setOnLongTouchListener(new LongTouchBtn.LongTouchListener() {
            @Override
            public void onLongTouch() {
                if (editTextNumber.getText().toString().trim().equals(""))
                    number = 0;
                else
                    number = Integer.parseInt(editTextNumber.getText().toString().trim());

                if (number > 0) {
                    number--;
                    editTextNumber.setText("" + number);
                }
                // Also reached when the field was already empty or 0, so the controls are hidden
                // again even if nothing changed.
                if (number == 0) {
                    tvIconRemove.setVisibility(View.INVISIBLE);
                    editTextNumber.setVisibility(View.INVISIBLE);
                    tvIconAdd.setTextColor(getResources().getColor(R.color.black));
                }
            }
        }, 180);
        // Clamps any typed or programmatic value that exceeds stock; it runs after every change to
        // the field, including the setText calls made by the buttons and replies.
        editTextNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The stock guard matches the one in the add listener, so while stock is null,
                // "null" or empty no clamping happens.
                if(!editTextNumber.getText().toString().trim().equals("") && goodsDetail.getStock() != null && !goodsDetail.getStock().equals("null") && !goodsDetail.getStock().equals("")){
                    if(Integer.valueOf(editTextNumber.getText().toString().trim())>Integer.valueOf(goodsDetail.getStock())){
                        ToastUtil.showLong(mActivity, "商品库存不足，库存仅剩："+goodsDetail.getStock()+"件");
                        // Worked case: stock "12" and typed "15" sets the text to "12"; that
                        // setText re-enters this method, and since 12 is not greater than 12 the
                        // second pass does nothing, so there is no loop.
                        editTextNumber.setText(goodsDetail.getStock());
                        // Dropping focus ends the edit after the clamp so the corrected value is
                        // the one left in the field.
                        editTextNumber.clearFocus();
                    }
                }
            }
        });
    }

    /**
     * 设置WebView
     *
     * @param s 要显示的网页
     */
    private void setWeb(String s) {
        // Called with the raw description reply; JavaScript and DOM storage are on, file and
        // content access are off, pinch zoom is allowed without the on-screen zoom buttons, and
        // wide viewport with overview mode fits the page to the screen width.
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);//DOM storage API功能
        webSetting.setAllowContentAccess(false);
        webSetting.setAllowContentAccess(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setAllowFileAccess(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setDatabaseEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The string is loaded directly as HTML in UTF-8 rather than being fetched from a URL.
        webView.loadDataWithBaseURL("", s, "text/html", "UTF-8", "");
    }

    /**
     * 隐藏软键盘
     */

    @Override
    public void HideSoft(View view) {
        // Hides the soft keyboard attached to the window that holds the given view; flag 0 asks
        // for no extra hide conditions.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void getGood() {
        // Request identifies the goods by user, goods, supplier and region; only a reply whose
        // inner code is 101016 fills the screen.
        RequestParams requestParams = new RequestParams(ApiUtils.getApiUtils("https://shop-api.example/Service/Goods/goodInfo"));
        requestParams.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        requestParams.addBodyParameter("goods_id", goodId);
        requestParams.addBodyParameter("supplier_id", "" + MyPreferenceManager.getSupplier_id(mActivity));
        requestParams.addBodyParameter("region_id", MyApplication.regionId);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The reply is an envelope; its data part is read back as a map just to pull out
                // the inner code.
                HttpResult httpResult = new Gson().fromJson(s, HttpResult.class);
                if (httpResult.isSuccess()) {
                    @SuppressWarnings("unchecked")
                    JSONObject jsonObject = new JSONObject((Map<String, Object>) httpResult.getData());
                    // optInt gives 0 when "code" is missing, which falls into the default branch
                    // and closes the screen.
                    int code = jsonObject.optInt("code");
                    switch (code) {
                        case 101016:
                            List<GoodsGallery> goodsGalleries = new ArrayList<>();
                            JSONObject jsonObject1 = null;
                            try {
                                // The raw reply is parsed again to reach data.data as JSON,
                                // because the envelope's data is a map rather than a JSONObject.
                                jsonObject1 = new JSONObject(s);
                                jsonObject1 = jsonObject1.getJSONObject("data");
                                jsonObject1 = jsonObject1.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsonArray1 = jsonObject1.optJSONArray("goods_gallery");
                            // Each gallery entry becomes both a GoodsGallery kept on the goods and
                            // a HomeImage for the carousel; an entry that fails to read is skipped
                            // and the rest continue.
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                try {
                                    JSONObject object = jsonArray1.getJSONObject(i);
                                    GoodsGallery gallery = new Gson().fromJson(object.toString(), GoodsGallery.class);
                                    goodsGalleries.add(gallery);
                                    HomeImage info = new HomeImage();
                                    info.setAd_code(gallery.getImg_original());
                                    infos.add(info);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            JSONObject jsonObject2 = jsonObject1.optJSONObject("info");
                            // The info object replaces goodsDetail, and from here on its stock
                            // value caps the quantity in the buttons, the watcher and the back
                            // handling.
                            goodsDetail = new Gson().fromJson(jsonObject2.toString().trim(), GoodsDetail.class);
                            goodsDetail.setData(goodsGalleries);
                            // setView runs before the carousel is set up, so the text and quantity
                            // appear even when there are no images.
                            setView();
                            // With at least one image the carousel replaces the placeholder; with
                            // none the placeholder square is shown and the carousel is removed
                            // from layout.
                            if (infos.size() > 0) {
                                imageNoPicture.setVisibility(View.GONE);
                                carouselView.setVisibility(View.VISIBLE);
                                carouseAdapter = new CarouseAdapter(infos, mActivity);
                                carouselView.setAdapter(carouseAdapter);
                            } else {
                                imageNoPicture.setVisibility(View.VISIBLE);
                                carouselView.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            ToastUtil.showShort(mActivity, "获取详情失败");
                            // The toast shows first; a background thread waits 500 ms and then
                            // calls finish, so the message is visible briefly before the screen
                            // closes.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SystemClock.sleep(500);
                                    finish();
                                }
                            }).start();
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void setView() {
        // Copies the loaded goods into the text views and sets the quantity controls from the cart
        // count the server reported.
        tvName.setText(goodsDetail.getGoods_name());
        tvStandard.setText(goodsDetail.getExtended_information());
        // Only the exact strings "0" and "0.00" count as no price; for those the price line shows
        // the joinSFC string and the add icon is hidden. A price of "12.50" shows as ￥12.50.
        if (!goodsDetail.getShop_price().equals("0") && !goodsDetail.getShop_price().equals("0.00")) {
            tvPrice.setText("￥" + goodsDetail.getShop_price());
            tvIconAdd.setVisibility(View.VISIBLE);
        } else {
            tvPrice.setText(getResources().getString(R.string.joinSFC));
            tvIconAdd.setVisibility(View.INVISIBLE);
        }
        // Virtual money of "" or "0" hides its line; any other value, for example "5", is shown
        // inside the gift text.
        if (goodsDetail.getVirtual_money().equals("") || goodsDetail.getVirtual_money().equals("0")) {
            tvAuxiliaryMoney.setVisibility(View.INVISIBLE);
        } else {
            tvAuxiliaryMoney.setVisibility(View.VISIBLE);
            tvAuxiliaryMoney.setText("赠" + goodsDetail.getVirtual_money() + "辅材币");
        }
        // cart_num is the count already in the cart; zero hides the field and remove icon and
        // turns the add icon black, any other value shows them with the base colour.
        number = goodsDetail.getCart_num();
        if (number == 0) {
            editTextNumber.setVisibility(View.INVISIBLE);
            tvIconRemove.setVisibility(View.INVISIBLE);
            tvIconAdd.setTextColor(getResources().getColor(R.color.black));
        } else {
            editTextNumber.setText(String.valueOf(number));
            editTextNumber.setVisibility(View.VISIBLE);
            tvIconRemove.setVisibility(View.VISIBLE);
            tvIconAdd.setTextColor(getResources().getColor(R.color.base_color));
        }
    }

    private void getWebLink() {
        // Asks for the description by goods and region only; the reply body is handed straight to
        // setWeb without reading an envelope, and a failed request leaves the WebView empty.
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://shop-api.example/Service/Goods/goodInfoDesc"));
        params.addBodyParameter("goods_id", goodId);
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                setWeb(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @SuppressWarnings("unused")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_goods_detail_icon_back:
                // Same steps as the back-key branch of onKeyDown; a change to one does not reach
                // the other.
                String n = editTextNumber.getText().toString().trim();
                if ("".equals(n) || n == null) {
                    n = "0";
                }
                // When stock is null or "null" nothing is sent and the screen just closes.
                if(goodsDetail.getStock() != null && !goodsDetail.getStock().equals("null")){
                    // Empty stock becomes "0", so a typed count of 0 is still sent while any
                    // positive count is refused with the stock toast.
                    if (goodsDetail.getStock().equals("")) {
                        goodsDetail.setStock("0");
                    }
                    // Worked case: stock "5" and typed "3" passes and sends 3; typed "6" fails and
                    // the screen stays open with the toast.
                    if (Integer.valueOf(goodsDetail.getStock()) >= Integer.valueOf(n)) {
                        // The shared list is updated before the request; Add_to_cart writes the
                        // same count again when the cart accepts it.
                        for (int i = 0; i < ShopActivity.goodsLists.size(); i++) {
                            if (ShopActivity.goodsLists.get(i).getGoods_id().equals(goodId)) {
                                ShopActivity.goodsLists.get(i).setCart_num(Integer.valueOf(n));
                            }
                        }
                        // Null views mark a call from this screen rather than from a popup row;
                        // onError uses that to decide whether to close.
                        Add_to_cart(Integer.parseInt(n), goodId, null, null);
                    } else {
                        ToastUtil.showShort(mActivity, "商品添加购物车失败，库存仅剩："+goodsDetail.getStock()+"件，请重新填写数量");
                    }
                } else {
                    finish();
                }
                break;
            // Both the cart icon area and the confirm button open the same popup, anchored to the
            // view that was tapped.
            case R.id.RelativeLayout_shop_icon_shopping:
                showConfirmOrderPopupWindows(relativeLayout);
                break;
            case R.id.btn_fragment_shop_ok:
                showConfirmOrderPopupWindows(btnOk);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * 加入购物车
     */
    private void Add_to_cart(final int number, final String goodid, final TextView view1, final TextView view2) {
        // Posts an absolute count for one goods id, not a change; the URL comes from
        // getUserTokenUrl. Inside this method `number` is the parameter, not the field, so replies
        // are judged by the count just sent.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://shop-api.example/Service/GoodsCart/addGoods"));
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(mActivity)));
        params.addBodyParameter("goods_id", goodid);
        params.addBodyParameter("goods_number", "" + number);
        params.addBodyParameter("region_id", MyApplication.regionId);
        params.addBodyParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(mActivity)));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult httpResult = new Gson().fromJson(s, HttpResult.class);
                if (httpResult.isSuccess()) {
                    @SuppressWarnings("unchecked")
                    JSONObject jsonObject = new JSONObject((Map<String, Object>) httpResult.getData());
                    int code = jsonObject.optInt("code");
                    switch (code) {
                        // -202 shows the login dialog; -203 tries HttpLogin.login and, if that
                        // returns true, repeats the same request with the same arguments.
                        case -202:
                            ShowDialogToLogin.show(mActivity);
                            break;
                        case -203:
                            if (HttpLogin.login(mActivity)) {
                                Add_to_cart(number, goodid, view1, view2);
                            }
                            break;
                        case 100127:
                            // On acceptance the whole reply is parsed again to read goods_amount
                            // and total_number for the totals text.
                            add_to_cart_Object = new Gson().fromJson(s, Add_to_cart_Object.class);
                            tvPayMoney_num = "应付款：" + "¥" + add_to_cart_Object.getData().getData().getTotal().getGoods_amount();
                            getTvPayNum_num = "" + add_to_cart_Object.getData().getData().getTotal().getTotal_number();
                            // The popup's totals views are only passed in from popup rows; calls
                            // from this screen pass null and skip these.
                            if (view1 != null) {
                                view1.setText(getTvPayNum_num);
                            }
                            if (view2 != null) {
                                view2.setText(tvPayMoney_num);
                            }

                            // The branch uses the count just sent for goodid, and it updates this
                            // screen's own quantity controls as well as the bottom bar; zero greys
                            // out and disables the confirm button and the cart area.
                            if (number == 0) {
                                relativeLayout.setEnabled(false);
                                tvTotalNumber.setVisibility(View.INVISIBLE);
                                tvPayMoney.setText("应付款: ￥  00");
                                btnOk.setBackgroundColor(getResources().getColor(R.color.gray));
                                btnOk.setEnabled(false);
                                tvIconRemove.setVisibility(View.INVISIBLE);
                                editTextNumber.setVisibility(View.INVISIBLE);
                                tvIconAdd.setTextColor(getResources().getColor(R.color.black));
                            } else {
                                relativeLayout.setEnabled(true);
                                tvTotalNumber.setVisibility(View.VISIBLE);
                                tvTotalNumber.setText(getTvPayNum_num);
                                tvPayMoney.setText(tvPayMoney_num);
                                btnOk.setEnabled(true);
                                btnOk.setBackgroundColor(getResources().getColor(R.color.base_color));
                                tvIconRemove.setVisibility(View.VISIBLE);
                                editTextNumber.setVisibility(View.VISIBLE);
                                editTextNumber.setText("" + number);
                                // Puts the cursor after the last digit; for a count of 12 the
                                // cursor goes to position 2.
                                editTextNumber.setSelection(String.valueOf(number).length());
                                tvIconAdd.setTextColor(getResources().getColor(R.color.base_color));
                            }
                            break;
                        // Code 101003 closes the screen at once.
                        case 101003:
                            finish();
                            break;
                        case 100128:
                            Toast.makeText(mActivity, "加入购物车失败", Toast.LENGTH_SHORT).show();
                            break;
                        case 100723:
                        case 100730:
                            Toast.makeText(mActivity, "商品不存在", Toast.LENGTH_SHORT).show();
                            break;
                        case 100724:
                            Toast.makeText(mActivity, "购买的商品数量大于商品库存", Toast.LENGTH_SHORT).show();
                            break;
                        case 100725:
                            Toast.makeText(mActivity, "货品短缺", Toast.LENGTH_SHORT).show();
                            break;
                        case 100167:
                            Toast.makeText(mActivity, "该商品已经下架", Toast.LENGTH_SHORT).show();
                            break;
                        case 100169:
                            Toast.makeText(mActivity, "该商品不能单独销售", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // Only a count the cart has taken (100127) is mirrored into the shared
                    // ShopActivity.goodsLists, and then this screen closes; that includes taps made
                    // from inside the cart popup. After a refusal the toast above is shown and the
                    // screen stays, so the count can be changed.
                    if (code == 100127) {
                        for (int i = 0; i < ShopActivity.goodsLists.size(); i++) {
                            if (ShopActivity.goodsLists.get(i).getGoods_id().equals(goodid)) {
                                ShopActivity.goodsLists.get(i).setCart_num(number);
                            }
                        }
                        // Only when the screen was opened with from = "shop" is
                        // MainActivity_clear's handler sent SHOP_POS. A missing "from" extra
                        // leaves `from` null, and equals then throws.
                        if (from.equals("shop")) {
                            // Sends a message whose what is SHOP_POS and whose obj is null to the
                            // static handler of MainActivity_clear before this screen closes.
                            Message msg = new Message();
                            msg.what = MainActivity_clear.SHOP_POS;
                            msg.obj = null;
                            MainActivity_clear.handler.sendMessage(msg);
                        }

                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showError(mActivity);
                // Back closes the screen even when the count could not be sent; a tap in the cart
                // popup leaves it open.
                if (view1 == null) {
                    finish();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Loads the cart for the user, supplier and region to fill the bottom bar and to find this
     * item's current count; code 100997 is the only reply that changes the screen.
     */
    private void getCartGoodsList() {
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://shop-api.example/Service/GoodsCart/getCartList"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(mActivity)));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult httpResult = new Gson().fromJson(s, HttpResult.class);
                if (httpResult.isSuccess()) {
                    @SuppressWarnings("unchecked")
                    JSONObject jsonObject = new JSONObject((Map<String, Object>) httpResult.getData());
                    int code = jsonObject.optInt("code");
                    switch (code) {
                        case -202:
                            ShowDialogToLogin.show(mActivity);
                            break;
                        case -203:
                            if (HttpLogin.login(mActivity)) {
                                getCartGoodsList();
                            }
                            break;
                        case 100997:
                            get_cart_list_Object = new Gson().fromJson(s, Get_cart_list_Object.class);
                            // This total uses goods_price, while the add reply builds the same
                            // text from goods_amount.
                            tvPayMoney_num = "应付款：" + "¥" + get_cart_list_Object.getData().getData().getTotal().getGoods_price();
                            getTvPayNum_num = "" + get_cart_list_Object.getData().getData().getTotal().getTotal_number().toString().trim();
                            tvPayMoney.setText(tvPayMoney_num);
                            tvTotalNumber.setText(getTvPayNum_num);
                            //判断是否为空，为空则不可使用
                            if (get_cart_list_Object.getData().getData().getTotal().getTotal_number().toString().trim().equals("")) {
                                btnOk.setEnabled(false);
                                relativeLayout.setEnabled(false);
                                btnOk.setBackgroundColor(getResources().getColor(R.color.gray));
                                tvTotalNumber.setVisibility(View.GONE);
                            } else {
                                btnOk.setEnabled(true);
                                relativeLayout.setEnabled(true);
                                btnOk.setBackgroundColor(getResources().getColor(R.color.base_color));
                                tvTotalNumber.setVisibility(View.VISIBLE);
                            }
                            // Every entry is checked against goodId; a match sets `number` from
                            // that entry, and when nothing matches the count set by setView is
                            // left as it was.
                            int length = get_cart_list_Object.getData().getData().getGoods_list().size();
                            for (int i = 0; i < length; i++) {
                                if (get_cart_list_Object.getData().getData().getGoods_list().get(i).getGoods_id().equals(goodId)) {
                                    // The count shown for the item matching goodId is that cart
                                    // entry's goods_number, parsed as an int.
                                    number = Integer.parseInt(get_cart_list_Object.getData().getData().getGoods_list().get(i).getGoods_number());
                                    editTextNumber.setText("" + number);
                                    tvIconRemove.setVisibility(View.VISIBLE);
                                    editTextNumber.setVisibility(View.VISIBLE);
                                    tvIconAdd.setTextColor(getResources().getColor(R.color.base_color));
                                }
                            }
                            break;
                        case 100998:
                            Toast.makeText(mActivity, "获得购物车商品清单失败", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void showConfirmOrderPopupWindows(final View view) {
        // Cleared first so each opening starts with fresh groups rather than adding to the
        // previous ones; the cart is fetched again every time.
        goodsListModelList.clear();
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://shop-api.example/Service/GoodsCart/getCartList"));
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
        params.addBodyParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(mActivity)));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult httpResult = new Gson().fromJson(s, HttpResult.class);
                if (httpResult.isSuccess()) {
                    @SuppressWarnings("unchecked")
                    JSONObject jsonObject = new JSONObject((Map<String, Object>) httpResult.getData());
                    int code = jsonObject.optInt("code");
                    switch (code) {
                        case -202:
                            ShowDialogToLogin.show(mActivity);
                            break;
                        case -203:
                            if (HttpLogin.login(mActivity)) {
                                showConfirmOrderPopupWindows(view);
                            }
                            break;
                        case 100997:
                            // Distinct top-category ids become the groups; a HashSet does not keep
                            // the order in which categories appear in the reply, so group order
                            // can differ from it.
                            Set<Integer> categoryIds_no_repeat = new HashSet<>();
                            List<GoodsArray> goodsArrays = new ArrayList<>();
                            // A JSONException stops the read at the bad entry; entries already
                            // read are still grouped and shown.
                            try {
                                JSONObject json = new JSONObject(s);
                                JSONObject jsonObject1 = json.getJSONObject("data");
                                JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                                JSONArray array = jsonObject2.getJSONArray("goods_list");
                                int len = array.length();
                                goodsArrays.clear();
                                for (int i = 0; i < len; i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    GoodsArray goodsArray = new Gson().fromJson(object.toString(), GoodsArray.class);
                                    goodsArrays.add(goodsArray);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //数据转换成ExpandableListView数据模式
                            for (int i = 0; i < goodsArrays.size(); i++) {
                                categoryIds_no_repeat.add(Integer.parseInt(goodsArrays.get(i).getTop_cat_id()));
                            }
                            // Worked case: items with top_cat_id 3, 7, 3 give two groups, 3 with
                            // two items and 7 with one. Each group takes its name from its first
                            // item, and no group is empty because every id came from an item.
                            for (int id : categoryIds_no_repeat) {
                                List<GoodsArray> goodsArrays2 = new ArrayList<>();
                                goodsArrays2.clear();
                                for (int i = 0; i < goodsArrays.size(); i++) {
                                    if (id == Integer.parseInt(goodsArrays.get(i).getTop_cat_id())) {
                                        goodsArrays2.add(goodsArrays.get(i));
                                    }
                                }
                                GoodsListModel model = new GoodsListModel();
                                model.setCat_id(id);
                                model.setCat_name(goodsArrays2.get(0).getTop_cat_name());
                                model.setGoodsArrays(goodsArrays2);
                                goodsListModelList.add(model);
                            }

                            // The popup has its own copy of the bottom-bar views, found by the
                            // same ids inside the inflated layout, so writing them does not touch
                            // the activity's bar.
                            View view1 = LayoutInflater.from(mActivity).inflate(R.layout.confirm_order_popupwindow, null);
                            final ExpandableListView elistView = (ExpandableListView) view1.findViewById(R.id.elistView_pop_cart);
                            final TextView textnum_confirm = (TextView) view1.findViewById(R.id.text_fragment_shop_total_numbers);
                            RelativeLayout relativeLayout = (RelativeLayout) view1.findViewById(R.id.RelativeLayout_shop_icon_shopping);
                            TextView textpaymoney_confirm = (TextView) view1.findViewById(R.id.text_fragment_shop_pay_money);
                            TextView tvIconShoppingCart_confirm = (TextView) view1.findViewById(R.id.text_fragment_shop_icon_shopping_cart);
                            // The totals shown come from this cart-list reply.
                            get_cart_list_Object = new Gson().fromJson(s, Get_cart_list_Object.class);
                            tvPayMoney_num = "应付款：" + "¥" + get_cart_list_Object.getData().getData().getTotal().getGoods_price();
                            getTvPayNum_num = "" + get_cart_list_Object.getData().getData().getTotal().getTotal_number().toString().trim();
                            textnum_confirm.setText("" + getTvPayNum_num);
                            textpaymoney_confirm.setText("" + tvPayMoney_num);
                            Typeface typeface = Typeface.createFromAsset(mActivity.getAssets(), "iconfont.ttf");
                            tvIconShoppingCart_confirm.setTypeface(typeface);
                            // The popup's count and money views are passed to the adapter, so
                            // Add_to_cart calls from rows write their totals into the popup.
                            ChangeCartGoodsListAdapter adapter = new ChangeCartGoodsListAdapter(goodsListModelList, mActivity, textnum_confirm, textpaymoney_confirm);
                            //毫无保留的展开所有的GROUP的孩子
                            elistView.setAdapter(adapter);
                            // Every group is expanded at once, and the group click handler below
                            // returns true so a tap cannot collapse a group.
                            for (int i = 0; i < adapter.getGroupCount(); i++) {
                                elistView.expandGroup(i);
                            }
                            //去掉前面的箭头
                            elistView.setGroupIndicator(null);
                            elistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                    return true;
                                }
                            });
                            final LinearLayout layout_bg = (LinearLayout) view1.findViewById(R.id.layout_pop_cart_list);

                            // Full width and content height; passing true makes the popup
                            // focusable so the row EditTexts can take input.
                            final PopupWindow popupWindow = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            // This refers to the activity's cart area, not the local view of the
                            // same name found in the popup layout.
                            GoodsDetailActivity.this.relativeLayout.setClickable(true);
                            popupWindow.setTouchable(true);
                            // The interceptor returns false, so every touch goes on to the popup's
                            // views unchanged.
                            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return false;
                                }
                            });
                            // A background drawable together with outside-touchable lets a touch
                            // outside the popup dismiss it.
                            popupWindow.setBackgroundDrawable(new BitmapDrawable());
                            popupWindow.setOutsideTouchable(true);

                            // Tapping the popup's background area dismisses it as well.
                            layout_bg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                            // Shown at the bottom of the window that contains the anchor view,
                            // with no offset.
                            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                            break;
                        case 100998:
                            Toast.makeText(mActivity, "获得购物车商品清单失败", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Feeds the popup's ExpandableListView: groups are GoodsListModel categories and children are
     * the GoodsArray cart entries inside each; row changes go through Add_to_cart with the two
     * popup totals views.
     */
    private class ChangeCartGoodsListAdapter extends BaseExpandableListAdapter {
        private List<GoodsListModel> data;
        private Context context;
        private TextView view_num, view_money;

        public ChangeCartGoodsListAdapter(List<GoodsListModel> data, Context context, TextView view_num, TextView view_money) {
            this.data = data;
            this.context = context;
            this.view_num = view_num;
            this.view_money = view_money;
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
            //返回整个分组对象
            return data.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return data.get(groupPosition).getGoodsArrays().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions, and hasStableIds returns false, so the list does not rely on
            // them to track rows.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A row view is inflated only when there is none to reuse; the name is set on every
            // call because a reused row may have shown another group.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_list_group, null);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.text_item_goods_list_group_name);
            tvName.setText(String.valueOf(data.get(groupPosition).getCat_name()));
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Rows are reused through a holder stored as the view's tag, so findViewById and the
            // typeface load happen only when a row is first inflated.
            final viewHolder holder;
            if (convertView == null) {
                holder = new viewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_cart_goods_list_child, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image_item_cart_goods_list_child);
                holder.tvName = (TextView) convertView.findViewById(R.id.text_item_cart_goods_list_child_name);
                holder.tvContent = (TextView) convertView.findViewById(R.id.text_item_cart_goods_list_child_content);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.text_item_cart_goods_list_child_price);
                holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_shop_pop);
                holder.tvIconRemove = (TextView) convertView.findViewById(R.id.text_item_cart_goods_list_child_icon_remove);
                holder.tvIconAdd = (TextView) convertView.findViewById(R.id.text_item_cart_goods_list_child_icon_add);
                holder.editNumber = (EditText) convertView.findViewById(R.id.edit_item_cart_goods_list_child_number);
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
                holder.tvIconAdd.setTypeface(typeface);
                holder.tvIconRemove.setTypeface(typeface);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }
            // All row values are bound on every call, since a reused row may still show another
            // item's data.
            holder.tvName.setText(data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_name());
            holder.tvContent.setText(data.get(groupPosition).getGoodsArrays().get(childPosition).getExtended_information());
            holder.tvPrice.setText("￥" + data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_price());
            holder.editNumber.setText(String.valueOf(data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_number()));
            x.image().bind(holder.image, data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_thumb(), ImageOptionsUtil.Build(0));
            // Listeners are replaced on every bind, so each one refers to the group and child this
            // row shows now. Leaving the field sends its typed count, with empty counted as 0.
            holder.editNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        int number = 0;
                        if ("".equals(holder.editNumber.getText().toString().trim())) {
                            number = 0;
                        } else {
                            number = Integer.parseInt(holder.editNumber.getText().toString().trim());
                        }
                        Add_to_cart(number, String.valueOf(data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_id()), view_num, view_money);
                    }
                }
            });
            // Worked case: a field of "3" sends 2 and shows 2. At zero the remove icon and the
            // number area are hidden and the add icon turns black.
            holder.tvIconRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int number;
                    if ("".equals(holder.editNumber.getText().toString())) {
                        number = 0;
                    } else {
                        number = Integer.parseInt(holder.editNumber.getText().toString());
                    }
                    if (number > 0) {
                        number--;
                        Add_to_cart(number, String.valueOf(data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_id()), view_num, view_money);
                        holder.editNumber.setText("" + number);
                    }
                    if (number == 0) {
                        holder.tvIconRemove.setVisibility(View.INVISIBLE);
                        holder.linearLayout.setVisibility(View.INVISIBLE);
                        holder.tvIconAdd.setTextColor(context.getResources().getColor(R.color.black));
                    }
                }
            });
            // A count of 0 first shows the hidden controls; below 9999 it goes up by one, at 9999
            // it stays there but is still sent. For example "0" sends 1 and shows 1.
            holder.tvIconAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int number;
                    if ("".equals(holder.editNumber.getText().toString())) {
                        number = 0;
                    } else {
                        number = Integer.parseInt(holder.editNumber.getText().toString().trim());
                    }
                    if (number == 0) {
                        holder.tvIconRemove.setVisibility(View.VISIBLE);
                        holder.linearLayout.setVisibility(View.VISIBLE);
                        holder.tvIconAdd.setTextColor(context.getResources().getColor(R.color.base_color));
                    }
                    if (number != 9999) {
                        number++;
                    }
                    Add_to_cart(number, String.valueOf(data.get(groupPosition).getGoodsArrays().get(childPosition).getGoods_id()), view_num, view_money);
                    holder.editNumber.setText("" + number);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows themselves are not selectable; their icons and field still handle their own
            // clicks and focus.
            return false;
        }

        /**
         * Caches one row's views; created once per inflated row and kept as that view's tag.
         */
        class viewHolder {
            ImageView image;
            TextView tvName;
            TextView tvContent;
            TextView tvPrice;
            LinearLayout linearLayout;
            TextView tvIconRemove;
            TextView tvIconAdd;
            EditText editNumber;
        }
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does not simply close the screen. It sends the typed count to the cart
        // first and returns true, so this screen closes only once the cart has taken the count
        // (or the request failed on the network), not if the count is over stock or the server
        // refuses it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A cleared field counts as "0", so backing out of an empty field removes the item
            // from the cart when stock allows.
            String n = editTextNumber.getText().toString().trim();
            if ("".equals(n) || n == null) {
                n = "0";
            }
            // If stock is null or "null" (the goods was not loaded), nothing is sent and the screen
            // just closes.
            if(goodsDetail.getStock()!= null && !goodsDetail.getStock().equals("null")){
                // Empty stock becomes "0": a count of 0 is still sent, while any higher count gets
                // the stock toast and the screen stays.
                if (goodsDetail.getStock().equals("")) {
                    goodsDetail.setStock("0");
                }
                // Worked case: stock "10" and typed "10" sends 10, because equal to stock passes;
                // typed "11" shows the toast instead.
                if (Integer.valueOf(goodsDetail.getStock()) >= Integer.valueOf(n)) {
                    for (int i = 0; i < ShopActivity.goodsLists.size(); i++) {
                        if (ShopActivity.goodsLists.get(i).getGoods_id().equals(goodId)) {
                            ShopActivity.goodsLists.get(i).setCart_num(Integer.valueOf(n));
                        }
                    }
                    Add_to_cart(Integer.parseInt(n), goodId, null, null);
                } else {
                    ToastUtil.showShort(mActivity, "商品添加购物车失败，库存仅剩："+goodsDetail.getStock()+"件，请重新填写数量");
                }
            } else {
                finish();
            }

            // The back key is always consumed here, so the system never closes the screen on its
            // own; every other key goes to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
