/*
 * Runs a shop screen with six top-level category tabs, a side list of subcategories, a header of
 * brand and attribute filter rows, a paged goods list, and a bottom cart bar that opens a cart
 * popup. Choosing a tab starts a chain of requests, each launched from the previous one's success
 * callback: subcategories, then that subcategory's filters, then page one of goods for the chosen
 * brand and attribute ids. Those ids live in shared fields, and filter rows report picks back
 * through the static handler. Each goods request first reloads the cart summary through the same
 * call that builds the cart popup.
 */
package com.ixsafen.app.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.ShopSiteActivity;
import com.ixsafen.app.activity.SubmitOrderActivity;
import com.ixsafen.app.adapter.ShopChangeCartGoodsListAdapter;
import com.ixsafen.app.adapter.ShopLeftSecondAdapter;
import com.ixsafen.app.adapter.ShopListAdapter;
import com.ixsafen.app.adapter.ShopTypeAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ProgressDialog;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.Get_cart_list_Object;
import com.ixsafen.app.domin.GoodsArray;
import com.ixsafen.app.domin.ShopMorePop;
import com.ixsafen.app.domin.ShopMorePopList;
import com.ixsafen.app.domin.ShopSide;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.Goods;
import com.ixsafen.app.model.GoodsListModel;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.model.ShopGoodsType;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.LoadingFooter;
import com.ixsafen.app.utils.RecyclerViewStateUtils;
import com.ixsafen.app.utils.SetListviewHight;
import com.ixsafen.app.utils.ShowHideAnimatorUtils;
import com.ixsafen.app.utils.ToastUtil;

import java.text.DecimalFormat;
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
 * 建材商城
 */
public class ShopActivity extends Fragment implements View.OnClickListener {
    /**
     * Message code for a filter pick that also moves the picked option to the front of its row.
     * msg.obj must be non-null, because this case calls equals on it; the value "isSort" turns
     * reordering on. arg1 is the row index in shopMorePopLists and arg2 is the chosen option id.
     */
    public static final int RECYCLEVIEW_HEAD_POPWINDOW_CLICK = 6666;
    /**
     * Message code for a filter pick that only changes which option is marked. It reads the same
     * arg1 (row index) and arg2 (option id) as the reordering case.
     */
    public static final int RECYCLEVIEW_HEAD_CLICK = 7777;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Holds only the page parsed from the latest goods response. Its items are then appended to
     * goodsLists, which is what the adapters display.
     */
    private List<Goods.DataBean.DataBeanb> goodsList = new ArrayList<>();
    /**
     * Cart items grouped by top-level category. It is cleared and rebuilt each time the cart popup
     * is requested, and the popup's adapter reads it. It is public and static, so every class that
     * reads it sees the same list.
     */
    public static List<GoodsListModel> goodsListModelList = new ArrayList<>();
    /**
     * One entry per filter row in the header. When brands exist, the brand row comes first,
     * followed by one row per attribute group. ShopTypeAdapter reads this same list, so a change
     * here plus notifyDataSetChanged redraws the header.
     */
    private List<ShopMorePopList> shopMorePopLists = new ArrayList<>();
    /**
     * The selected option id of each attribute group, as a string, where "0" means the All option.
     * The index equals the row index when there is no brand row, and the row index minus one when
     * there is one. The values are joined with dots into the filter_attr query parameter.
     */
    private List<String> listTypeNum = new ArrayList<>();
    /**
     * Every goods page loaded so far for the current filters. The same static list is handed to
     * ShopListAdapter and to the cart adapter, so clearing or appending here changes what they
     * display.
     */
    public  static List<Goods.DataBean.DataBeanb> goodsLists = new ArrayList<>();//创建并初始化List集合对象
    private ListView listSide;
    private RecyclerView recyclerView;
    /**
     * Subcategories for the side list, each with a checked flag. initData rebuilds it, and the
     * side list's click handler moves the single checked mark.
     */
    private List<ShopSide> data = new ArrayList<>();
    private ShopGoodsType shopGoodsType = new ShopGoodsType();
    private ShopListAdapter adapter1;
    private ShopChangeCartGoodsListAdapter adapter2;
    private Get_cart_list_Object get_cart_list_Object = new Get_cart_list_Object();
    /**
     * Shown and dismissed together with progressDialogisshow. That flag keeps overlapping requests
     * from calling show twice.
     */
    private ProgressDialog progressDialog = new ProgressDialog();
    private RelativeLayout reLayoutShop;
    private RelativeLayout reLayoutCity;
    private TextView tvTitle;
    private TextView tvTitleSearch;
    private ImageView image_hardware;
    private TextView tvTitleCity;
    private TextView tvWater;
    private TextView tvEletricity;
    private TextView tvWood;
    private TextView tvTile;
    private TextView tvOil;
    private TextView tvHardware;
    private TextView tvTitleBack;
    private TextView tvTitleChange;
    private TextView tvTitleChangeCity;
    private TextView tvSFC;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView image_ele;
    private ImageView image_wood;
    private ImageView image_til;
    private ImageView image_water;
    private ImageView image_oil;
    private TextView tvIconShoppingCart;
    private View headerView;
    private TextView btnOk;
    private TextView btnOk_confirm;
    private TextView textnum_confirm;
    /**
     * The cart-count badge in the bottom bar. It is static so other classes can hide or update it.
     * It is hidden when the cart's total_number is empty.
     */
    public static TextView tvTotalNumber;
    private TextView tv24;
    private ListView type_list;
    private ShopTypeAdapter shopTypeAdapter;
    private ShopMorePopList shopMorePopList;
    private List<ShopMorePop> shopMorePopType;
    private ShopMorePop shopMorePop;
    /**
     * The host activity, captured in onCreateView. Every view lookup and every dialog or toast in
     * this class goes through it.
     */
    public static Activity mActivity;
    /**
     * The cart popup currently built. A new instance replaces it each time the popup is opened
     * with a non-empty cart.
     */
    public static PopupWindow popupWindow;
    /**
     * The cart icon area. It anchors the popup, and it is made unclickable while a popup request
     * is pending.
     */
    public static RelativeLayout relativeLayout;
    private LinearLayout layoutWater;
    private LinearLayout layoutEletricity;
    private LinearLayout layoutWood;
    private LinearLayout layoutTile;
    private LinearLayout layoutOil;
    private LinearLayout layoutHardware;
    private View viewWater;
    private View viewEletricity;
    private View viewWood;
    private View viewTile;
    private View viewOil;
    private View viewHardware;
    private View view_shop_shade;
    /**
     * The formatted pay-amount text from the last successful cart refresh. The empty-subcategory
     * branch resets it to a zero amount.
     */
    private String tvPayMoney_num;
    private TextView tvPayMoney;
    /**
     * Created in initView, so it is null until the view is set up. Filter rows send their picks
     * here, and it runs on the thread that created it.
     */
    public static Handler handler;

    /**
     * When 1, the cart popup opens as the screen is set up. init takes it from its object, and
     * optInt yields 0 when the key is missing.
     */
    private int showpop = 0;
    /**
     * The selected top-level tab, 1 to 6 in the order water, electricity, wood, tile, oil,
     * hardware used by onClick and SetSixClick.
     */
    private int cat_id = 1;
    /**
     * The selected subcategory id, sent as cat_id for filters and goods. 0 means initData should
     * select the first subcategory returned.
     */
    private int cat_id_goods_classify = 0;
    /**
     * True when the first filter row is the brand row. It decides whether a row index maps to
     * goods_Brand or to listTypeNum at index minus one.
     */
    public static boolean isBrand = false;
    /**
     * The brand id sent as the brand parameter. It is set to the first brand when filters load,
     * and to 0 when there are no brands.
     */
    private int goods_Brand = 0;
    private int style = 1;
    /**
     * The 1-based page of the goods list. It is raised before a next-page request and lowered
     * again if that request fails, so a failed page is requested again.
     */
    private int page = 1;
    /**
     * Page size sent as num, and also passed to the footer helper when setting its state.
     */
    private int num = 10;
    /**
     * Scroll distance collected in the direction that would flip the header's visibility. It is
     * reset to 0 each time the header is shown or hidden.
     */
    private int disy = 0;
    /**
     * True while the progress dialog is shown by this class. Each show is guarded by it, and each
     * dismiss path that ends a request clears it.
     */
    private boolean progressDialogisshow = false;
    /**
     * True from onActivityCreated until the first onResume. While true, init only stores values,
     * which initView then uses through showpop and cat_id.
     */
    private boolean onResume =true;
    /**
     * One-shot flag set by init. The next SetSixClick then keeps the requested
     * cat_id_goods_classify instead of zeroing it, and clears the flag.
     */
    private boolean isIntentActivity = false;

    /**
     * Formats prices to two decimals. For example, 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    DecimalFormat df = new DecimalFormat("0.00");
    private String getTvPayNum_num;
    /**
     * Whether headerView is currently shown. The scroll listener and showToolbar/hideToolbar calls
     * keep it in step.
     */
    private boolean isShowHead = true;
    private static HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter;

    //滑到底部时加载下一页
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // The footer reads Loading from the moment GetGoodsList(true, ...) starts until its
            // response arrives. Checking it here stops a second next-page request while one is
            // pending. page is raised before the call, and the error callback lowers it again.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);
            if (state != LoadingFooter.State.Loading && data != null) {
                page++;
                GetGoodsList(true, page, false);
            }
        }
    };

    public ShopActivity() {
    }

    @Nullable

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is stored first because initView and every callback reach views through it.
        // The layout is inflated without a parent; the fragment framework then attaches the
        // returned view.
        mActivity = getActivity();
        return inflater.inflate(R.layout.activity_shop, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Registers the host activity with the application's list. initView runs here, after the
        // fragment view exists and is attached, because it finds views through the activity rather
        // than the returned view.
        MyApplication.getInstance().addActivity(mActivity);
        initView();
        // Marks the fragment as not yet resumed. An init call arriving before onResume therefore
        // only stores its values.
        onResume = true;
    }

    public static ShopActivity newInstance(String param1, String param2) {
        ShopActivity fragment = new ShopActivity();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Applies an optional JSON object with style, cat_id_goods_classify and showpop. Before the
     * first onResume it only sets fields, which initView reads. Afterwards it applies them at
     * once. Example: after resume, {"style":3,"cat_id_goods_classify":41} sets cat_id to 3, and
     * SelectCatId(3) highlights tab 3. Because isIntentActivity is set, 41 survives SetSixClick,
     * and initData checks the subcategory row whose id is 41.
     */
    public void init(JSONObject object) {
        // Reset so a popup flag from an earlier call does not carry over when this call has no
        // object or no showpop key.
        showpop= 0;
        if (!onResume){
            tvTitle.setText("" + MyPreferenceManager.getCompanyName(mActivity));
            tvTitleCity.setText(MyPreferenceManager.getCityName(mActivity));
            titleDisplay();
        }
    // A null object after resume means there are no new selections, so the current goods are only
    // redrawn.
    if (object != null){
        style = object.optInt("style");
        cat_id = style;
        // optInt returns 0 for a missing key, and 0 tells initData to select the first
        // subcategory.
        cat_id_goods_classify =  object.optInt("cat_id_goods_classify");;
        showpop = object.optInt("showpop");
        // Protects cat_id_goods_classify from being cleared by the SetSixClick call that follows,
        // directly or from initView.
        isIntentActivity = true;
        if (!onResume){
            if (showpop == 1){
                if (!progressDialogisshow) {
                    progressDialog.show(mActivity);
                    progressDialogisshow = true;
                }
                //显示PopupWindow
                showConfirmOrderPopupWindows(relativeLayout, true);
            }
            // Restarts the request chain for the new tab. Both lists are hidden until data
            // arrives: initData shows the side list on success, and GetGoodsList shows the goods
            // list once it has items.
            SelectCatId(style);
            listSide.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            onResume = false;
        }
    }else {
        if (!onResume){
            // isResume true skips the goods request and only redraws goodsLists. The cart summary
            // is still refreshed first.
            GetGoodsList(false, page, true);
        }
    }

}

@Override
    public void onResume() {
        // From here on, init applies its values directly. The header text is re-read from
        // preferences on each resume so it matches the stored company and city.
        onResume = false;
        tvTitle.setText("" + MyPreferenceManager.getCompanyName(mActivity));
        tvTitleCity.setText(MyPreferenceManager.getCityName(mActivity));
        titleDisplay();
        super.onResume();
    }

    /**
     * A supplier id of 0 shows the city header. The search icon is made INVISIBLE, so it keeps its
     * space. Any other id shows the shop header and makes the search icon GONE.
     */
    private void titleDisplay() {
        if (MyPreferenceManager.getSupplier_id(mActivity) == 0) {
            reLayoutCity.setVisibility(View.VISIBLE);
            reLayoutShop.setVisibility(View.GONE);
            tvTitleSearch.setVisibility(View.INVISIBLE);
        } else {
            reLayoutCity.setVisibility(View.GONE);
            reLayoutShop.setVisibility(View.VISIBLE);
            tvTitleSearch.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // All lookups go through the host activity's view tree, not the fragment's own view, so
        // these ids must be unique in that whole tree.
        image_water = (ImageView) mActivity.findViewById(R.id.image_water);
        image_ele = (ImageView) mActivity.findViewById(R.id.image_ele);
        image_wood = (ImageView) mActivity.findViewById(R.id.image_wood);
        image_til = (ImageView) mActivity.findViewById(R.id.image_til);
        image_oil = (ImageView) mActivity.findViewById(R.id.image_oil);
        image_hardware = (ImageView) mActivity.findViewById(R.id.image_hardware);
        reLayoutShop = (RelativeLayout) mActivity.findViewById(R.id.re_layout_shop_site_title);
        reLayoutCity = (RelativeLayout) mActivity.findViewById(R.id.re_layout_city_site_title);
        tvTitleBack = (TextView) mActivity.findViewById(R.id.text_title_shop_fragment_back);
        tvTitle = (TextView) mActivity.findViewById(R.id.text_title_shop_fragment);
        tvTitleChange = (TextView) mActivity.findViewById(R.id.text_title_shop_fragment_change);
        tvTitleSearch = (TextView) mActivity.findViewById(R.id.text_title_shop_fragment_search);
        tvTitleCity = (TextView) mActivity.findViewById(R.id.text_title_shop_fragment_city);
        tvTitleChangeCity = (TextView) mActivity.findViewById(R.id.text_title_shop_fragment_change_city);
        tvSFC = (TextView) mActivity.findViewById(R.id.text_shop_sfc);
        layoutWater = (LinearLayout) mActivity.findViewById(R.id.layout_fragment_shop_tabs_water);
        layoutEletricity = (LinearLayout) mActivity.findViewById(R.id.layout_fragment_shop_tabs_eletricity);
        layoutWood = (LinearLayout) mActivity.findViewById(R.id.layout_fragment_shop_tabs_wood);
        layoutTile = (LinearLayout) mActivity.findViewById(R.id.layout_fragment_shop_tabs_tile);
        layoutOil = (LinearLayout) mActivity.findViewById(R.id.layout_fragment_shop_tabs_oil);
        layoutHardware = (LinearLayout) mActivity.findViewById(R.id.layout_fragment_shop_tabs_hardware);
        tvWater = (TextView) mActivity.findViewById(R.id.text_fragment_shop_tabs_water);
        tvEletricity = (TextView) mActivity.findViewById(R.id.text_fragment_shop_tabs_eletricity);
        tvWood = (TextView) mActivity.findViewById(R.id.text_fragment_shop_tabs_wood);
        tvTile = (TextView) mActivity.findViewById(R.id.text_fragment_shop_tabs_tile);
        tvOil = (TextView) mActivity.findViewById(R.id.text_fragment_shop_tabs_oil);
        tvHardware = (TextView) mActivity.findViewById(R.id.text_fragment_shop_tabs_hardware);
        viewWater = mActivity.findViewById(R.id.view_fragment_shop_tabs_water);
        viewEletricity = mActivity.findViewById(R.id.view_fragment_shop_tabs_eletricity);
        viewWood = mActivity.findViewById(R.id.view_fragment_shop_tabs_wood);
        viewTile = mActivity.findViewById(R.id.view_fragment_shop_tabs_tile);
        viewOil = mActivity.findViewById(R.id.view_fragment_shop_tabs_oil);
        viewHardware = mActivity.findViewById(R.id.view_fragment_shop_tabs_hardware);
        listSide = (ListView) mActivity.findViewById(R.id.list_fragment_shop_side);
        recyclerView = (RecyclerView) mActivity.findViewById(R.id.list_fragment_shop_content);
        view_shop_shade = mActivity.findViewById(R.id.view_shop_shade);
        // The shade view shows only below Lollipop, while tv24 further down shows only from
        // Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view_shop_shade.setVisibility(View.VISIBLE);
        } else {
            view_shop_shade.setVisibility(View.GONE);
        }
        // The header is inflated on its own and added to the recycler as its first item. Its
        // type_list draws shopMorePopLists through shopTypeAdapter.
        headerView = mActivity.getLayoutInflater().inflate(R.layout.listview_header, null);
        type_list = (ListView) headerView.findViewById(R.id.type_list);
        type_list.setDividerHeight(0);
        shopTypeAdapter = new ShopTypeAdapter(shopMorePopLists, mActivity);
        type_list.setAdapter(shopTypeAdapter);
        relativeLayout = (RelativeLayout) mActivity.findViewById(R.id.RelativeLayout_shop_icon_shopping);
        tvIconShoppingCart = (TextView) mActivity.findViewById(R.id.text_fragment_shop_icon_shopping_cart);
        tvPayMoney = (TextView) mActivity.findViewById(R.id.text_fragment_shop_pay_money);
        tvTotalNumber = (TextView) mActivity.findViewById(R.id.text_fragment_shop_total_numbers);
        btnOk = (TextView) mActivity.findViewById(R.id.btn_fragment_shop_ok);
        tv24 = (TextView) mActivity.findViewById(R.id.text_shop_fragment_24);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tv24.setVisibility(View.VISIBLE);
        } else {
            tv24.setVisibility(View.GONE);
        }
        layoutHardware.setOnClickListener(this);
        layoutOil.setOnClickListener(this);
        layoutTile.setOnClickListener(this);
        layoutWood.setOnClickListener(this);
        layoutEletricity.setOnClickListener(this);
        layoutWater.setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        tvTitleCity.setOnClickListener(this);
        tvTitleChangeCity.setOnClickListener(this);
        tvTitleChange.setOnClickListener(this);
        tvTitleBack.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        tvTitle.setText("" + MyPreferenceManager.getCompanyName(mActivity));
        tvTitleCity.setText(MyPreferenceManager.getCityName(mActivity));
        tvTitleBack.setText(R.string.menu);
        btnOk.setText("确认料单");
        titleDisplay();


        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));

        recyclerView = (RecyclerView) mActivity.findViewById(R.id.list_fragment_shop_content);
        // btnOk_confirm and textnum_confirm are still null here; they are only assigned when the
        // cart popup is built. The adapter receives the shared goodsLists and the bottom-bar
        // views.
        adapter1 = new ShopListAdapter(goodsLists,mActivity,null,btnOk_confirm,textnum_confirm,tvPayMoney,tvTotalNumber,btnOk);
        // The wrapper puts headerView at position 0. Because of that, a first visible position of
        // 0 in the scroll listener means the filter header is on screen.
        headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter1);
        headerAndFooterRecyclerViewAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
        // The endless-scroll listener is added first; the listener set next handles
        // pull-to-refresh enabling and header hiding.
        recyclerView.addOnScrollListener(mOnScrollListener);
        swipeRefreshLayout = (SwipeRefreshLayout) mActivity.findViewById(R.id.swipe_refresh_widget);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // This position is read from a new LinearLayoutManager rather than the recycler's own
            // layout manager, and onScrolled reads it the same way.
            int lastVisibleItem = new LinearLayoutManager(mActivity).findLastVisibleItemPosition();

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int topRowVerticalPosition;
                // The refresh gesture is allowed only when the first child's top is at or below
                // the list top. For example, a top of -30 means the first row is partly scrolled
                // off, so refresh is disabled. An empty list counts as 0, which allows refresh.
                if (recyclerView == null || recyclerView.getChildCount() == 0){
                    topRowVerticalPosition = 0;
                }
                else{
                    topRowVerticalPosition = recyclerView.getChildAt(0).getTop();
                }
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
                // When scrolling stops and lastVisibleItem + 1 equals the wrapped adapter's item
                // count, page one is reloaded. The spinner is switched off right after the request
                // is queued, not when it returns.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == headerAndFooterRecyclerViewAdapter.getItemCount()) {
                    swipeRefreshLayout.setRefreshing(true);
                    page = 1;
                    GetGoodsList(false, page, false);
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Starting a drag removes focus from whatever view in the activity holds it.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    View view = mActivity.getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = new LinearLayoutManager(mActivity).findLastVisibleItemPosition();
                // Position 0 is the header itself, so when it is visible the header is always
                // shown, whatever disy holds.
                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstVisibleItem == 0) {
                    if (!isShowHead) {
                        isShowHead = true;
                        ShowHideAnimatorUtils.showToolbar(headerView);
                    }
                } else {
                    // The header flips only after more than 50 pixels are collected. With dy of 20
                    // per call while shown, disy reaches 20, 40, then 60. On the next call the 60
                    // > 50 check hides the header and resets disy to 0. Because the check runs
                    // before dy is added, the flip lands one call after the threshold is passed.
                    if (disy>50 && isShowHead) {
                        isShowHead = false;
                        ShowHideAnimatorUtils.hideToolbar(headerView);
                        disy = 0;
                    }
                    if (disy<-50 && !isShowHead) {
                        isShowHead = true;
                        ShowHideAnimatorUtils.showToolbar(headerView);
                        disy = 0;
                    }
                }
                // Only scrolling that would flip the header is counted: downward while shown,
                // upward while hidden. Reversing direction does not subtract, so disy keeps
                // growing until the next flip resets it.
                if ((isShowHead&&dy>0) || (!isShowHead&&dy<0)){
                    disy += dy;
                }
            }
        });
        // Pull-to-refresh reloads page one and replaces the list. As with the idle-scroll case,
        // the spinner is cleared immediately after the asynchronous request is queued.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                page = 1;
                GetGoodsList(false, page, false);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.base_color);
        // Converts 24 dp to pixels for the spinner's start offset, for example 72 px at density 3.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setProgressBackgroundColor(R.color.white);
        // The spinner's end position is 100 px, and the true argument lets it scale.
        swipeRefreshLayout.setProgressViewEndTarget(true, 100);
        tvTitleSearch.setVisibility(View.INVISIBLE);
        //更改字体
        Typeface iconfont = Typeface.createFromAsset(mActivity.getAssets(), "iconfont.ttf");
        // These text views draw icon glyphs from the iconfont asset, so their text shows as icons
        // only with this typeface set.
        tvTitleBack.setTypeface(iconfont);
        tvTitleChange.setTypeface(iconfont);
        tvTitleSearch.setTypeface(iconfont);
        tvSFC.setTypeface(iconfont);
        tvTitleChangeCity.setTypeface(iconfont);
        tvIconShoppingCart.setTypeface(iconfont);

        //初始化初始页面
        if (showpop == 1){
            // showpop can already be 1 here when init ran before the view existed; the popup is
            // opened now, once the views it needs are found.
            if (!progressDialogisshow) {
                progressDialog.show(mActivity);
                progressDialogisshow = true;
            }
            //显示PopupWindow
            showConfirmOrderPopupWindows(relativeLayout, true);
        }
        // Starts the chain SelectCatId → SetSixClick → initData → GetGoodsData → GetGoodsList for
        // the stored tab. cat_id defaults to 1 unless init set it.
        SelectCatId(cat_id);


//设置handler值
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Both cases first record the pick, then mark it in its row, then reload page one
                // with the progress dialog up. Rows and listTypeNum must line up as GetGoodsData
                // builds them, or the index lookups go out of range.
                switch (msg.what) {
                    case RECYCLEVIEW_HEAD_POPWINDOW_CLICK:
                        // With a brand row, row 0 sets goods_Brand and row n sets listTypeNum[n -
                        // 1]. Example: isBrand true, arg1 = 2, arg2 = 57 stores "57" at index 1.
                        // Without a brand row, arg1 is the index directly.
                        if (isBrand) {
                            if (msg.arg1 == 0) {
                                goods_Brand = msg.arg2;
                            } else {
                                listTypeNum.set(msg.arg1 - 1, String.valueOf(msg.arg2));
                            }
                        } else {
                            listTypeNum.set(msg.arg1, String.valueOf(msg.arg2));
                        }
                        // Marks the option whose id equals arg2 and unmarks the others. In an
                        // attribute row, option id 0 is the All entry.
                        for (int i = 0; i < shopMorePopLists.get(msg.arg1).getList().size(); i++) {
                            if (shopMorePopLists.get(msg.arg1).getList().get(i).getId() == msg.arg2) {
                                shopMorePopLists.get(msg.arg1).getList().get(i).setIsclick(true);
                                // For the reordering message, the picked option is kept in
                                // shopMorePop and taken out of the row, and every remaining option
                                // is unmarked.
                                if (msg.obj.equals("isSort")) {
                                    shopMorePop = new ShopMorePop();
                                    shopMorePop = shopMorePopLists.get(msg.arg1).getList().get(i);
                                    shopMorePopLists.get(msg.arg1).getList().remove(shopMorePop);
                                    for (int j = 0; j < shopMorePopLists.get(msg.arg1).getList().size(); j++) {
                                        shopMorePopLists.get(msg.arg1).getList().get(j).setIsclick(false);
                                    }
                                }
                            } else {
                                shopMorePopLists.get(msg.arg1).getList().get(i).setIsclick(false);
                            }
                        }
                        // The kept option is marked and put back. In the brand row it goes to
                        // index 0. In attribute rows it goes to index 1, so the All entry stays
                        // first.
                        if (msg.obj.equals("isSort")) {
                            shopMorePop.setIsclick(true);
                            if (isBrand){
                                if (msg.arg1 == 0){
                                    shopMorePopLists.get(msg.arg1).getList().add(0, shopMorePop);
                                }else{
                                    shopMorePopLists.get(msg.arg1).getList().add(1, shopMorePop);
                                }
                            }else  {
                                shopMorePopLists.get(msg.arg1).getList().add(1, shopMorePop);
                            }

                        }
                        shopTypeAdapter.notifyDataSetChanged();
                        if (!progressDialogisshow) {
                            progressDialog.show(mActivity);
                            progressDialogisshow = true;
                        }
                        // Any filter change restarts at page one, so the goods list is replaced
                        // rather than appended.
                        page = 1;
                        GetGoodsList(false, page, false);
                        break;
                    // The same recording and marking as above, with row order left unchanged.
                    case RECYCLEVIEW_HEAD_CLICK:
                        if (isBrand) {
                            if (msg.arg1 == 0) {
                                goods_Brand = msg.arg2;
                            } else {
                                listTypeNum.set(msg.arg1 - 1, String.valueOf(msg.arg2));
                            }
                        } else {
                            listTypeNum.set(msg.arg1, String.valueOf(msg.arg2));
                        }
                        for (int i = 0; i < shopMorePopLists.get(msg.arg1).getList().size(); i++) {

                            if (shopMorePopLists.get(msg.arg1).getList().get(i).getId() == msg.arg2) {
                                shopMorePopLists.get(msg.arg1).getList().get(i).setIsclick(true);
                            } else {
                                shopMorePopLists.get(msg.arg1).getList().get(i).setIsclick(false);
                            }
                        }
                        shopTypeAdapter.notifyDataSetChanged();
                        if (!progressDialogisshow) {
                            progressDialog.show(mActivity);
                            progressDialogisshow = true;
                        }
                        page = 1;
                        GetGoodsList(false, page, false);
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

    /**
     * Shows the progress dialog before the request chain so the user sees loading for the whole
     * chain. The tab id is then stored and the chain started.
     */
    private void SelectCatId(int cat_id_num) {
        if (!progressDialogisshow) {
            progressDialog.show(mActivity);
            progressDialogisshow = true;
        }
        cat_id = cat_id_num;
        SetSixClick(cat_id);
    }

    @Override
    public void onClick(View v) {
        // The six tabs map to top-level ids 1 through 6; SetSixClick uses the same numbering for
        // highlighting.
        switch (v.getId()) {
            case R.id.layout_fragment_shop_tabs_water:
                SelectCatId(1);
                break;
            case R.id.layout_fragment_shop_tabs_eletricity:
                SelectCatId(2);
                break;
            case R.id.layout_fragment_shop_tabs_wood:
                SelectCatId(3);
                break;
            case R.id.layout_fragment_shop_tabs_tile:
                SelectCatId(4);
                break;
            case R.id.layout_fragment_shop_tabs_oil:
                SelectCatId(5);
                break;
            case R.id.layout_fragment_shop_tabs_hardware:
                SelectCatId(6);
                break;
            case R.id.RelativeLayout_shop_icon_shopping:
            case R.id.btn_fragment_shop_ok:
                // Both cart triggers are disabled until the request ends. The popup's dismiss
                // listener, the empty-cart case, the error callback and the error codes all turn
                // them back on, which stops repeated taps from stacking popups.
                btnOk.setClickable(false);
                relativeLayout.setClickable(false);
                if (!progressDialogisshow) {
                    progressDialog.show(mActivity);
                    progressDialogisshow = true;
                }
                //显示PopupWindow
                showConfirmOrderPopupWindows(relativeLayout, true);
                break;
            case R.id.text_title_shop_fragment_back:
                // The menu button opens the drawer through MainActivity_clear's static method.
                MainActivity_clear.showDrawer();
                break;
            case R.id.text_title_shop_fragment:
            case R.id.text_title_shop_fragment_change:
            case R.id.text_title_shop_fragment_city:
            case R.id.text_title_shop_fragment_change_city:
                // The company title, city title and their change icons all open ShopSiteActivity.
                Intent itShopSite = new Intent(mActivity, ShopSiteActivity.class);
                startActivity(itShopSite);
                break;
        }
    }

    /**
     * Loads the subcategories of cat_id, fills the side list, selects one, and then calls
     * GetGoodsData for it. Any failure ends the chain with the dialog dismissed.
     */
    private void initData() {
        final List<ShopSide> newData = new ArrayList<>();
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://api.mall.example/Service/Goods/secondCategorys"));
        // Top-level id, the application's region id and the stored supplier id identify which
        // subcategories to list.
        params.addQueryStringParameter("cat_id", String.valueOf(cat_id));
        params.addQueryStringParameter("region_id", MyApplication.regionId);
        params.addQueryStringParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(mActivity)));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable s, boolean b) {
                ToastUtil.showError(mActivity);
                progressDialog.dismiss();
                progressDialogisshow = false;
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String s) {
                // The response is a wrapper whose data map carries the real result code, so the
                // code is read from a JSONObject built from that map.
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    JSONObject resultData = new JSONObject((Map) result.getData());
                    int code = resultData.optInt("code");
                    switch (code) {
                        // Code 705 means subcategories were returned. The raw text is then parsed
                        // again to reach data.data.
                        case 705:
                            try {
                                JSONObject jsonObject1 = new JSONObject(s);
                                JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                                // optString gives the text "null" when data.data holds JSON null.
                                // In that case the screen is emptied: no subcategories, no filter
                                // rows, no goods, the badge hidden and the pay text reset to zero.
                                // The method then returns without loading filters.
                                if (jsonObject2.optString("data").equals("null")) {
                                    progressDialog.dismiss();
                                    ToastUtil.showShort(mActivity, "暂无数据，敬请期待");
                                    data.clear();
                                    type_list.setVisibility(View.GONE);
                                    //清空料单信息数字和实付款
                                    ShopActivity.tvTotalNumber.setVisibility(View.GONE);
                                    tvPayMoney_num = "实付款： ￥ 0.00 ";
                                    ShopLeftSecondAdapter adapter = new ShopLeftSecondAdapter(data,
                                            mActivity);
                                    listSide.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    //清空商品信息
                                    goodsLists.clear();
                                    adapter1.notifyDataSetChanged();
                                    headerAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                                    return;
                                }else{
                                    listSide.setVisibility(View.VISIBLE);
                                    type_list.setVisibility(View.VISIBLE);
                                }
                                // Each array item becomes a ShopSide with its cat_id, name and
                                // checked flag. The list is filled fully before data is replaced,
                                // so the side list never shows half the results.
                                JSONArray jsonArray = jsonObject2.getJSONArray("data");
                                int len = jsonArray.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ShopSide fv = new ShopSide(jsonObject.optInt("cat_id"), jsonObject.optString("cat_name"),jsonObject.optBoolean("checked"));
                                    newData.add(fv);
                                }
                                data.clear();
                                data.addAll(newData);
                                final ShopLeftSecondAdapter adapter = new ShopLeftSecondAdapter(data,
                                        mActivity);
                                listSide.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                //初始化初始页面
                                if (cat_id_goods_classify == 0) {
                                    // With no subcategory requested, the first row becomes the
                                    // selection and its id is what GetGoodsData will send.
                                    cat_id_goods_classify = data.get(0).getCat_id();
                                    data.get(0).setChecked(true);
                                }else {
                                    // With a requested id, the matching row is checked and
                                    // scrolled to. If no row matches, nothing is checked, and that
                                    // id is still sent.
                                    for (int i = 0; i < data.size(); i++) {
                                        if (data.get(i).getCat_id().equals(cat_id_goods_classify)) {
                                            data.get(i).setChecked(true);
                                            listSide.setSelection(i);
                                        }
                                    }
                                }
                                // Tapping a subcategory moves the single checked mark, stores its
                                // id and reloads that subcategory's filters, which in turn reloads
                                // goods from page one.
                                listSide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (!progressDialogisshow) {
                                            progressDialog.show(mActivity);
                                            progressDialogisshow = true;
                                        }

                                        for (int i = 0; i < data.size(); i++) {
                                            data.get(i).setChecked(false);
                                        }
                                        data.get(position).setChecked(true);
                                        adapter.notifyDataSetChanged();
                                        cat_id_goods_classify = data.get(position).getCat_id();
                                        GetGoodsData();
                                    }
                                });
                                // Continues the chain for the initial selection.
                                GetGoodsData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Every code other than 705 and 719 just ends the loading state.
                        default:
                            progressDialog.dismiss();
                            progressDialogisshow = false;
                            break;
                        // Code 719 means subcategories could not be loaded; a short toast reports
                        // it.
                        case 719:
                            ToastUtil.showShort(mActivity, "获取二级分类失败");
                            progressDialog.dismiss();
                            progressDialogisshow = false;
                            break;
                    }
                }

            }
        });
    }

    /**
     * Loads brands and attribute groups for cat_id_goods_classify, rebuilds the filter rows and
     * listTypeNum, and then loads page one of goods.
     */
    private void GetGoodsData() {
        RequestParams params1 = new RequestParams(ApiUtils.getApiUtils("https://api.mall.example/Service/Goods/grandAttr"));
        params1.addQueryStringParameter("cat_id", String.valueOf(cat_id_goods_classify));
        params1.addQueryStringParameter("region_id", MyApplication.regionId);
        params1.addQueryStringParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(mActivity)));
        x.http().post(params1, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onError(Throwable s, boolean b) {
                ToastUtil.showError(mActivity);
                progressDialog.dismiss();
                progressDialogisshow = false;
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String s) {

                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    JSONObject data = new JSONObject((Map) result.getData());
                    int code = data.optInt("code");
                    switch (code) {
                        case 706:
                            //设置品牌和筛选参数下拉列表
                            shopGoodsType = null;
                            // The response is read twice: the typed model gives the values, and
                            // the raw JSON is checked for brands and all_attr_list being JSON
                            // null.
                            shopGoodsType = new Gson().fromJson(s, ShopGoodsType.class);
                            String brands = null;
                            String all_attr_list = null;
                            try {
                                JSONObject jsonObject1 = new JSONObject(s);
                                JSONObject jsonObject2 = jsonObject1.optJSONObject("data");
                                JSONObject jsonObject3 = jsonObject2.optJSONObject("data");
                                brands = jsonObject3.optString("brands");
                                all_attr_list = jsonObject3.optString("all_attr_list");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // After the rebuild, shopMorePopLists has one row per attribute group,
                            // plus one brand row when isBrand is true. listTypeNum has one entry
                            // per attribute group, which is the mapping the handler relies on.
                            shopMorePopLists.clear();
                            if (!brands.equals("null")) {
                                shopMorePopList = new ShopMorePopList();
                                shopMorePopType = new ArrayList<>();
                                for (int i = 0; i < shopGoodsType.getData().getData().getBrands().size(); i++) {
                                    ShopMorePop shopMorePop = new ShopMorePop();
                                    shopMorePop.setId(Integer.valueOf(shopGoodsType.getData().getData().getBrands().get(i).getBrand_id()));
                                    shopMorePop.setName(shopGoodsType.getData().getData().getBrands().get(i).getBrand_name().toString().trim());
                                    // The first brand starts marked, and goods_Brand takes its id.
                                    // Goods are therefore filtered by that brand until the user
                                    // picks another.
                                    if (i == 0) {
                                        shopMorePop.setIsclick(true);
                                    } else {
                                        shopMorePop.setIsclick(false);
                                    }
                                    shopMorePopType.add(shopMorePop);
                                }
                                isBrand = true;
                                shopMorePopList.setName("品牌");
                                goods_Brand = shopMorePopType.get(0).getId();
                                shopMorePopList.setList(shopMorePopType);
                                shopMorePopLists.add(shopMorePopList);
                                shopTypeAdapter.notifyDataSetChanged();
                            } else {
                                // With no brands there is no brand row, so row indexes map
                                // straight onto listTypeNum and the brand parameter becomes 0.
                                isBrand = false;
                                goods_Brand = 0;
                            }

                            if (!all_attr_list.equals("null")) {
                                // Each attribute row begins with an All option whose id is 0,
                                // marked, followed by the group's values unmarked. listTypeNum
                                // gets "0" for that group. Example: two groups give listTypeNum
                                // ["0","0"] and filter_attr "0.0".
                                listTypeNum.clear();
                                for (int i = 0; i < shopGoodsType.getData().getData().getAll_attr_list().size(); i++) {
                                    shopMorePopList = new ShopMorePopList();
                                    shopMorePopType = new ArrayList<>();
                                    ShopMorePop shopMorePop = new ShopMorePop();
                                    shopMorePop.setId(0);
                                    shopMorePop.setName("全部");
                                    shopMorePop.setIsclick(true);
                                    shopMorePopType.add(shopMorePop);
                                    for (int j = 0; j < shopGoodsType.getData().getData().getAll_attr_list().get(i).getAttr_list().size(); j++) {
                                        ShopMorePop shopMorePop1 = new ShopMorePop();
                                        shopMorePop1.setId(Integer.valueOf(shopGoodsType.getData().getData().getAll_attr_list().get(i).getAttr_list().get(j).getGoods_attr_id()));
                                        shopMorePop1.setName("" + shopGoodsType.getData().getData().getAll_attr_list().get(i).getAttr_list().get(j).getAttr_value());
                                        shopMorePop1.setIsclick(false);
                                        shopMorePopType.add(shopMorePop1);
                                    }
                                    shopMorePopList.setName("" + shopGoodsType.getData().getData().getAll_attr_list().get(i).getFilter_attr_name());
                                    shopMorePopList.setList(shopMorePopType);
                                    shopMorePopLists.add(shopMorePopList);
                                    listTypeNum.add(i, "0");
                                }
                            } else {
                                listTypeNum.clear();
                            }
                            SetListviewHight.setListViewHeight(type_list);
                            shopTypeAdapter.notifyDataSetChanged();
                            // The header is shown again because the filter rows have just changed,
                            // even if scrolling had hidden it.
                            ShowHideAnimatorUtils.showToolbar(headerView);
                            page = 1;
                            GetGoodsList(false, page, false);
                            break;
                        // Code 24 shows a missing-parameter toast and then falls through to the
                        // default branch, which dismisses the dialog.
                        case 24:
                            ToastUtil.showShort(mActivity, "参数缺少");
                        default:
                            progressDialog.dismiss();
                            progressDialogisshow = false;
                            break;
                    }
                }
            }
        });
    }


    /**
     * isAdd appends the next page instead of replacing the list. isResume skips the network and
     * only redraws. The page argument is what is sent, while the error path adjusts the page
     * field.
     */
    private void GetGoodsList(final boolean isAdd, int page, boolean isResume) {
        // Refreshes the bottom-bar pay amount and badge without opening the popup.
        showConfirmOrderPopupWindows(null, false);
        //保持品牌和筛选参数的显示状态
        shopTypeAdapter.notifyDataSetChanged();
        // Shows the loading footer for appends. The endless-scroll listener checks this state to
        // avoid requesting the same page twice.
        if (isAdd) {
            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, num, LoadingFooter.State.Loading, null);
        }
        if (isResume == false) {
            shopTypeAdapter.notifyDataSetChanged();
            RequestParams params2 = new RequestParams(ApiUtils.getApiUtils("https://api.mall.example/Service/Goods/categoryGoods"));
            params2.addQueryStringParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(mActivity)));
            params2.addQueryStringParameter("cat_id", String.valueOf(cat_id_goods_classify));
            params2.addQueryStringParameter("page", String.valueOf(page));
            params2.addQueryStringParameter("num", String.valueOf(num));
            params2.addQueryStringParameter("region_id", MyApplication.regionId);
            params2.addQueryStringParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(mActivity)));
            params2.addQueryStringParameter("brand", String.valueOf(goods_Brand));
            // Joins listTypeNum with dots. ["0","57","12"] gives "0.57.12", and an empty list
            // gives an empty string.
            String filter_attr = new String();
            for (int i = 0; i < listTypeNum.size(); i++) {
                if (i == 0) {
                    filter_attr = filter_attr + listTypeNum.get(i);
                } else {
                    filter_attr = filter_attr + "." + listTypeNum.get(i);
                }
            }
            params2.addQueryStringParameter("filter_attr", filter_attr);
            x.http().get(params2, new Callback.CommonCallback<String>() {


                // Cancelled, failed and finished requests all re-enable the tabs and clear the
                // dialog. Calling this more than once only repeats the same state changes.
                @Override
                public void onCancelled(Callback.CancelledException e) {
                    SettingSixClickable();
                }

                @Override
                public void onError(Throwable s, boolean b) {
                    progressDialog.dismiss();
                    progressDialogisshow = false;
                    ToastUtil.showError(mActivity);
                    // The footer shows a network error. For an append, the page counter goes back,
                    // so the next scroll to the bottom asks for the same page again.
                    RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.NetWorkError);
                    if (isAdd) {
                        //这一页没有加载到，下次滑到底部时重新加载这一页
                        ShopActivity.this.page--;
                    }
                    SettingSixClickable();
                }

                @Override
                public void onFinished() {
                    SettingSixClickable();
                }

                @Override
                public void onSuccess(String s) {
                    shopTypeAdapter.notifyDataSetChanged();
                    HttpResult result = new Gson().fromJson(s, HttpResult.class);
                    if (result.isSuccess()) {
                        JSONObject data = new JSONObject((Map) result.getData());
                        int code = data.optInt("code");
                        switch (code) {
                            // Code 707 carries a goods page.
                            case 707:  // 成功
                                // A page-one load clears the shared list before adding. An append
                                // keeps the earlier pages.
                                if (!isAdd) {
                                    goodsLists.clear();
                                }
                                Goods good = new Gson().fromJson(s, Goods.class);
                                goodsList = good.getData().getData();
                                // An empty page sets the footer to TheEnd. Any items set it back
                                // to Normal so later scrolling can load more.
                                if (goodsList.size() == 0) {
                                    RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, num, LoadingFooter.State.TheEnd, null);
                                } else {
                                    RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                                }
                                for (int i = 0; i < goodsList.size(); i++) {
                                    goodsLists.add(goodsList.get(i));
                                }

                                // The empty-data toast depends on the whole accumulated list, not
                                // on the latest page.
                                int lens = goodsLists.size();
                                if (lens == 0) {
                                    ToastUtil.showShort(mActivity, "暂无数据，敬请期待");
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                }

                                // A replace hands the list to the adapter again and reattaches the
                                // wrapper, which brings the list back to its top. An append only
                                // notifies the wrapper.
                                if (!isAdd) {
                                    adapter1.addItems(goodsLists);
                                    headerAndFooterRecyclerViewAdapter.setAdapter(adapter1);
                                    recyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
                                } else {
                                    headerAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                                }
                                SettingSixClickable();
                                shopTypeAdapter.notifyDataSetChanged();
                                break;
                            // Code 711 means no goods; 712 means the category parameter was
                            // missing. Both end loading with a toast.
                            case 711:
                                progressDialog.dismiss();
                                progressDialogisshow = false;
                                ToastUtil.showShort(mActivity, "暂无数据，敬请期待");
                                SettingSixClickable();
                                break;
                            case 712:
                                progressDialog.dismiss();
                                progressDialogisshow = false;
                                ToastUtil.showShort(mActivity, "缺少商品种类参数");
                                SettingSixClickable();
                                break;
                            default:
                                progressDialog.dismiss();
                                progressDialogisshow = false;
                                SettingSixClickable();
                                break;
                        }
                    }
                }
            });
            //加载下一页时底部保持Loading，直到这一页返回，以免重复请求
            if (!isAdd) {
                RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
            }
        } else {
            // Redraws what goodsLists already holds, with no network request.
            shopTypeAdapter.notifyDataSetChanged();
            int lens = goodsLists.size();
            if (lens == 0) {
                ToastUtil.showShort(mActivity, "暂无数据，敬请期待");
            }
            adapter1.notifyDataSetChanged();  //刷新列表
        }

    }

    //设置six按钮的可点击性
    private void SettingSixClickable() {
        // Re-enables the six tabs and closes the progress dialog. Every end of a goods request
        // calls it.
        progressDialog.dismiss();
        layoutWater.setClickable(true);
        layoutWood.setClickable(true);
        layoutEletricity.setClickable(true);
        layoutHardware.setClickable(true);
        layoutOil.setClickable(true);
        layoutTile.setClickable(true);
        progressDialogisshow = false;
    }

    //设置six顶部栏
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void SetSixClick(int cat_id) {
        // All tabs are reset to their unselected look first, so only the tab chosen below is
        // highlighted.
        setSixUnClick();
        // A tab change normally clears the subcategory so initData picks the first one. A pending
        // id from init is kept once, and then the flag is consumed.
        if (!isIntentActivity) {
            cat_id_goods_classify = 0;
        }else {
            isIntentActivity = false;
        }
        // The chosen tab gets its checked icon, black text and a base-color underline. An id
        // outside 1 to 6 highlights nothing but still loads data.
        switch (cat_id) {
            case 1:
                image_water.setImageDrawable(getResources().getDrawable(R.drawable.water_check));
                tvWater.setTextColor(getResources().getColor(R.color.black));
                viewWater.setBackgroundColor(getResources().getColor(R.color.base_color));
                break;
            case 2:
                image_ele.setImageDrawable(getResources().getDrawable(R.drawable.ele_check));
                tvEletricity.setTextColor(getResources().getColor(R.color.black));
                viewEletricity.setBackgroundColor(getResources().getColor(R.color.base_color));
                break;
            case 3:
                image_wood.setImageDrawable(getResources().getDrawable(R.drawable.wood_check));
                tvWood.setTextColor(getResources().getColor(R.color.black));
                viewWood.setBackgroundColor(getResources().getColor(R.color.base_color));
                break;
            case 4:
                image_til.setImageDrawable(getResources().getDrawable(R.drawable.til_check));
                tvTile.setTextColor(getResources().getColor(R.color.black));
                viewTile.setBackgroundColor(getResources().getColor(R.color.base_color));
                break;
            case 5:
                image_oil.setImageDrawable(getResources().getDrawable(R.drawable.oil_check));
                tvOil.setTextColor(getResources().getColor(R.color.black));
                viewOil.setBackgroundColor(getResources().getColor(R.color.base_color));
                break;
            case 6:
                image_hardware.setImageDrawable(getResources().getDrawable(R.drawable.hardware_check));
                tvHardware.setTextColor(getResources().getColor(R.color.black));
                viewHardware.setBackgroundColor(getResources().getColor(R.color.base_color));
                break;
        }

        // Continues the chain with the subcategories of the new tab.
        initData();
    }

    //设置six顶部栏为未选择
    private void setSixUnClick() {
        // Text colors are reset on every Android version.
        tvWater.setTextColor(getResources().getColor(R.color.text_tab_gray));
        tvEletricity.setTextColor(getResources().getColor(R.color.text_tab_gray));
        tvWood.setTextColor(getResources().getColor(R.color.text_tab_gray));
        tvTile.setTextColor(getResources().getColor(R.color.text_tab_gray));
        tvOil.setTextColor(getResources().getColor(R.color.text_tab_gray));
        tvHardware.setTextColor(getResources().getColor(R.color.text_tab_gray));
        // setBackground needs API 16. Below that, the underline and icon reset in these blocks are
        // skipped, so only the text colors change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewWater.setBackground(null);
            image_water.setImageDrawable(getResources().getDrawable(R.drawable.water_uncheck));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewEletricity.setBackground(null);
            image_ele.setImageDrawable(getResources().getDrawable(R.drawable.ele_uncheck));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewWood.setBackground(null);
            image_wood.setImageDrawable(getResources().getDrawable(R.drawable.wood_uncheck));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewTile.setBackground(null);
            image_til.setImageDrawable(getResources().getDrawable(R.drawable.til_uncheck));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewOil.setBackground(null);
            image_oil.setImageDrawable(getResources().getDrawable(R.drawable.oil_uncheck));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewHardware.setBackground(null);
            image_hardware.setImageDrawable(getResources().getDrawable(R.drawable.hardware_uncheck));
        }
    }


    /**
     * 配置显示PopupWindows窗口
     */
    private void showConfirmOrderPopupWindows(final View view, final boolean isShowCar) {

        //购物车列表
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://api.mall.example/Service/GoodsCart/getCartList"));
        // Posts user, supplier and region to the cart-list service through a URL that includes the
        // user token. With isShowCar false, only the bottom bar is updated; with true, the cart is
        // grouped and shown in a popup anchored to view.
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(mActivity)));
        params.addBodyParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(mActivity)));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable s, boolean b) {
                // On failure both cart triggers are re-enabled. The dialog is only closed for
                // popup requests, so a silent summary refresh leaves the goods request's dialog
                // alone.
                ToastUtil.showError(mActivity);
                if (isShowCar) {
                    progressDialog.dismiss();
                    progressDialogisshow = false;
                }
                btnOk.setClickable(true);
                relativeLayout.setClickable(true);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String s) {

                // The result code sits inside the wrapper's data map, as in the other requests.
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    final JSONObject data = new JSONObject((Map) result.getData());
                    int code = data.optInt("code");
                    // For popup requests the dialog closes before the code is examined, so every
                    // branch below starts with it already closed.
                    if (isShowCar) {
                        progressDialog.dismiss();
                        progressDialogisshow = false;
                    }
                    switch (code) {
                        // Code 100997 carries the cart. The pay text and count are computed for
                        // both modes.
                        case 100997:
                            get_cart_list_Object = new Gson().fromJson(s, Get_cart_list_Object.class);
                            // goods_price is parsed as a double and formatted. "12.5" becomes an
                            // amount shown as 12.50 after the pay label.
                            tvPayMoney_num = "实付款：￥" + df.format(Double.valueOf(get_cart_list_Object.getData().getData().getTotal().getGoods_price()));
                            getTvPayNum_num = ""+get_cart_list_Object.getData().getData().getTotal().getTotal_number().toString().trim();

                            // Popup mode clears the cart groups before rebuilding them, even if
                            // the cart turns out empty.
                            if (isShowCar) {
                                goodsListModelList.clear();


                                // The total object is read from the raw JSON for the count and
                                // price shown inside the popup.
                                JSONObject jsonObject3 = null;
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                    JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                                    jsonObject3 = jsonObject2.getJSONObject("total");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Every goods_list item is parsed into a GoodsArray, and the items
                                // are grouped by their top_cat_id.
                                Set<Integer> set = new HashSet<>();
                                List<GoodsArray> goodsArrays = new ArrayList<>();
                                try {
                                    JSONObject jsonobject = new JSONObject(s);
                                    JSONObject jsonobject1 = jsonobject.getJSONObject("data");
                                    JSONObject jsonobject2 = jsonobject1.getJSONObject("data");
                                    JSONArray jsonArray = jsonobject2.getJSONArray("goods_list");
                                    int len = jsonArray.length();
                                    goodsArrays.clear();
                                    for (int i = 0; i < len; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        GoodsArray goodsArray = new com.google.gson.Gson().fromJson(jsonObject.toString(), GoodsArray.class);
                                        goodsArrays.add(goodsArray);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                //获取总共有多少New ArrayLists
                                for (int i = 0; i < goodsArrays.size(); i++) {
                                    // The set collects each distinct top-level id once. The
                                    // grouping loop below makes one group per id.
                                    set.add(Integer.parseInt(goodsArrays.get(i).getTop_cat_id()));
                                }
                                // Groups follow the HashSet's iteration order, not the response
                                // order. Example: items with top_cat_id 3, 1, 3 give two groups,
                                // one for 1 with one item and one for 3 with two items.
                                for (int catId : set) {
                                    List<GoodsArray> goodsArrayList = new ArrayList<>();
                                    goodsArrayList.clear();
                                    for (int j = 0; j < goodsArrays.size(); j++) {
                                        if (catId == Integer.parseInt(goodsArrays.get(j).getTop_cat_id())) {
                                            goodsArrayList.add(goodsArrays.get(j));
                                        }
                                    }
                                    GoodsListModel goodsListModel = new GoodsListModel();
                                    goodsListModel.setCat_id(catId);
                                    // Each group takes its name from its first item; every group
                                    // has at least one item because its id came from an item.
                                    goodsListModel.setCat_name(goodsArrayList.get(0).getTop_cat_name());
                                    goodsListModel.setGoodsArrays(goodsArrayList);
                                    goodsListModelList.add(goodsListModel);
                                }

                                // An empty total_number means an empty cart. The triggers are
                                // re-enabled and no popup is built.
                                if (get_cart_list_Object.getData().getData().getTotal().getTotal_number().toString().trim().equals("")) {
                                    ToastUtil.showShort(mActivity, "购物车商品为空");
                                    btnOk.setClickable(true);
                                    relativeLayout.setClickable(true);
                                    // 购物车没有商品时，提示所选商品为空，不显示popwindow。
                                    return;
                                }

                                // The popup has its own count, price and confirm views. The
                                // confirm fields are stored on the fragment, which is where they
                                // become non-null.
                                View contentView = LayoutInflater.from(mActivity).inflate(R.layout.confirm_order_popupwindow, null);
                                ExpandableListView listView = (ExpandableListView) contentView.findViewById(R.id.elistView_pop_cart);
                                textnum_confirm = (TextView) contentView.findViewById(R.id.text_fragment_shop_total_numbers);
                                TextView textpaymoney_confirm = (TextView) contentView.findViewById(R.id.text_fragment_shop_pay_money);
                                btnOk_confirm = (TextView) contentView.findViewById(R.id.btn_fragment_shop_ok);
                                TextView tvIconShoppingCart_confirm = (TextView) contentView.findViewById(R.id.text_fragment_shop_icon_shopping_cart);
                                btnOk_confirm.setBackgroundColor(getResources().getColor(R.color.base_color));

                                textnum_confirm.setVisibility(View.VISIBLE);
                                // The count and price shown in the popup come from the total
                                // object, with the price formatted to two decimals.
                                textnum_confirm.setText(jsonObject3.optString("total_number").toString().trim());
                                TextView text_fragment_shop_icon_shopping_cart = (TextView) contentView.findViewById(R.id.text_fragment_shop_icon_shopping_cart);
                                text_fragment_shop_icon_shopping_cart.setTextColor(getResources().getColor(R.color.black));
                                textpaymoney_confirm.setText("实付款：￥" + df.format(Double.valueOf(jsonObject3.optString("goods_price"))));
                                Typeface iconfont = Typeface.createFromAsset(mActivity.getAssets(), "iconfont.ttf");
                                tvIconShoppingCart_confirm.setTypeface(iconfont);
                                // The adapter gets the goods adapter, both lists, and the popup's
                                // and bottom bar's count, price and button views. The popupWindow
                                // passed here is the field's value before the new popup below is
                                // created.
                                adapter2 = new ShopChangeCartGoodsListAdapter(adapter1,goodsListModelList, goodsLists, mActivity, textnum_confirm, textpaymoney_confirm, popupWindow, btnOk_confirm, textnum_confirm, tvPayMoney, tvTotalNumber, btnOk);
                                listView.setAdapter(adapter2);

                                // Every group is expanded and the group indicator is removed.
                                for (int i = 0; i < adapter2.getGroupCount(); i++)
                                    listView.expandGroup(i);
                                // Group clicks are consumed, so tapping a header neither collapses
                                // nor expands its group.
                                listView.setGroupIndicator(null);
                                //监听点击分组事件
                                listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                                    @Override
                                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                        return true;
                                    }
                                });
                                // Collapsing or expanding a group hides the soft keyboard and
                                // clears focus from the focused view.
                                listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                                    @Override
                                    public void onGroupCollapse(int groupPosition) {
                                        InputMethodManager inputManager = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        if (((mActivity).getWindow().getCurrentFocus()) != null) {
                                            inputManager.hideSoftInputFromWindow((mActivity).getCurrentFocus().getWindowToken(), 0);
                                            (mActivity).getCurrentFocus().clearFocus();
                                        }

                                    }
                                });
                                listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                    @Override
                                    public void onGroupExpand(int groupPosition) {
                                        InputMethodManager inputManager = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        if (((mActivity).getWindow().getCurrentFocus()) != null) {
                                            inputManager.hideSoftInputFromWindow((mActivity).getCurrentFocus().getWindowToken(), 0);
                                            (mActivity).getCurrentFocus().clearFocus();
                                        }

                                    }
                                });
                                // Starting a touch scroll clears focus from the focused view in
                                // the activity.
                                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                                        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                                            View view1 = mActivity.getCurrentFocus();
                                            if (view1 != null) {
                                                view1.clearFocus();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                                    }
                                });
                                LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.layout_pop_cart_list);

                                // 创建PopupWindow对象
                                popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
                                // The popup is created focusable at full width and content height.
                                popupWindow.setTouchable(true);
                                // Returning false lets touches continue to the popup's own
                                // handling, which is where outside taps dismiss it.
                                popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        // 这里如果返回true的话，touch事件将被拦截
                                        // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                                        return false;
                                    }
                                });
                                // A background plus outside-touchable lets a tap outside the popup
                                // close it.
                                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                                popupWindow.setOutsideTouchable(true);
                                // Closing the popup refreshes the goods list, which may reflect
                                // cart edits made in the popup, and turns the cart triggers back
                                // on.
                                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    public void onDismiss() {
                                        adapter1.notifyDataSetChanged();
                                        btnOk.setClickable(true);
                                        relativeLayout.setClickable(true);
                                    }
                                });
                                // Tapping the popup's cart-list area closes it.
                                layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindow.dismiss();
                                    }
                                });
                                // Shows the popup at the bottom of the window that holds view.
                                // Popup-mode callers pass relativeLayout, because a null anchor
                                // cannot be used here.
                                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);// 在屏幕底部显示PopupWindow

                                // Confirming closes the popup. SubmitOrderActivity opens only when
                                // at least one cart group exists.
                                btnOk_confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        popupWindow.dismiss();
                                        if (goodsListModelList.size() != 0) {
                                            Intent itOk = new Intent(mActivity, SubmitOrderActivity.class);
                                            startActivity(itOk);
                                        }
                                    }
                                });
                            } else {
                                // Silent mode only updates the bottom bar: a gray button with no
                                // badge for an empty cart, otherwise a base-color button and the
                                // item count.
                                tvPayMoney.setText(tvPayMoney_num);
                                if (get_cart_list_Object.getData().getData().getTotal().getTotal_number().toString().trim().equals("")) {
                                    btnOk.setBackgroundColor(getResources().getColor(R.color.light_gray));
                                    tvTotalNumber.setVisibility(View.GONE);
                                } else {
                                    btnOk.setBackgroundColor(getResources().getColor(R.color.base_color));
                                    tvTotalNumber.setVisibility(View.VISIBLE);
                                    tvTotalNumber.setText(getTvPayNum_num);
                                }
                            }
                            break;
                        // Code 100998 means the cart could not be loaded.
                        case 100998:
                            ToastUtil.showShort(mActivity, "获得购物车商品清单失败");
                            btnOk.setClickable(true);
                            relativeLayout.setClickable(true);
                            break;
                        // Code -202 opens the login prompt.
                        case -202:
                            ShowDialogToLogin.show(mActivity);
                            btnOk.setClickable(true);
                            relativeLayout.setClickable(true);
                            break;
                        // Code -203 tries HttpLogin.login. On success the same request is sent
                        // again with the same anchor and mode; otherwise the triggers are
                        // re-enabled.
                        case -203:
                            if (HttpLogin.login(mActivity)) {
                                showConfirmOrderPopupWindows(view, isShowCar);
                            } else {
                                btnOk.setClickable(true);
                                relativeLayout.setClickable(true);
                            }
                            break;
                        // Any other code reports a JSON error, closes the dialog in both modes and
                        // re-enables the triggers.
                        default:
                            ToastUtil.showjsonError(mActivity);
                            progressDialog.dismiss();
                            progressDialogisshow = false;
                            btnOk.setClickable(true);
                            relativeLayout.setClickable(true);
                            break;
                    }
                }
            }
        });
    }

}
