/*
 * Runs the shop screen. Six top tabs choose a top-level category, a side list shows its
 * subcategories, and chip rows in the list header filter by brand and two attributes. A
 * pull-to-refresh list shows goods with quantity controls that write straight to the server cart.
 * A tab click calls initData, which loads subcategories and then the attribute set; initBrand,
 * GetTypeData and GetStandardData rebuild the chip rows in that order, and each build path ends in
 * one GetGoodsList call. GetGoodsList reads the cart first and then the goods page, so cart
 * quantities can be overlaid on the listed goods. Quantity edits in the list or in the cart popup
 * go through Add_to_cart, which refreshes the bottom totals. The code shares the static
 * goodsLists, the filter ids, and the progressDialogisshow flag that stops the progress dialog
 * from being shown twice; tabs are disabled when a load starts and re-enabled by the load
 * callbacks.
 */
package com.ixsafen.app.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.domin.Add_to_cart_Object;
import com.ixsafen.app.domin.Get_cart_list_Object;
import com.ixsafen.app.domin.GoodsArray;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.Goods;
import com.ixsafen.app.model.GoodsListModel;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.model.ShopGoodsType;
import com.ixsafen.app.model.ShopSide;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.utils.CallPhone;
import com.ixsafen.app.dialog.ProgressDialog;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.utils.ToastUtil;
import com.ixsafen.app.views.CircleImageView;
import com.ixsafen.app.views.PredicateLayout;
import com.ixsafen.app.views.PullToRefreshListView.PullToRefreshBase;
import com.ixsafen.app.views.PullToRefreshListView.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * One onClick method handles every registered view (the six tabs, the bottom confirm button, the
 * cart icon, the drawer entries and the title bar) by switching on view id, so a new clickable
 * view needs both a setOnClickListener call in initView and a case in onClick.
 */
public class ShopActivity extends Activity implements View.OnClickListener {

    /**
     * Static handle to the most recently created instance, assigned first in onCreate. The inner
     * adapters, the receiver and many callbacks use it as their Context and to read the current
     * focus, so it must be set before initView builds any adapter or sends any request.
     */
    public static ShopActivity mActivity;

    private TextView tvTextMain;/**底层文字设置*/
    private TextView tvTitleBack;/**标题返回*/
    private TextView tvTitle;/**标题*/
    private TextView tvTitleChange;
    private TextView tvTitleSearch;/**搜索*/
    private TextView tvIconWater;
    private TextView tvIconEletricity;
    private TextView tvIconWood;
    private TextView tvIconTile;
    private TextView tvIconOil;
    private TextView tvIconHardware;
    private TextView tvIconShoppingCart;/**购物车*/
    private TextView tvIconMain;/**底层图标设置*/
    private TextView tvIconShop;
    private TextView tvIconOrder;
    private TextView tvIconPersonal;
    private TextView tvIconRebate;
    private TextView tvIconSite;
    private TextView tvIconSetting;
    private TextView tvIconOnline;
    private TextView tvPayMoney;/**金额*/
    private TextView tvTotalNumber;/**数量*/
    private TextView tvNickName;/**昵称*/
    private TextView tvWater;
    private TextView tvEletricity;
    private TextView tvWood;
    private TextView tvTile;
    private TextView tvOil;
    private TextView tvHardware;

    private TextView textView_goods_type;
    private TextView textView_goods_specification;

    private LinearLayout layoutWater;
    private LinearLayout layoutEletricity;
    private LinearLayout layoutWood;
    private LinearLayout layoutTile;
    private LinearLayout layoutOil;
    private LinearLayout layoutHardware;
    private LinearLayout layoutPersonal;/**个人中心*/
    private LinearLayout layoutMain;/**主页*/
    private LinearLayout layoutShop;/**商城*/
    private LinearLayout layoutOrderCenter;/**订单中心*/
    private LinearLayout layoutRebate;/**推荐返利*/
    private LinearLayout layoutShopSite;/**店铺导航*/
    private LinearLayout layoutPersonalSetting;/**个人设置*/
    private LinearLayout layoutServiceOnline;/**在线客服*/
    private LinearLayout linearLayout_goods_specification;/**规格*/
    private LinearLayout linearLayout_goods_type;/**类别*/
    private LinearLayout linearLayout_goods_brand;/**品牌*/
    private LinearLayout linearlayout_height;/**决定单子多高*/

    private RelativeLayout relativeLayout;/**购物车*/
    private PredicateLayout layoutStandard;
    private PredicateLayout layoutType;
    private PredicateLayout layoutBrand;

    private View viewWater;
    private View viewEletricity;
    private View viewWood;
    private View viewTile;
    private View viewOil;
    private View viewHardware;
    /**侧拉框*/
    private DrawerLayout drawerLayout;
    private CircleImageView imageHead;
    /**
     * Mirrors the drawer's open state through the DrawerListener set in initView. onKeyDown reads
     * it so that back closes an open drawer instead of starting the double-press exit.
     */
    private boolean isOpen = false;

    /**商城左栏数据集合*/
    private ListView listSide;
    /**右栏数据*/
    private PullToRefreshListView pullToRefreshListView;
    private TextView textnum_confirm;/**底下提交订单pop框数量*/

    private GoogleApiClient client; // //google索引

    private ButtonRectangle btnOk;/**提交订单按钮*/
    private ButtonRectangle btnOk_confirm;/**pop框中提交按钮*/

    private ShopFragmentContentAdapter adapter1;/////fragment数量适配器
    private ChangeCartGoodsListAdapter adapter2;////ListView数量适配器

    /**
     * Tab to preselect, read from the style extra with default 1. Values 1 to 6 map to the six
     * tabs in initView's switch; any other value matches no case, so no tab is highlighted and
     * nothing loads until the user taps one.
     */
    private Integer style;///样式
    /**
     * Read from the showpop extra with default 0. Only the value 1 makes initView request the cart
     * popup right away.
     */
    private Integer showpop;/////底下提交pop框
    /**
     * Id of the selected subcategory, sent as cat_id for both the attribute request and the goods
     * request. The value 0 means none is chosen yet, and initData then takes the first subcategory
     * returned by the server.
     */
    private Integer cat_id_goods_classify;

    private ShopGoodsType shopGoodsType = new ShopGoodsType();/*所有品牌品类*/

    private PopupWindow popupWindow;
    private Get_cart_list_Object get_cart_list_Object = new Get_cart_list_Object();

    /**
     * Top-level category set to 1 through 6 by the tab branches of onClick. It is sent only with
     * the subcategory request in initData, while the goods request uses cat_id_goods_classify.
     */
    private Integer cat_id;
    private String tvPayMoney_num;/**pop框中钱数下货金额*/
    private String getTvPayNum_num;/**pop框中蓝色数量*/

    /**
     * Brand filter taken from the selected brand chip. The value 0 leaves the brand parameter off
     * the goods request entirely.
     */
    private Integer goods_type;/**品牌*/
    /**
     * First attribute filter; 0 stands for the All chip at index 0 of the first attribute row. It
     * becomes the left half of filter_attr.
     */
    private int goods_attr_id_color;/**颜色*/
    /**
     * Second attribute filter; 0 stands for the All chip of the second row. It becomes the right
     * half of filter_attr.
     */
    private int goods_attr_id_specification;/**规格*/

    /**
     * Page number for the pull gestures: pull-down resets it to 1 and pull-up increments it before
     * asking for the next page.
     */
    private int page = 1;
    /**
     * Page size sent as num with every goods request.
     */
    private int num = 10;
    private List<Goods.DataBean.GoodslistBean> goodsList = new ArrayList<>();/**店铺关联数据*/
    /**
     * Static list that backs the goods adapter. GetGoodsList clears it for a fresh load and
     * appends to it for a further page. The cart popup handlers write shop_num into its rows by
     * matching goods id. Because it is static, it outlives any single instance of the activity.
     */
    public static List<Goods.DataBean.GoodslistBean> goodsLists = new ArrayList<>();/**店铺selected数据*/
    /**
     * One entry per top category found in the cart, rebuilt on each successful cart fetch in
     * showConfirmOrderPopupWindows. The popup's adapter edits these entries in place.
     */
    private List<GoodsListModel> goodsListModelList = new ArrayList<>();/**店铺pop框关联数据*/
    private Set<Integer> set = new HashSet<Integer>();
    private Add_to_cart_Object add_to_cart_Object = new Add_to_cart_Object();

    private ProgressDialog progressDialog = new ProgressDialog();
    /**
     * Guard so that overlapping requests show the progress dialog only once. Every show site
     * checks it before calling show, and every dismiss site clears it.
     */
    private boolean progressDialogisshow = false;
    /**
     * True only between onCreate and the first onResume. The first resume can skip the cart
     * refresh because the tab load started from initView already reads the cart.
     */
    private boolean onResume = false;
    /**
     * When this flag is set, the first tab click keeps the subcategory passed in the intent. Each
     * tab branch in onClick consumes the flag, so every later tab click resets the subcategory to
     * 0 and initData picks the first one.
     */
    private boolean isIntentActivity = false;/**是否从别的界面跳进来*/

    /**
     * Static so the double-press window is shared. The first back press sets it, and a timer task
     * clears it again after 2000 ms.
     */
    private static Boolean isExit = false;
    private MyNetStatusReceiver myReceiver;

    /**
     * Formats money with exactly two decimals, so a price of 12.5 prints as 12.50 and 3 prints as
     * 3.00.
     */
    DecimalFormat df = new DecimalFormat("0.00");

    /**
     * mActivity is assigned even before super.onCreate because initView and the adapters read it.
     * After the layout is set, initView wires the views and starts the first tab load, and
     * registerReceiver checks connectivity once at once. onResume is set true last so that the
     * resume which follows creation is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        super.onCreate(savedInstanceState);
        // When the launching intent lacks these extras, the defaults are tab 1, no popup and
        // subcategory 0.
        style = getIntent().getIntExtra("style", 1);
        showpop = getIntent().getIntExtra("showpop", 0);
        cat_id_goods_classify = getIntent().getIntExtra("cat_id_goods_classify", 0);
        if(!cat_id_goods_classify.equals("0")){
            isIntentActivity = true;
        }
        setContentView(R.layout.activity_shop);
        MyApplication.getInstance().addActivity(mActivity);
        initView();
        registerReceiver();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        onResume = true;
    }

    /**
     * On every resume after the first, this calls GetGoodsList with isResume true, which refreshes
     * only the bottom cart totals. It then redraws the goods list from the shared goodsLists right
     * away, without waiting for that request. Avatar and nickname are reloaded from preferences
     * each time. A nonzero supplier id disables the home entry in the drawer.
     */
    @Override
    protected void onResume() {
        if(!onResume){
            GetGoodsList(false, 1, true);
            adapter1.notifyDataSetChanged();
            onResume = false;
        }
        // Cleared on every resume, so every later resume takes the refresh branch above.
        onResume = false;
        String img = MyPreferenceManager.getHeadImg(mActivity);
        // The image is only reloaded when a non-blank path is stored; otherwise the view keeps
        // what it already shows.
        if(img!=null && !"".equals(img)){
            ImageLoader.getInstance().displayImage(MyPreferenceManager.getHeadImg(mActivity),imageHead);
        }
        tvNickName.setText("昵称："+MyPreferenceManager.getNickName(mActivity));
        // The home entry is re-evaluated on each resume: supplier accounts get it disabled with an
        // adjusted label, and all other accounts get it enabled and clickable again.
        if(MyPreferenceManager.getSupplier_id(mActivity)!=0){
            tvTextMain.setText("首页(装饰公司暂无首页)");
            layoutMain.setEnabled(false);
        }else{
            tvTextMain.setText("首页");
            layoutMain.setEnabled(true);
            layoutMain.setClickable(true);
        }
        super.onResume();
    }

    /**
     * Looks up every view, attaches this activity as the click listener, builds the filter header
     * and the pull-to-refresh list, and ends by simulating a tab click, which starts the network
     * chain. The tab click must come last because onClick and the requests it starts touch views
     * assigned earlier in this method.
     */
    private void initView() {
        tvIconWater = (TextView) mActivity.findViewById(R.id.text_fragment_shop_tabs_icon_water);
        tvIconEletricity = (TextView) mActivity.findViewById(R.id.text_fragment_shop_tabs_icon_eletricity);
        tvIconWood = (TextView) mActivity.findViewById(R.id.text_fragment_shop_tabs_icon_wood);
        tvIconTile = (TextView) mActivity.findViewById(R.id.text_fragment_shop_tabs_icon_tile);
        tvIconOil = (TextView) mActivity.findViewById(R.id.text_fragment_shop_tabs_icon_oil);
        tvIconHardware = (TextView) mActivity.findViewById(R.id.text_fragment_shop_tabs_icon_hardware);

        tvTitleBack = (TextView) mActivity.findViewById(R.id.text_title_shop_fragment_back);
        tvTitleBack.setText(R.string.menu);
        tvTitleBack.setOnClickListener(this);
        tvTitle = (TextView) mActivity.findViewById(R.id.text_title_shop_fragment);
        tvTitle.setOnClickListener(this);
        tvTitle.setText(""+MyPreferenceManager.getCompanyName(mActivity));
        tvTitleChange = (TextView) mActivity.findViewById(R.id.text_title_shop_fragment_change);
        tvTitleSearch = (TextView) mActivity.findViewById(R.id.text_title_shop_fragment_search);
        linearlayout_height = (LinearLayout)mActivity.findViewById(R.id.linearlayout_height);

        layoutWater = (LinearLayout) mActivity.findViewById(R.id.layout_fragment_shop_tabs_water);
        layoutWater.setOnClickListener(this);
        layoutEletricity = (LinearLayout) mActivity.findViewById(R.id.layout_fragment_shop_tabs_eletricity);
        layoutEletricity.setOnClickListener(this);
        layoutWood = (LinearLayout) mActivity.findViewById(R.id.layout_fragment_shop_tabs_wood);
        layoutWood.setOnClickListener(this);
        layoutTile = (LinearLayout) mActivity.findViewById(R.id.layout_fragment_shop_tabs_tile);
        layoutTile.setOnClickListener(this);
        layoutOil = (LinearLayout) mActivity.findViewById(R.id.layout_fragment_shop_tabs_oil);
        layoutOil.setOnClickListener(this);
        layoutHardware = (LinearLayout) mActivity.findViewById(R.id.layout_fragment_shop_tabs_hardware);
        layoutHardware.setOnClickListener(this);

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

        listSide = (ListView) findViewById(R.id.list_fragment_shop_side);
        pullToRefreshListView = (PullToRefreshListView) mActivity.findViewById(R.id.list_fragment_shop_content);

        //下拉刷新
        View headerView = getLayoutInflater().inflate(R.layout.listview_header, null);
        linearLayout_goods_type = (LinearLayout)headerView.findViewById(R.id.linearLayout_goods_type);
        linearLayout_goods_brand = (LinearLayout)headerView.findViewById(R.id.linearLayout_goods_brand);
        linearLayout_goods_specification = (LinearLayout)headerView.findViewById(R.id.linearLayout_goods_specification);
        layoutStandard = (PredicateLayout) headerView.findViewById(R.id.layout_fragment_shop_standard);
        layoutBrand = (PredicateLayout)headerView.findViewById(R.id.layout_fragment_shop_brand);
        layoutType = (PredicateLayout)headerView.findViewById(R.id.layout_fragment_shop_type);
        textView_goods_type = (TextView)headerView.findViewById(R.id.textView_goods_type);
        textView_goods_specification = (TextView)headerView.findViewById(R.id.textView_goods_specification);
        // The filter header holds the brand, type and specification chip rows, so it scrolls with
        // the goods. The chip builders clear and refill it in place rather than inflating it
        // again. The header is added before setAdapter, which ListView requires on older platform
        // versions.
        pullToRefreshListView.getRefreshableView().addHeaderView(headerView);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // adapter1 wraps the static goodsLists itself, so edits to that list appear after
        // notifyDataSetChanged. GetGoodsList replaces this adapter with a new one on each fresh
        // load.
        adapter1 = new ShopFragmentContentAdapter(goodsLists, mActivity);
        pullToRefreshListView.setAdapter(adapter1);

        // The (false, true) proxy addresses only the end loading layout, so these three labels
        // apply to the pull-up footer and not to the pull-down header.
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts paging, and GetGoodsList with isAdd false clears goodsLists
                // before adding page 1.
                page = 1;
                GetGoodsList(false, page, false);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up advances the page before requesting it, and isAdd true appends the
                // result to the rows already loaded.
                page++;
                GetGoodsList(true, page, false);
            }
        });

        relativeLayout = (RelativeLayout) mActivity.findViewById(R.id.RelativeLayout_shop_icon_shopping);
        relativeLayout.setOnClickListener(this);
        tvIconShoppingCart = (TextView) mActivity.findViewById(R.id.text_fragment_shop_icon_shopping_cart);
        tvPayMoney = (TextView) mActivity.findViewById(R.id.text_fragment_shop_pay_money);
        tvTotalNumber = (TextView) mActivity.findViewById(R.id.text_fragment_shop_total_numbers);
        btnOk = (ButtonRectangle) mActivity.findViewById(R.id.btn_fragment_shop_ok);
        btnOk.getTextView().setText("确认料单");
        btnOk.setOnClickListener(this);

        imageHead = (CircleImageView)findViewById(R.id.image_head_image);
        tvNickName = (TextView)findViewById(R.id.text_header_layout_nick_name);
        ImageLoader.getInstance().displayImage(MyPreferenceManager.getHeadImg(this),imageHead);
        tvNickName.setText("昵称："+MyPreferenceManager.getNickName(this));

        tvTextMain = (TextView)findViewById(R.id.text_header_layout_text_main);
        tvIconMain = (TextView)findViewById(R.id.text_header_layout_icon_main);
        tvIconShop = (TextView)findViewById(R.id.text_header_layout_icon_shop);
        tvIconOrder = (TextView)findViewById(R.id.text_header_layout_icon_order);
        tvIconPersonal = (TextView)findViewById(R.id.text_header_layout_icon_personal);
        tvIconRebate = (TextView)findViewById(R.id.text_header_layout_icon_rebate);
        tvIconSite = (TextView)findViewById(R.id.text_header_layout_icon_shop_site);
        tvIconSetting = (TextView)findViewById(R.id.text_header_layout_icon_personal_set);
        tvIconOnline = (TextView)findViewById(R.id.text_header_layout_icon_service);

        layoutMain = (LinearLayout)findViewById(R.id.layout_header_layout_main);
        layoutMain.setOnClickListener(this);
        layoutShop = (LinearLayout)findViewById(R.id.layout_header_layout_shop);
        layoutShop.setOnClickListener(this);
        layoutPersonal = (LinearLayout)findViewById(R.id.layout_header_layout_personal);
        layoutPersonal.setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout_shop);

        layoutOrderCenter = (LinearLayout)findViewById(R.id.layout_header_layout_order_center);
        layoutOrderCenter.setOnClickListener(this);
        layoutRebate = (LinearLayout)findViewById(R.id.layout_header_layout_rebate);
        layoutRebate.setOnClickListener(this);
        layoutShopSite = (LinearLayout)findViewById(R.id.layout_header_layout_shop_site);
        layoutShopSite.setOnClickListener(this);
        layoutPersonalSetting = (LinearLayout)findViewById(R.id.layout_header_layout_personal_setting);
        layoutPersonalSetting.setOnClickListener(this);
        layoutServiceOnline = (LinearLayout)findViewById(R.id.layout_header_layout_service_online);
        layoutServiceOnline.setOnClickListener(this);

        // The icon font is loaded from assets once here, and every icon TextView uses it so their
        // text renders as glyphs.
        Typeface iconfont = Typeface.createFromAsset(mActivity.getAssets(), "iconfont.ttf");
        tvIconWater.setTypeface(iconfont);
        tvIconEletricity.setTypeface(iconfont);
        tvIconWood.setTypeface(iconfont);
        tvIconTile.setTypeface(iconfont);
        tvIconOil.setTypeface(iconfont);
        tvIconHardware.setTypeface(iconfont);
        tvTitleBack.setTypeface(iconfont);
        tvTitleChange.setTypeface(iconfont);
        tvTitleSearch.setTypeface(iconfont);
        tvIconShoppingCart.setTypeface(iconfont);
        tvIconMain.setTypeface(iconfont);
        tvIconShop.setTypeface(iconfont);
        tvIconOrder.setTypeface(iconfont);
        tvIconPersonal.setTypeface(iconfont);
        tvIconRebate.setTypeface(iconfont);
        tvIconSite.setTypeface(iconfont);
        tvIconSetting.setTypeface(iconfont);
        tvIconOnline.setTypeface(iconfont);

        // 记录侧栏的打开状态
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                // Only the open and closed events are tracked; slide and state changes are
                // ignored.
                isOpen = true;
            }

            @Override
            public void onDrawerClosed(View view) {
                isOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
        // With showpop equal to 1, the cart popup is requested at start, and the progress dialog
        // stays until that cart request answers. Unlike the cart clicks in onClick, this path does
        // not disable btnOk or the cart icon first.
        if (showpop == 1) {
            if (progressDialogisshow == false) {
                progressDialog.show(mActivity);
                progressDialogisshow = true;
            }
            showConfirmOrderPopupWindows(relativeLayout,true);
        }

        // Calling onClick with a tab's layout runs the same branch as a user tap: that tab is
        // highlighted, all tabs are disabled, the dialog is shown and initData starts.
        switch (style) {
            case 1:
                onClick(layoutWater);
                break;
            case 2:
                onClick(layoutEletricity);
                break;
            case 3:
                onClick(layoutWood);
                break;
            case 4:
                onClick(layoutTile);
                break;
            case 5:
                onClick(layoutOil);
                break;
            case 6:
                onClick(layoutHardware);
                break;
        }
    }

    /**
     * Each of the six tab branches differs only in cat_id and in which setX call gets true. The
     * two cart branches disable their own trigger until the cart request answers. Most drawer
     * entries start another activity and finish this one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_fragment_shop_tabs_water://商城左侧水暖
                // Example: tapping this tab sets cat_id to 1, highlights it and dims the other
                // five, and disables all six tabs (every setX call does that). It then shows the
                // dialog if it is not already showing, resets the subcategory unless an incoming
                // one is pending, and calls initData.
                cat_id = 1;
                setWater(true);
                setEletricity(false);
                setWood(false);
                setTile(false);
                setOil(false);
                setHardware(false);
                if (progressDialogisshow == false) {
                    progressDialog.show(mActivity);
                    progressDialogisshow = true;
                }
                // When the pending flag is set, the subcategory from the intent is kept for this
                // one load and the flag is cleared. Any later tab tap falls into the reset branch.
                if(!isIntentActivity) {
                    cat_id_goods_classify=0;
                }else{
                    isIntentActivity = false;
                }
                initData();
                break;
            case R.id.layout_fragment_shop_tabs_eletricity://商城左侧电气
                cat_id = 2;
                setWater(false);
                setEletricity(true);
                setWood(false);
                setTile(false);
                setOil(false);
                setHardware(false);
                if (progressDialogisshow == false) {
                    progressDialog.show(mActivity);
                    progressDialogisshow = true;
                }
                if(!isIntentActivity) {
                    cat_id_goods_classify=0;
                }else{
                    isIntentActivity = false;
                }
                initData();
                break;
            case R.id.layout_fragment_shop_tabs_wood://商城左侧木地板
                cat_id = 3;
                setWater(false);
                setEletricity(false);
                setWood(true);
                setTile(false);
                setOil(false);
                setHardware(false);
                if (progressDialogisshow == false) {
                    progressDialog.show(mActivity);
                    progressDialogisshow = true;
                }
                if(!isIntentActivity) {
                    cat_id_goods_classify=0;
                }else{
                    isIntentActivity = false;
                }
                initData();
                break;
            case R.id.layout_fragment_shop_tabs_tile://商城左侧瓷砖
                cat_id = 4;
                setWater(false);
                setEletricity(false);
                setWood(false);
                setTile(true);
                setOil(false);
                setHardware(false);
                if (progressDialogisshow == false) {
                    progressDialog.show(mActivity);
                    progressDialogisshow = true;
                }
                if(!isIntentActivity) {
                    cat_id_goods_classify=0;
                }else{
                    isIntentActivity = false;
                }
                initData();
                break;
            case R.id.layout_fragment_shop_tabs_oil://商城左侧油漆
                cat_id = 5;
                setWater(false);
                setEletricity(false);
                setWood(false);
                setTile(false);
                setOil(true);
                setHardware(false);
                if (progressDialogisshow == false) {
                    progressDialog.show(mActivity);
                    progressDialogisshow = true;
                }
                if(!isIntentActivity) {
                    cat_id_goods_classify=0;
                }else{
                    isIntentActivity = false;
                }
                initData();
                break;
            case R.id.layout_fragment_shop_tabs_hardware://商城左侧五金
                cat_id = 6;
                setWater(false);
                setEletricity(false);
                setWood(false);
                setTile(false);
                setOil(false);
                setHardware(true);
                if (progressDialogisshow == false) {
                    progressDialog.show(mActivity);
                    progressDialogisshow = true;
                }
                if(!isIntentActivity) {
                    cat_id_goods_classify=0;
                }else{
                    isIntentActivity = false;
                }
                initData();
                break;
            case R.id.btn_fragment_shop_ok://商城确认按钮
                // The button stays disabled until the cart callback in
                // showConfirmOrderPopupWindows re-enables it, so a quick second tap cannot start a
                // second cart request or a second popup.
                btnOk.setClickable(false);
                if (progressDialogisshow == false) {
                    progressDialog.show(mActivity);
                    progressDialogisshow = true;
                }
                showConfirmOrderPopupWindows(btnOk, true);
                break;
            case R.id.RelativeLayout_shop_icon_shopping://购物车
                // The cart icon is disabled the same way as btnOk and re-enabled by the same
                // callback.
                relativeLayout.setClickable(false);
                if (progressDialogisshow == false) {
                    progressDialog.show(mActivity);
                    progressDialogisshow = true;
                }
                showConfirmOrderPopupWindows(relativeLayout,true);
                break;
            // Drawer entries that navigate start their target, close the drawer and finish this
            // activity, so the shop screen does not stay on the back stack behind them.
            case R.id.layout_header_layout_main://主页
                Intent itMain = new Intent(mActivity,MainActivity.class);
                startActivity(itMain);
                drawerLayout.closeDrawers();
                finish();
                break;
            // This screen is already the shop, so this entry only closes the drawer.
            case R.id.layout_header_layout_shop://商城
                drawerLayout.closeDrawers();
                break;
            case R.id.layout_header_layout_order_center://订单中心
                Intent itOrder = new Intent(mActivity,OrdersCenterActivity.class);
                startActivity(itOrder);
                drawerLayout.closeDrawers();
                finish();
                break;
            case R.id.layout_header_layout_personal://个人中心
                Intent it = new Intent(mActivity,PersonalCenterActivity.class);
                startActivity(it);
                drawerLayout.closeDrawers();
                finish();
                break;
            case R.id.layout_header_layout_rebate://推荐返利
                Intent itRebate = new Intent(mActivity,RecommendRebateActivity.class);
                startActivity(itRebate);
                drawerLayout.closeDrawers();
                finish();
                break;
            case R.id.layout_header_layout_shop_site://店铺导航
                Intent itSite = new Intent(mActivity,ShopSiteActivity.class);
                startActivity(itSite);
                drawerLayout.closeDrawers();
                finish();
                break;
            case R.id.layout_header_layout_personal_setting://个人设置
                Intent itSetting = new Intent(mActivity,PersonalSettingActivity.class);
                startActivity(itSetting);
                drawerLayout.closeDrawers();
                finish();
                break;
            // Unlike the other drawer entries, this one keeps the shop open and only closes the
            // drawer after CallPhone.inputPhone.
            case R.id.layout_header_layout_service_online://在线客服
                CallPhone.inputPhone(mActivity);
                drawerLayout.closeDrawers();
                break;
            // Opens the drawer from the start edge; the DrawerListener then sets isOpen, which
            // changes how back behaves.
            case R.id.text_title_shop_fragment_back:
                // 打开左侧拉出栏
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            // The title shows the company name, and tapping it leaves the shop for
            // ShopSiteActivity without closing any drawer.
            case R.id.text_title_shop_fragment:
                Intent itShopSite = new Intent(mActivity,ShopSiteActivity.class);
                startActivity(itShopSite);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取二级分类
     */
    private void initData() {
        // data is the list shared by the side adapter and its item listener. newData collects the
        // parsed rows first, and data is only replaced after the parse loop finishes.
        final List<ShopSide> data = new ArrayList<>();
        final List<ShopSide> newData = new ArrayList<>();
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv1.shop-api.example/Service/Goods/get_second_category"));
        params.addQueryStringParameter("cat_id", String.valueOf(cat_id));
        // The response is decoded twice: Gson into HttpResult for the success flag and the inner
        // code, then org.json for the category list.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                // 判断是否成功
                if (result.isSuccess()) {
                    // getData returns a Gson-decoded map. Wrapping it in a JSONObject lets optInt
                    // read code as 0 when the key is absent, and that value falls to the default
                    // branch.
                    JSONObject object = new JSONObject((Map) result.getData());
                    // 获取返回状态码
                    int code = object.optInt("code");
                    switch (code) {
                        case 705:// 获取分类成功
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject dataArray = jsonObject.getJSONObject("data");
                                JSONArray listArray = dataArray.getJSONArray("list");
                                int len = listArray.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject dataObject = listArray.getJSONObject(i);
                                    ShopSide shopSide = new ShopSide(dataObject.optInt("cat_id"), dataObject.optInt("parent_id"), dataObject.optInt("is_show"), dataObject.optString("cat_name"), dataObject.optBoolean("checked"));
                                    newData.add(shopSide);
                                }
                                data.clear();
                                data.addAll(newData);
                                // A new adapter is built for every load, and it and the item
                                // listener below both close over the same data list, so checking a
                                // row through data shows after notifyDataSetChanged.
                                final ShopFragmentSideAdapter adapter = new ShopFragmentSideAdapter(data, mActivity);
                                listSide.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                // A tap checks only the tapped row and stores its id as the
                                // subcategory. It then reloads attributes through the supplier
                                // endpoint when the stored supplier id is positive, otherwise
                                // through the general endpoint. Either path ends in a goods reload
                                // for page 1.
                                listSide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                        if (progressDialogisshow == false) {
                                            progressDialog.show(mActivity);
                                            progressDialogisshow = true;
                                        }
                                        for (int i = 0; i < data.size(); i++) {
                                            data.get(i).setChecked(false);
                                        }
                                        data.get(position).setChecked(true);
                                        adapter.notifyDataSetChanged();
                                        cat_id_goods_classify = data.get(position).getCat_id();
                                        if(MyPreferenceManager.getSupplier_id(mActivity)>0){
                                            Supplier_GetGoodsData();
                                        }else {
                                            GetGoodsData();
                                        }
                                    }
                                });
                                // With no subcategory pending, the first row is chosen, which
                                // relies on the server returning at least one category. Otherwise
                                // every row whose id equals the pending one is checked and
                                // scrolled to; if none matches, nothing is checked but the pending
                                // id is still used for the requests below.
                                if (cat_id_goods_classify == 0) {
                                    cat_id_goods_classify = data.get(0).getCat_id();
                                    data.get(0).setChecked(true);
                                }else{
                                    for(int i=0; i<data.size(); i++){
                                        if(data.get(i).getCat_id().equals(cat_id_goods_classify)){
                                            data.get(i).setChecked(true);
                                            listSide.setSelection(i);
                                        }
                                    }
                                }
                                // The same endpoint choice as in the item listener: a positive
                                // supplier id selects the supplier variant.
                                if(MyPreferenceManager.getSupplier_id(mActivity)>0){
                                    Supplier_GetGoodsData();
                                }else {
                                    GetGoodsData();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Any code other than the category success code ends the chain here. It
                        // dismisses the dialog and re-enables the six tabs that the setX calls
                        // disabled.
                        default:
                            progressDialog.dismiss();
                            progressDialogisshow = false;
                            layoutWater.setClickable(true);
                            layoutWood.setClickable(true);
                            layoutEletricity.setClickable(true);
                            layoutHardware.setClickable(true);
                            layoutOil.setClickable(true);
                            layoutTile.setClickable(true);
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showShort(mActivity, "请求数据失败");
                progressDialog.dismiss();
                layoutWater.setClickable(true);
                layoutWood.setClickable(true);
                layoutEletricity.setClickable(true);
                layoutHardware.setClickable(true);
                layoutOil.setClickable(true);
                layoutTile.setClickable(true);
                progressDialogisshow = false;
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fetches the brand and attribute filters for the selected subcategory and hands them to
     * initBrand. Only the attribute success code continues; any other code stops the chain with no
     * further call.
     */
    private void GetGoodsData(){
        RequestParams params1 = new RequestParams(ApiUtils.getApiUtils("https://sv1.shop-api.example/Service/Goods/get_grand_attr"));
        params1.addQueryStringParameter("cat_id", String.valueOf(cat_id_goods_classify));
        x.http().post(params1, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String s) {
                HttpResult result1 = new Gson().fromJson(s, HttpResult.class);
                // 判断是否成功
                if (result1.isSuccess()) {
                    JSONObject objects = new JSONObject((Map) result1.getData());
                    // 获取返回状态码
                    int code1 = objects.optInt("code");
                    switch (code1) {
                        case 706://获取属性成功
                            // The whole response is decoded as ShopGoodsType and replaces the
                            // previous one. The chip listeners built earlier read this field when
                            // tapped, so they see the new filter set.
                            shopGoodsType = null;
                            shopGoodsType = new Gson().fromJson(s, ShopGoodsType.class);//所有品牌品类
                            initBrand();
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showShort(mActivity, "请求数据失败");
                progressDialog.dismiss();
                layoutWater.setClickable(true);
                layoutWood.setClickable(true);
                layoutEletricity.setClickable(true);
                layoutHardware.setClickable(true);
                layoutOil.setClickable(true);
                layoutTile.setClickable(true);
                progressDialogisshow = false;
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Same as GetGoodsData but sent as GET with an extra supplier_id. This path is taken when the
     * stored supplier id is positive.
     */
    private void Supplier_GetGoodsData(){
        RequestParams params1 = new RequestParams(ApiUtils.getApiUtils("https://sv1.shop-api.example/Service/Supplier/supplier_get_grand_attr"));
        params1.addQueryStringParameter("cat_id", String.valueOf(cat_id_goods_classify));
        params1.addQueryStringParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(mActivity)));
        x.http().get(params1, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String s) {
                HttpResult result1 = new Gson().fromJson(s, HttpResult.class);
                // 判断是否成功
                if (result1.isSuccess()) {
                    JSONObject objects = new JSONObject((Map) result1.getData());
                    // 获取返回状态码
                    int code1 = objects.optInt("code");
                    switch (code1) {
                        case 706://获取属性成功
                            shopGoodsType = null;
                            shopGoodsType = new Gson().fromJson(s, ShopGoodsType.class);//所有品牌品类
                            initBrand();
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showShort(mActivity, "请求数据失败");
                progressDialog.dismiss();
                layoutWater.setClickable(true);
                layoutWood.setClickable(true);
                layoutEletricity.setClickable(true);
                layoutHardware.setClickable(true);
                layoutOil.setClickable(true);
                layoutTile.setClickable(true);
                progressDialogisshow = false;
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Resets all three filters to 0, then rebuilds the brand chip row. There is no All chip: when
     * brands exist, the first is selected and its id becomes the brand filter. Tapping a chip
     * repaints the row, sets the brand filter and reruns initType, which rebuilds the attribute
     * rows with their filters back at All and ends in a fresh page-1 load.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initBrand() {
        goods_type = 0;
        goods_attr_id_color = 0;
        goods_attr_id_specification = 0;
        final List<TextView> textViewList = new ArrayList<>();
        if(shopGoodsType.getData().getBrands()!=null && shopGoodsType.getData().getBrands().size()!=0){
            linearLayout_goods_brand.setVisibility(View.VISIBLE);
            layoutBrand.removeAllViews();
            // A null brand id maps to 0, which drops the brand parameter from the goods request.
            if(shopGoodsType.getData().getBrands().get(0).getBrand_id()==null){
                goods_type = 0;
            }else{
                goods_type = Integer.valueOf(shopGoodsType.getData().getBrands().get(0).getBrand_id());
            }
            for (int i = 0; i < shopGoodsType.getData().getBrands().size(); i++) {
                String item = shopGoodsType.getData().getBrands().get(i).getBrand_name();
                final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                final TextView childTv = new TextView(mActivity);
                childTv.setText(item);
                childTv.setTextColor(getResources().getColor(R.color.black));// 文字颜色
                childTv.setTextSize(12);// 文字大小
                childTv.setPadding(8, 6, 8, 6);
                childTv.setTag(item);
                childTv.setLayoutParams(itemParams);
                textViewList.add(childTv);
                layoutBrand.addView(childTv);
            }
            // The first chip can only be highlighted after all chips exist. setBackground needs
            // API 16, so older versions use the deprecated setBackgroundDrawable.
            textViewList.get(0).setTextColor(getResources().getColor(R.color.white));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                textViewList.get(0).setBackground(getResources().getDrawable(R.drawable.corner_radius_shop_options));
            }else{
                textViewList.get(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_radius_shop_options));
            }
            // initType runs before the listeners are attached, so its goods load starts with the
            // first brand already applied.
            initType();
            for(int i=0; i<textViewList.size(); i++){
                final int finalI = i;
                textViewList.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (progressDialogisshow == false) {
                            progressDialog.show(mActivity);
                            progressDialogisshow = true;
                        }
                        // The loop bound is the brand count, which equals the number of chips
                        // built above.
                        for(int j=0; j<shopGoodsType.getData().getBrands().size(); j++){
                            textViewList.get(j).setTextColor(getResources().getColor(R.color.black));// 文字颜色
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                textViewList.get(j).setBackground(null);
                            } else {
                                textViewList.get(j).setBackgroundDrawable(null);
                            }
                        }
                        textViewList.get(finalI).setTextColor(getResources().getColor(R.color.white));
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                            textViewList.get(finalI).setBackground(getResources().getDrawable(R.drawable.corner_radius_shop_options));
                        }else{
                            textViewList.get(finalI).setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_radius_shop_options));
                        }
                        if(shopGoodsType.getData().getBrands().get(finalI).getBrand_id()==null){
                            goods_type = 0;
                        }else{
                            goods_type = Integer.valueOf(shopGoodsType.getData().getBrands().get(finalI).getBrand_id());
                        }
                        initType();
                    }
                });
            }
        }else{
            linearLayout_goods_brand.setVisibility(View.GONE);
            initType();
        }
    }

    /**
     * Each call creates a fresh list for the chips it builds, so listeners from an earlier build
     * keep their own list and do not see the new chips.
     */
    private void initType() {
        final List<TextView> textViewList = new ArrayList<>();
        GetTypeData(textViewList);
    }

    /**
     * Builds the first attribute row from entry 0 of all_attr_list when that entry has values: an
     * All chip at index 0, then one chip per value. Chip index k maps to attr_list entry k minus
     * 1, so tapping index 3 sets the filter to the goods_attr_id of entry 2, and All sets it to 0.
     * Both branches continue to initStandard.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void GetTypeData(final List<TextView> textViewList) {
        // The checks run left to right, so a null or empty all_attr_list never reaches get(0), and
        // an entry without values hides the row.
        if (shopGoodsType.getData().getAll_attr_list() != null && shopGoodsType.getData().getAll_attr_list().size() != 0 && shopGoodsType.getData().getAll_attr_list().get(0).getAttr_list().size() != 0) {
            linearLayout_goods_type.setVisibility(View.VISIBLE);
            layoutType.removeAllViews();
            goods_attr_id_color = 0;
            textView_goods_type.setText(shopGoodsType.getData().getAll_attr_list().get(0).getFilter_attr_name());
            final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            final TextView childTv = new TextView(mActivity);
            childTv.setText("全部");
            childTv.setTextColor(getResources().getColor(R.color.black));// 文字颜色
            childTv.setTextSize(12);// 文字大小
            childTv.setPadding(8, 6, 8, 6);
            childTv.setTag(shopGoodsType.getData().getAll_attr_list().get(0).getFilter_attr_name());
            childTv.setLayoutParams(itemParams);
            textViewList.add(childTv);
            layoutType.addView(childTv);
            textViewList.get(0).setTextColor(getResources().getColor(R.color.white));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                textViewList.get(0).setBackground(getResources().getDrawable(R.drawable.corner_radius_shop_options));
            }else{
                textViewList.get(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_radius_shop_options));
            }
            for (int i = 0; i < shopGoodsType.getData().getAll_attr_list().get(0).getAttr_list().size(); i++) {
                String item = shopGoodsType.getData().getAll_attr_list().get(0).getAttr_list().get(i).getAttr_value();
                final LinearLayout.LayoutParams itemParams1 = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                final TextView childTv1 = new TextView(mActivity);
                childTv1.setText(item);
                childTv1.setTextColor(getResources().getColor(R.color.black));// 文字颜色
                childTv1.setTextSize(12);// 文字大小
                childTv1.setPadding(8, 6, 8, 6);
                childTv1.setTag(item);
                childTv1.setLayoutParams(itemParams1);
                textViewList.add(childTv1);
                layoutType.addView(childTv1);
            }
            // initStandard runs before these listeners exist, so the goods load it ends in uses
            // the All filter of this row.
            initStandard();

            for(int i=0; i<textViewList.size(); i++){
                final int finalI = i;
                textViewList.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (progressDialogisshow == false) {
                            progressDialog.show(mActivity);
                            progressDialogisshow = true;
                        }
                        for(int j=0; j<textViewList.size(); j++){
                            textViewList.get(j).setTextColor(getResources().getColor(R.color.black));// 文字颜色
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                textViewList.get(j).setBackground(null);
                            } else {
                                textViewList.get(j).setBackgroundDrawable(null);
                            }
                        }
                        textViewList.get(finalI).setTextColor(getResources().getColor(R.color.white));
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                            textViewList.get(finalI).setBackground(getResources().getDrawable(R.drawable.corner_radius_shop_options));
                        }else{
                            textViewList.get(finalI).setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_radius_shop_options));
                        }
                        // Index 0 is the All chip, and the shift by one skips it when reading
                        // attr_list.
                        if(finalI==0){
                            goods_attr_id_color = 0;
                        }else{
                            goods_attr_id_color = Integer.valueOf(shopGoodsType.getData().getAll_attr_list().get(0).getAttr_list().get(finalI - 1).getGoods_attr_id());
                        }
                        initStandard();
                    }
                });
            }
        }else{
            linearLayout_goods_type.setVisibility(View.GONE);
            initStandard();
        }
    }

    /**
     * Same pattern as initType: a fresh chip list for each build of the second attribute row.
     */
    private void initStandard() {
        final List<TextView> textViewList = new ArrayList<>();
        GetStandardData(textViewList);
    }

    /**
     * Builds the second attribute row from entry 1 of all_attr_list when there are at least two
     * entries and the second has values, with the same All-at-index-0 mapping. It is the last
     * builder and the one that calls GetGoodsList with page 1, both after building and on each
     * chip tap. A tap changes only this filter, so the brand and the first attribute stay as
     * chosen.
     */
    private void GetStandardData(final List<TextView> textViewList) {
        if (shopGoodsType.getData().getAll_attr_list() != null && shopGoodsType.getData().getAll_attr_list().size()>=2 && shopGoodsType.getData().getAll_attr_list().get(1).getAttr_list().size() != 0) {
            linearLayout_goods_specification.setVisibility(View.VISIBLE);
            layoutStandard.removeAllViews();
            textView_goods_specification.setText(shopGoodsType.getData().getAll_attr_list().get(1).getFilter_attr_name());
            final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            final TextView childTv = new TextView(mActivity);
            childTv.setText("全部");
            childTv.setTextColor(getResources().getColor(R.color.black));// 文字颜色
            childTv.setTextSize(12);// 文字大小
            childTv.setPadding(8, 6, 8, 6);
            childTv.setLayoutParams(itemParams);
            textViewList.add(childTv);
            layoutStandard.addView(childTv);
            textViewList.get(0).setTextColor(getResources().getColor(R.color.white));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                textViewList.get(0).setBackground(getResources().getDrawable(R.drawable.corner_radius_shop_options));
            }else{
                textViewList.get(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_radius_shop_options));
            }
            goods_attr_id_specification = 0;
            for (int i = 0; i < shopGoodsType.getData().getAll_attr_list().get(1).getAttr_list().size(); i++) {
                String item = shopGoodsType.getData().getAll_attr_list().get(1).getAttr_list().get(i).getAttr_value();
                final LinearLayout.LayoutParams itemParams1 = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView childTv1 = new TextView(mActivity);
                childTv1.setText(item);
                childTv1.setTextColor(getResources().getColor(R.color.black));// 文字颜色
                childTv1.setTextSize(12);// 文字大小
                childTv1.setPadding(8, 6, 8, 6);
                childTv1.setLayoutParams(itemParams1);
                textViewList.add(childTv1);
                layoutStandard.addView(childTv1);
            }

            // This is the single goods load at the end of each build chain, so brand and attribute
            // filters are all set before the request goes out.
            GetGoodsList(false, 1, false);

            for(int i=0; i<textViewList.size(); i++){
                final int finalI = i;
                textViewList.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (progressDialogisshow == false) {
                            progressDialog.show(mActivity);
                            progressDialogisshow = true;
                        }
                        for(int j=0; j<textViewList.size(); j++){
                            textViewList.get(j).setTextColor(getResources().getColor(R.color.black));// 文字颜色
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                textViewList.get(j).setBackground(null);
                            } else {
                                textViewList.get(j).setBackgroundDrawable(null);
                            }
                        }
                        textViewList.get(finalI).setTextColor(getResources().getColor(R.color.white));
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                            textViewList.get(finalI).setBackground(getResources().getDrawable(R.drawable.corner_radius_shop_options));
                        }else{
                            textViewList.get(finalI).setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_radius_shop_options));
                        }
                        // As in the first row, index 0 clears the filter and index k reads
                        // attr_list entry k minus 1.
                        if(finalI==0){
                            goods_attr_id_specification = 0;
                        }else{
                            goods_attr_id_specification = Integer.valueOf(shopGoodsType.getData().getAll_attr_list().get(1).getAttr_list().get(finalI - 1).getGoods_attr_id());
                        }
                        GetGoodsList(false, 1, false);
                    }
                });
            }
        }else{
            linearLayout_goods_specification.setVisibility(View.GONE);
            GetGoodsList(false, 1, false);
        }
    }

    /**
     * 获取商品
     * @param isAdd 判断刷新或加载更多
     * @param page 页数
     * @param isResume 为true时只刷新购物车合计，不重新获取商品列表
     */
    private void GetGoodsList(final boolean isAdd, final int page, final boolean isResume) {
        // Sends two requests in sequence: the cart first, so its totals and per-goods quantities
        // are known, then (unless isResume) the goods page, whose rows get the cart quantities
        // overlaid before display. The URL carries the user token from getUserTokenUrl, and the
        // token-related codes are handled further down.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity,"https://sv1.shop-api.example/Service/Goodscart/get_cart_list"));
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
        params.addBodyParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(mActivity)));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                // 判断是否成功
                if (result.isSuccess()) {
                    JSONObject object = new JSONObject((Map) result.getData());
                    int code = object.optInt("code");
                    switch (code) {
                        case 100997://获取购物车成功
                            get_cart_list_Object = new Gson().fromJson(s, Get_cart_list_Object.class);
                            // Example: a goods_price of 12.5 shows as 实付款： ￥12.50. The count text
                            // is total_number trimmed.
                            tvPayMoney_num = "实付款： ￥" + df.format(Double.valueOf(get_cart_list_Object.getData().getData().getTotal().getGoods_price()));
                            getTvPayNum_num = get_cart_list_Object.getData().getData().getTotal().getTotal_number().toString().trim() + "";
                            tvPayMoney.setText(tvPayMoney_num);
                            tvTotalNumber.setText(getTvPayNum_num + "");
                            // A blank total_number is read as an empty cart: the confirm button is
                            // grayed and the count badge hidden; any other value restores the
                            // highlight and shows the badge.
                            if (get_cart_list_Object.getData().getData().getTotal().getTotal_number().toString().trim().equals("")) {
                                btnOk.setBackgroundColor(getResources().getColor(R.color.light_gray));
                                tvTotalNumber.setVisibility(View.GONE);
                            } else {
                                btnOk.setBackgroundColor(getResources().getColor(R.color.radioButton_checked));
                                tvTotalNumber.setVisibility(View.VISIBLE);
                            }
                            // With isResume true, only the bottom bar is refreshed and the goods
                            // list request is skipped.
                            if(!isResume) {
                                RequestParams params2 = new RequestParams(ApiUtils.getApiUtils("https://sv1.shop-api.example/Service/Goods/category_get_goods"));
                                params2.addQueryStringParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
                                // cat_id here is the selected subcategory, not the tab's top
                                // category held in cat_id.
                                params2.addQueryStringParameter("cat_id", String.valueOf(cat_id_goods_classify +""));
                                params2.addQueryStringParameter("page", String.valueOf(page));
                                params2.addQueryStringParameter("num", String.valueOf(num));
                                params2.addQueryStringParameter("supplier_id",String.valueOf(MyPreferenceManager.getSupplier_id(mActivity)));
                                // The brand parameter is only sent when a brand is selected, that
                                // is when goods_type is nonzero.
                                if(goods_type!=0) {
                                    params2.addQueryStringParameter("brand", String.valueOf(goods_type));
                                }
                                // Both attribute ids are joined with a dot, for example 0 and 57
                                // give 0.57, and 0.0 is sent when both All chips are selected.
                                params2.addQueryStringParameter("filter_attr", String.valueOf(goods_attr_id_color)+"."+String.valueOf(goods_attr_id_specification));
                                x.http().get(params2, new Callback.CommonCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        HttpResult result = new Gson().fromJson(s, HttpResult.class);
                                        // 判断是否成功
                                        if (result.isSuccess()) {
                                            JSONObject object = new JSONObject((Map) result.getData());
                                            int code = object.optInt("code");
                                            switch (code) {
                                                case 707://获取商品列表成功
                                                    // A fresh load clears the shared list before adding;
                                                    // a further page only appends.
                                                    if (isAdd == false) {
                                                        goodsLists.clear();
                                                    }
                                                    Goods good = new Gson().fromJson(s, Goods.class);
                                                    goodsList = good.getData().getGoodslist();
                                                    for (int i = 0; i < goodsList.size(); i++) {
                                                        goodsLists.add(goodsList.get(i));
                                                    }
                                                    progressDialog.dismiss();
                                                    progressDialogisshow = false;
                                                    // Each cart item sets shop_num on every listed good
                                                    // with the same goods_id, including rows from
                                                    // earlier pages. For example, a cart entry with
                                                    // goods_number 3 makes its row show 3. Rows absent
                                                    // from the cart keep the shop_num parsed from the
                                                    // goods response.
                                                    int len = get_cart_list_Object.getData().getData().getGoods_list().size();
                                                    int lens = goodsLists.size();
                                                    // The toast is based on the combined list, so it
                                                    // appears when a fresh load is empty or when an
                                                    // empty page is appended to an empty list.
                                                    if (lens == 0) {
                                                        ToastUtil.showShort(ShopActivity.this, "无此商品种类");
                                                    }
                                                    for (int i = 0; i < len; i++) {
                                                        for (int j = 0; j < lens; j++) {
                                                            if (get_cart_list_Object.getData().getData().getGoods_list().get(i).getGoods_id().equals(goodsLists.get(j).getGoods_id())) {
                                                                goodsLists.get(j).setShop_num(Integer.valueOf(get_cart_list_Object.getData().getData().getGoods_list().get(i).getGoods_number()));
                                                            }
                                                        }
                                                    }
                                                    // A fresh load installs a new adapter, which also
                                                    // puts the list back at the top; a further page only
                                                    // notifies, so the scroll position stays where it
                                                    // was.
                                                    if(isAdd==false) {
                                                        adapter1 = new ShopFragmentContentAdapter(goodsLists, mActivity);
                                                        pullToRefreshListView.setAdapter(adapter1);
                                                    }else{
                                                        adapter1.notifyDataSetChanged();
                                                    }
                                                    // Ends the pull spinner and re-enables the tabs,
                                                    // which are the last steps of a successful chain.
                                                    pullToRefreshListView.onRefreshComplete();
                                                    layoutWater.setClickable(true);
                                                    layoutWood.setClickable(true);
                                                    layoutEletricity.setClickable(true);
                                                    layoutHardware.setClickable(true);
                                                    layoutOil.setClickable(true);
                                                    layoutTile.setClickable(true);
                                                    break;
                                                // The remaining goods codes only close the dialog;
                                                // the first two also show a toast.
                                                case 711://没有此商品种类
                                                    progressDialog.dismiss();
                                                    progressDialogisshow = false;
                                                    ToastUtil.showShort(ShopActivity.this, "无此商品种类");
                                                    break;
                                                case 712://缺少商品种类参数
                                                    progressDialog.dismiss();
                                                    progressDialogisshow = false;
                                                    ToastUtil.showShort(ShopActivity.this, "缺少商品种类参数");
                                                    break;
                                                default:
                                                    progressDialog.dismiss();
                                                    progressDialogisshow = false;
                                                    break;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable, boolean b) {
                                        ToastUtil.showShort(mActivity, "请求数据失败");
                                        progressDialog.dismiss();
                                        layoutWater.setClickable(true);
                                        layoutWood.setClickable(true);
                                        layoutEletricity.setClickable(true);
                                        layoutHardware.setClickable(true);
                                        layoutOil.setClickable(true);
                                        layoutTile.setClickable(true);
                                        progressDialogisshow = false;
                                    }

                                    @Override
                                    public void onCancelled(Callback.CancelledException e) {

                                    }

                                    @Override
                                    public void onFinished() {

                                    }
                                });
                            }
                            break;
                        case 100998://获取购物车商品清单失败
                            progressDialog.dismiss();
                            progressDialogisshow = false;
                            ToastUtil.showShort(mActivity, "获得购物车商品清单失败");
                            break;
                        case 100730://没有此用户
                            progressDialog.dismiss();
                            progressDialogisshow = false;
                            break;
                        case -201://未获取到token
                            progressDialog.dismiss();
                            progressDialogisshow = false;
                            break;
                        case -202:// 未登录
                            ShowDialogToLogin.show(mActivity);
                            break;
                        // After an expired token, the same call is retried with the same arguments
                        // when HttpLogin.login returns true. Its boolean result is used at once,
                        // so the retry only happens when login reports success by the time it
                        // returns.
                        case -203:// token过期
                            if (HttpLogin.login(mActivity)) {
                                GetGoodsList(isAdd, page, isResume);
                            }
                            break;
                        default:
                            progressDialog.dismiss();
                            progressDialogisshow = false;
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showShort(mActivity, "请求数据失败");
                progressDialog.dismiss();
                layoutWater.setClickable(true);
                layoutWood.setClickable(true);
                layoutEletricity.setClickable(true);
                layoutHardware.setClickable(true);
                layoutOil.setClickable(true);
                layoutTile.setClickable(true);
                progressDialogisshow = false;
                progressDialogisshow = false;
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 水类为亮起来
     *
     * @param checked
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setWater(Boolean checked) {
        // Besides setting the highlight, every setX call disables all six tabs. The tab branch in
        // onClick calls all six, which leaves the tabs disabled until a load callback re-enables
        // them. Alpha 1 marks the selected tab, and 0.6 dims the others.
        if (checked) {
            tvIconWater.setAlpha(1);
            tvWater.setAlpha(1);
            viewWater.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            tvIconWater.setAlpha((float) 0.6);
            tvWater.setAlpha((float) 0.6);
            viewWater.setBackground(null);
        }
        layoutWater.setClickable(false);
        layoutWood.setClickable(false);
        layoutEletricity.setClickable(false);
        layoutHardware.setClickable(false);
        layoutOil.setClickable(false);
        layoutTile.setClickable(false);
    }

    /**
     * 电类为亮起来
     *
     * @param checked
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setEletricity(Boolean checked) {
        if (checked) {
            tvIconEletricity.setAlpha(1);
            tvEletricity.setAlpha(1);
            viewEletricity.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            tvIconEletricity.setAlpha((float) 0.6);
            tvEletricity.setAlpha((float) 0.6);
            viewEletricity.setBackground(null);
        }
        layoutWater.setClickable(false);
        layoutWood.setClickable(false);
        layoutEletricity.setClickable(false);
        layoutHardware.setClickable(false);
        layoutOil.setClickable(false);
        layoutTile.setClickable(false);
    }

    /**
     * 木地板为亮起来
     *
     * @param checked
     */
    private void setWood(Boolean checked) {
        // Same as setWater, except the underline is cleared through a version check: setBackground
        // on API 16 and later, setBackgroundDrawable before that.
        if (checked) {
            tvIconWood.setAlpha(1);
            tvWood.setAlpha(1);
            viewWood.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            tvIconWood.setAlpha((float) 0.6);
            tvWood.setAlpha((float) 0.6);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewWood.setBackground(null);
            } else {
                viewWood.setBackgroundDrawable(null);
            }
        }
        layoutWater.setClickable(false);
        layoutWood.setClickable(false);
        layoutEletricity.setClickable(false);
        layoutHardware.setClickable(false);
        layoutOil.setClickable(false);
        layoutTile.setClickable(false);
    }

    /**
     * 瓷砖为亮起来
     *
     * @param checked
     */
    private void setTile(Boolean checked) {
        if (checked) {
            tvIconTile.setAlpha(1);
            tvTile.setAlpha(1);
            viewTile.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            tvIconTile.setAlpha((float) 0.6);
            tvTile.setAlpha((float) 0.6);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewTile.setBackground(null);
            } else {
                viewTile.setBackgroundDrawable(null);
            }
        }
        layoutWater.setClickable(false);
        layoutWood.setClickable(false);
        layoutEletricity.setClickable(false);
        layoutHardware.setClickable(false);
        layoutOil.setClickable(false);
        layoutTile.setClickable(false);
    }

    /**
     * 油漆为亮起来
     *
     * @param checked
     */
    private void setOil(Boolean checked) {
        if (checked) {
            tvIconOil.setAlpha(1);
            tvOil.setAlpha(1);
            viewOil.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            tvIconOil.setAlpha((float) 0.6);
            tvOil.setAlpha((float) 0.6);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewOil.setBackground(null);
            } else {
                viewOil.setBackgroundDrawable(null);
            }
        }
        layoutWater.setClickable(false);
        layoutWood.setClickable(false);
        layoutEletricity.setClickable(false);
        layoutHardware.setClickable(false);
        layoutOil.setClickable(false);
        layoutTile.setClickable(false);
    }

    /**
     * 五金为亮起来
     *
     * @param checked
     */
    private void setHardware(Boolean checked) {
        if (checked) {
            tvIconHardware.setAlpha(1);
            tvHardware.setAlpha(1);
            viewHardware.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            tvIconHardware.setAlpha((float) 0.6);
            tvHardware.setAlpha((float) 0.6);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHardware.setBackground(null);
            } else {
                viewHardware.setBackgroundDrawable(null);
            }
        }
        layoutWater.setClickable(false);
        layoutWood.setClickable(false);
        layoutEletricity.setClickable(false);
        layoutHardware.setClickable(false);
        layoutOil.setClickable(false);
        layoutTile.setClickable(false);
    }

    /**
     * 提交订单pop
     *
     * @param view
     */
    private void showConfirmOrderPopupWindows(final View view, final boolean isIntentSubmit) {
        // Fetches the cart again on every call rather than using cached totals. With
        // isIntentSubmit true it builds and shows the grouped cart popup. With false it is the
        // popup's confirm step, which dismisses the popup and opens SubmitOrderActivity if the
        // cart is still non-empty.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity,"https://sv1.shop-api.example/Service/Goodscart/get_cart_list"));
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
        params.addBodyParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(mActivity)));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                // 判断是否成功
                if (result.isSuccess()) {
                    JSONObject object = new JSONObject((Map) result.getData());
                    int code = object.optInt("code");
                    // The dialog is dismissed before the code is examined, so every response with
                    // the success flag ends the spinner, whatever its code.
                    progressDialog.dismiss();
                    progressDialogisshow = false;
                    switch (code) {
                        case 100997://获取购物车成功
                            goodsListModelList.clear();
                            get_cart_list_Object = new Gson().fromJson(s, Get_cart_list_Object.class);
                            tvPayMoney_num = "实付款： ￥" + df.format(Double.valueOf(get_cart_list_Object.getData().getData().getTotal().getGoods_price()));
                            getTvPayNum_num = get_cart_list_Object.getData().getData().getTotal().getTotal_number().toString().trim() + "";

                            // total stays null if this parse fails; it is only read while the
                            // popup is being built.
                            JSONObject total = null;
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                JSONObject dataObject2 = dataObject.getJSONObject("data");
                                total = dataObject2.getJSONObject("total");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Items are grouped by top_cat_id: the set yields each distinct id
                            // once, and a scan collects that id's items. For example, items in
                            // categories 3, 5, 3 give two groups, one with two items. Groups come
                            // in HashSet iteration order, not server order, and each is named
                            // after its first item's top_cat_name plus 料单.
                            Set<Integer> goodstype_set = new HashSet<>();
                            final List<GoodsArray> goodslist = new ArrayList<>();
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                JSONObject dataObject2 = dataObject.getJSONObject("data");
                                JSONArray goodslistArray = dataObject2.getJSONArray("goods_list");
                                int len = goodslistArray.length();
                                goodslist.clear();
                                for (int i = 0; i < len; i++) {
                                    JSONObject goodslistObject = goodslistArray.getJSONObject(i);
                                    GoodsArray goodsArray = new Gson().fromJson(goodslistObject.toString(),GoodsArray.class);
                                    goodslist.add(goodsArray);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            for (int i = 0; i < goodslist.size(); i++) {
                                // top_cat_id must hold a decimal integer, since parseInt converts
                                // it for both the set and the comparison below.
                                goodstype_set.add(Integer.parseInt(goodslist.get(i).getTop_cat_id()));
                            }
                            Iterator<Integer> iterator1 = goodstype_set.iterator();
                            while (iterator1.hasNext()) {
                                int catId = iterator1.next();
                                List<GoodsArray> goodsArrays = new ArrayList<>();
                                goodsArrays.clear();
                                for (int b = 0; b < goodslist.size(); b++) {
                                    if (catId == Integer.parseInt(goodslist.get(b).getTop_cat_id())) {
                                        goodsArrays.add(goodslist.get(b));
                                    }
                                }
                                GoodsListModel goodsListModel = new GoodsListModel();
                                goodsListModel.setCat_id(catId);
                                goodsListModel.setCat_name(goodsArrays.get(0).getTop_cat_name()+"料单");
                                goodsListModel.setGoodsArrays(goodsArrays);
                                goodsListModelList.add(goodsListModel);
                            }
                            // Both triggers are re-enabled once the cart has been read, whether or
                            // not a popup follows.
                            btnOk.setClickable(true);
                            relativeLayout.setClickable(true);
                            // A blank total_number means an empty cart: a toast is shown, and
                            // neither a popup nor the order screen is opened.
                            if (get_cart_list_Object.getData().getData().getTotal().getTotal_number().toString().trim().equals("")) {
                                ToastUtil.showShort(ShopActivity.this, "购物车商品为空");
                            } else {
                                // Each call with isIntentSubmit true inflates a new popup view and
                                // assigns new textnum_confirm and btnOk_confirm fields, and
                                // Add_to_cart later updates those fields.
                                if (isIntentSubmit == true) {
                                        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.confirm_order_popupwindow, null);
                                        ExpandableListView listView = (ExpandableListView) contentView.findViewById(R.id.elistView_pop_cart);
                                        textnum_confirm = (TextView) contentView.findViewById(R.id.text_fragment_shop_total_numbers);
                                        RelativeLayout layout = (RelativeLayout) contentView.findViewById(R.id.RelativeLayout_shop_icon_shopping);
                                        TextView textpaymoney_confirm = (TextView) contentView.findViewById(R.id.text_fragment_shop_pay_money);
                                        btnOk_confirm = (ButtonRectangle) contentView.findViewById(R.id.btn_fragment_shop_ok);
                                        TextView tvIconShoppingCart_confirm = (TextView) contentView.findViewById(R.id.text_fragment_shop_icon_shopping_cart);
                                        TextView text_fragment_shop_icon_shopping_cart = (TextView) contentView.findViewById(R.id.text_fragment_shop_icon_shopping_cart);
                                        text_fragment_shop_icon_shopping_cart.setTextColor(getResources().getColor(R.color.black));
                                        // The popup's totals come from the org.json total object,
                                        // while the bottom bar uses the Gson-decoded copy of the
                                        // same response.
                                        textnum_confirm.setText(total.optString("total_number"));
                                        textpaymoney_confirm.setText("实付款： ￥" + df.format(Double.valueOf(total.optString("goods_price"))));
                                        Typeface iconfont = Typeface.createFromAsset(mActivity.getAssets(), "iconfont.ttf");
                                        tvIconShoppingCart_confirm.setTypeface(iconfont);
                                        // adapter2 receives the popup's count and money views so
                                        // that its quantity changes can update them through
                                        // Add_to_cart.
                                        adapter2 = new ChangeCartGoodsListAdapter(goodsListModelList, mActivity,textnum_confirm,textpaymoney_confirm);
                                        listView.setAdapter(adapter2);
                                        // Every group is expanded up front, and the group click
                                        // listener below consumes taps, so groups stay open.
                                        for (int i = 0; i < adapter2.getGroupCount(); i++) {
                                            listView.expandGroup(i);
                                        }
                                        listView.setGroupIndicator(null);
                                        // Returning true marks the group click as handled, so
                                        // ExpandableListView never collapses a group.
                                        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                            @Override
                                            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                                                return true;
                                            }
                                        });
                                        // Collapsing or expanding a group hides the soft keyboard
                                        // and clears focus, which makes a focused quantity field
                                        // commit its value through its focus listener.
                                        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                                            @Override
                                            public void onGroupCollapse(int i) {
                                                InputMethodManager inputManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                if (getWindow().getCurrentFocus() != null){
                                                    inputManager.hideSoftInputFromWindow(ShopActivity.this.getCurrentFocus().getWindowToken(), 0);
                                                    getCurrentFocus().clearFocus();
                                                }
                                            }
                                        });
                                        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                            @Override
                                            public void onGroupExpand(int i) {
                                                InputMethodManager inputManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                if (getWindow().getCurrentFocus() != null){
                                                    inputManager.hideSoftInputFromWindow(ShopActivity.this.getCurrentFocus().getWindowToken(), 0);
                                                    getCurrentFocus().clearFocus();
                                                }
                                            }
                                        });
                                        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                            @Override
                                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                                // Clearing focus when a touch scroll begins makes a
                                                // focused quantity field lose focus. Its listener
                                                // then sends the typed value before the rows are
                                                // rebuilt.
                                                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                                                    View currentFocus = getCurrentFocus();
                                                    if(currentFocus!=null) {
                                                        currentFocus.clearFocus();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onScroll(AbsListView view,
                                                                 int firstVisibleItem, int visibleItemCount,
                                                                 int totalItemCount) {
                                                /* 滚动时调用 */
                                            }
                                        });

                                        LinearLayout layout1 = (LinearLayout) contentView.findViewById(R.id.layout_pop_cart_list);
                                        // The popup spans the full width, wraps its height, and is
                                        // focusable so its quantity fields can receive typed
                                        // input.
                                        popupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
                                        popupWindow.setTouchable(true);
                                        // Returning false leaves every touch to normal dispatch,
                                        // so the interceptor changes nothing.
                                        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                return false;
                                            }
                                        });
                                        // An empty BitmapDrawable background together with outside
                                        // touch lets a tap outside the popup dismiss it; on older
                                        // platform versions a PopupWindow without a background
                                        // does not dismiss that way.
                                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                                        popupWindow.setOutsideTouchable(true);
                                        // On dismiss the goods list is redrawn, so quantities
                                        // edited in the popup, which the child handlers already
                                        // wrote into goodsLists, become visible.
                                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                adapter1.notifyDataSetChanged();
                                            }
                                        });
                                        // Tapping layout1 closes the popup, which triggers the
                                        // redraw in the dismiss listener above.
                                        layout1.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                popupWindow.dismiss();

                                            }
                                        });
                                        //    设置pop界面
                                        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                                        // Confirm calls this method again with isIntentSubmit
                                        // false. The cart is fetched once more, so the order
                                        // screen only opens if the cart is still non-empty at that
                                        // moment.
                                        btnOk_confirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                showConfirmOrderPopupWindows(btnOk_confirm,false);
                                            }
                                        });
                                } else {
                                    // This branch is reached only from the popup's confirm button,
                                    // so popupWindow is already set when it is dismissed here.
                                    popupWindow.dismiss();
                                    Intent itOk = new Intent(mActivity, SubmitOrderActivity.class);
                                    startActivity(itOk);
                                }
                            }
                            break;
                        case 100998://获取购物车商品清单失败
                            ToastUtil.showShort(mActivity, "获得购物车商品清单失败");
                            btnOk.setClickable(true);
                            relativeLayout.setClickable(true);
                            break;
                        case -202:// 未登录
                            ShowDialogToLogin.show(mActivity);
                            btnOk.setClickable(true);
                            relativeLayout.setClickable(true);
                            break;
                        // After an expired token, the popup request is retried with the same view
                        // and mode when login succeeds; otherwise both triggers are re-enabled.
                        case -203:// token过期
                            if (HttpLogin.login(mActivity)) {
                                showConfirmOrderPopupWindows(view, isIntentSubmit);
                            } else {
                                btnOk.setClickable(true);
                                relativeLayout.setClickable(true);
                            }
                            break;
                        default:
                            btnOk.setClickable(true);
                            relativeLayout.setClickable(true);
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showShort(mActivity, "请求数据失败");
                progressDialog.dismiss();
                progressDialogisshow = false;
                btnOk.setClickable(true);
                relativeLayout.setClickable(true);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Back closes an open drawer and consumes the key. Otherwise back starts or completes the
     * double-press exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            if (isOpen) {
                drawerLayout.closeDrawers();
                return true;
            } else {
                exitBy2Click(); // 调用双击退出函数
            }
        }
        return false;
    }

    /**
     * The first back press sets isExit, shows a hint, and schedules a Timer task that clears the
     * flag after 2000 ms. A second press within that window reports a pause to MobclickAgent,
     * finishes the activity and ends the whole process with System.exit(0), which also ends any
     * other activities of the app.
     */
    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            ToastUtil.showShort(this, "再按一次退出程序");
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            MobclickAgent.onPause(mActivity);
            finish();
            System.exit(0);
        }
    }

    /**
     * 添加到购物车
     */
    private void Add_to_cart(final String goods_id, final String goods_number, final TextView view_num, final TextView view_money) {
        // Sends the item's new absolute quantity, not a change: every caller passes the count
        // after its edit, so tapping plus on a row showing 2 sends 3 and clearing a field sends 0.
        // view_num and view_money are non-null only when the call comes from the cart popup, and
        // then they receive the new totals as well.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity,"https://sv1.shop-api.example/Service/Goodscart/add_to_cart"));
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
        params.addBodyParameter("goods_id", goods_id);
        params.addBodyParameter("goods_number", goods_number);
        params.addBodyParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(mActivity)));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                // 判断是否成功
                if (result.isSuccess()) {
                    JSONObject object = new JSONObject((Map) result.getData());
                    int code = object.optInt("code");
                    switch (code) {
                        case 100127://添加购物车成功
                            add_to_cart_Object = new Gson().fromJson(s, Add_to_cart_Object.class);
                            tvPayMoney_num = "实付款：￥" + df.format(Double.valueOf(add_to_cart_Object.getData().getCart_details().getCart_goods().getTotal().getGoods_price()));
                            getTvPayNum_num = add_to_cart_Object.getData().getCart_details().getCart_goods().getTotal().getTotal_number().toString().trim()+"";
                            // These views only come from the popup adapter, so list-row edits
                            // update only the bottom bar further down.
                            if (view_num != null) {
                                view_num.setText(getTvPayNum_num+"");
                            }
                            if (view_money != null) {
                                view_money.setText(tvPayMoney_num);
                            }
                            // A blank total means the cart is now empty. The popup's confirm
                            // button is grayed and its badge hidden (only for popup callers), the
                            // bottom bar shows 0.00 with a gray button and no badge, and any popup
                            // that exists is dismissed. btnOk_confirm and textnum_confirm belong
                            // to the most recently built popup.
                            if (getTvPayNum_num.equals("")) {
                                if (view_num != null || view_money != null) {
                                    btnOk_confirm.setBackgroundColor(getResources().getColor(R.color.gray));
                                    textnum_confirm.setVisibility(View.GONE);
                                }
                                tvPayMoney.setText("实付款：￥ 0.00");
                                btnOk.setBackgroundColor(getResources().getColor(R.color.light_gray));
                                tvTotalNumber.setVisibility(View.GONE);
                                if (popupWindow != null) {
                                    popupWindow.dismiss();
                                }
                            } else {
                                btnOk.setBackgroundColor(getResources().getColor(R.color.radioButton_checked));
                                tvTotalNumber.setVisibility(View.VISIBLE);
                                tvPayMoney.setText(tvPayMoney_num + "");
                                tvTotalNumber.setText(getTvPayNum_num + "");
                            }
                            break;
                        case -202:// 未登录
                            ShowDialogToLogin.show(mActivity);
                            break;
                        // After an expired token, the same quantity is resent with the same target
                        // views when login succeeds.
                        case -203:// token过期
                            if (HttpLogin.login(mActivity)) {
                                Add_to_cart(goods_id, goods_number, view_num, view_money);
                            }
                            break;
                        case 100128://加入购物车失败
                            ToastUtil.showShort(mActivity, "加入购物车失败");
                            break;
                        case 100167://该商品已经下架
                            ToastUtil.showShort(mActivity, "该商品已经下架");
                            break;
                        case 100169://该商品不能单独销售
                            ToastUtil.showShort(mActivity, "该商品不能单独销售");
                            break;
                        case 100723://商品不存在
                            ToastUtil.showShort(mActivity, "商品不存在");
                            break;
                        case 100724://购买的商品数量大于商品库存
                            ToastUtil.showShort(mActivity, "购买的商品数量大于商品库存");
                            break;
                        case 100725://货品短缺
                            ToastUtil.showShort(mActivity, "货品短缺");
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showShort(mActivity, "请求数据失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Unregisters the connectivity receiver that onCreate registered through registerReceiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    //注册，用户接收广播
    private void registerReceiver(){
        // Listens for connectivity changes for the life of the activity.
        IntentFilter filter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver=new MyNetStatusReceiver();
        registerReceiver(myReceiver,filter);
        // The receiver is called once directly so the current network state is checked at once.
        // onReceive never reads its intent, so passing null works.
        myReceiver.onReceive(mActivity,null);
    }
    //取消注册广播
    private void unregisterReceiver(){
        unregisterReceiver(myReceiver);
    }

    /**
     * 内部类，广播接收器
     */
    private class MyNetStatusReceiver extends BroadcastReceiver {
        /**
         * When there is no active network, NoWifiActivity is started. When a network is active,
         * the NoWifiActivity instance recorded in its static field is finished and the field is
         * cleared, so a regained connection closes that screen.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  //状态为3g时的对象
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); //状态为wifi时的对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if(networkInfo==null){
                Intent it = new Intent(mActivity,NoWifiActivity.class);
                startActivity(it);
            }
            else{
                if(NoWifiActivity.activity!=null) {
                    NoWifiActivity.activity.finish();
                    NoWifiActivity.activity = null;
                }
            }
        }
    }

    /**
     * Renders goods rows whose quantity controls write straight to the cart. index holds the
     * position whose controls were last touched, and listener says whether the next text change
     * comes from user typing. Together they limit cart writes from the TextWatcher to the row the
     * user touched.
     */
    public class ShopFragmentContentAdapter extends BaseAdapter {
        private List<Goods.DataBean.GoodslistBean> goodsLists;
        private Context context;
        /**
         * -1 means no row has been touched yet, so the watcher's index check fails for every row
         * until a touch or a button tap sets it.
         */
        private int index = -1;
        /**
         * Set true by a touch on a quantity field and false by the plus and minus buttons, so text
         * set by those buttons does not trigger a second cart write from the watcher.
         */
        private boolean listener = false;

        public ShopFragmentContentAdapter(List<Goods.DataBean.GoodslistBean> goodsLists, Context context) {
            this.goodsLists = goodsLists;
            this.context = context;
        }

        @Override
        public int getCount() {
            return goodsLists.size();
        }

        @Override
        public Object getItem(int i) {
            return goodsLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A new row view is inflated on every call and the recycled view is ignored, so each row
         * gets fresh listeners and no watcher from another position stays attached.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Clearing focus first lets a field being edited fire its focus listener before rows
            // are rebuilt by a notify.
            View currentFocus = mActivity.getCurrentFocus();
            if(currentFocus!=null) {
                currentFocus.clearFocus();
            }
            viewHolder holder = new viewHolder();
            // The view is always inflated fresh, so each row has exactly one TextWatcher and one
            // set of listeners.
            view = LayoutInflater.from(context).inflate(R.layout.item_list_fragment_shop_content, null);
            holder.image = (ImageView) view.findViewById(R.id.image_item_list_fragment_shop_content);
            holder.editText = (MaterialEditText) view.findViewById(R.id.edit_item_list_fragment_shop_content_number);
            holder.tvName = (TextView) view.findViewById(R.id.text_item_list_fragment_shop_content_name);
            holder.tvStandard = (TextView) view.findViewById(R.id.text_item_list_fragment_shop_content_standard);
            holder.tvAuxiliary = (TextView) view.findViewById(R.id.text_item_list_fragment_shop_content_auxiliary);
            holder.tvPrice = (TextView) view.findViewById(R.id.text_item_list_fragment_shop_content_price);

            holder.tvRemove = (TextView) view.findViewById(R.id.text_item_shop_content_remove);
            holder.tvAdd = (TextView) view.findViewById(R.id.text_item_shop_content_add);

            holder.btn1 = (Button) view.findViewById(R.id.btn1);
            holder.btn2 = (Button) view.findViewById(R.id.btn2);

            view.setTag(holder);

            //fragment按钮增加标签
            holder.tvAdd.setTag(i);
            // Each control carries its row position as a tag, which the click and touch handlers
            // copy into index.
            holder.tvRemove.setTag(i);
            holder.editText.setTag(i);

            Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
            holder.tvRemove.setTypeface(iconfont);
            holder.tvAdd.setTypeface(iconfont);

            holder.tvName.setText(goodsLists.get(i).getGoods_name());
            holder.tvStandard.setText(goodsLists.get(i).getExtended_information());
            holder.tvAuxiliary.setText("赠" + goodsLists.get(i).getVirtual_money()+"辅材币");
            holder.tvPrice.setText("￥" + goodsLists.get(i).getShop_price());
            //fragment按钮显示
            if (goodsLists.get(i).getShop_price().equals("0")) {
                // A shop_price of exactly "0" hides the plus button and shows the joinSFC string
                // in place of a price.
                holder.tvAdd.setVisibility(View.INVISIBLE);
                holder.tvPrice.setText(getResources().getString(R.string.joinSFC));
            } else {
                holder.tvAdd.setVisibility(View.VISIBLE);
            }
            // A virtual money value of 0 hides the bonus label. The value is parsed as an integer
            // after trimming, so it must hold digits.
            if(Integer.valueOf(goodsLists.get(i).getVirtual_money().toString().trim()) == 0){
                holder.tvAuxiliary.setVisibility(View.INVISIBLE);
            }else{
                holder.tvAuxiliary.setVisibility(View.VISIBLE);
            }
            // The text is filled before the TextWatcher is attached, so showing the current
            // quantity does not trigger a cart write.
            if (goodsLists.get(i).getShop_num() != 0) {
                holder.editText.setText("" + goodsLists.get(i).getShop_num());
            }
            final ImageOptions imageOptions = new ImageOptions.Builder()
                    .setSize(DensityUtil.dip2px(120.0F), DensityUtil.dip2px(120.0F))
                    .setRadius(DensityUtil.dip2px(5))
                    .setCrop(false)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.drawable.no_picture)
                    .setFailureDrawableId(R.drawable.icon_error).build();
            // xUtils loads the thumbnail at 120 dp square with 5 dp rounded corners,
            // center-cropped, showing a placeholder while loading and an error image on failure.
            x.image().bind(holder.image, goodsLists.get(i).getGoods_thumb(), imageOptions);
            final viewHolder finalHolder1 = holder;

            /**
             * 手动输入产品数量
             */
            holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Gaining focus puts the caret at the end of the text. Losing focus with a
                    // blank field hides the minus button and the field itself, and turns the plus
                    // icon black.
                    if (b) {
                        finalHolder1.editText.setSelection(finalHolder1.editText.getText().toString().trim().length());
                    } else {
                        if (finalHolder1.editText.getText().toString().trim().equals("")) {
                            finalHolder1.tvRemove.setVisibility(View.INVISIBLE);
                            finalHolder1.editText.setVisibility(View.INVISIBLE);
                            finalHolder1.tvAdd.setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }
            });

            // A one-element array lets the anonymous watcher update the last committed quantity
            // text; it starts as the row's shop_num, for example "0".
            final String[] nums = {i + ""};
            nums[0] = goodsLists.get(i).getShop_num() + "";

            holder.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Example: the user touches row 4, which sets index to 4 and listener to true,
                    // and types 5 over 2. The text differs from the stored 2, so nums becomes 5,
                    // shop_num becomes 5 and the cart receives 5; clearing the field sends 0
                    // instead. If the text equals the last committed value, or the change is on a
                    // row other than index, the controls are hidden and nothing is sent.
                    if (listener == true) {
                        if ((nums[0].equals(finalHolder1.editText.getText().toString().trim()) && !nums[0].equals(""))||index != i) {
                            finalHolder1.tvRemove.setVisibility(View.INVISIBLE);
                            finalHolder1.editText.setVisibility(View.INVISIBLE);
                            finalHolder1.tvAdd.setTextColor(context.getResources().getColor(R.color.black));
                        } else {
                            nums[0] = finalHolder1.editText.getText().toString().trim();
                            if (!nums[0].equals("") && nums[0] != null) {
                                finalHolder1.editText.setSelection(nums[0].length());
                                goodsLists.get(i).setShop_num(Integer.parseInt(nums[0]));
                                Add_to_cart(String.valueOf(goodsLists.get(i).getGoods_id()), nums[0], null, null);
                            } else {
                                goodsLists.get(i).setShop_num(0);
                                Add_to_cart(String.valueOf(goodsLists.get(i).getGoods_id()), "0", null, null);
                            }
                        }
                    }
                }
            });

            //根据数量显示加减按钮
            if (Integer.valueOf(String.valueOf(goodsLists.get(i).getShop_num() + "")) == 0) {
                // The minus button and the field appear only when the row already has a quantity;
                // with 0, only the plus icon shows, drawn in black.
                holder.tvRemove.setVisibility(View.INVISIBLE);
                holder.editText.setVisibility(View.INVISIBLE);
                holder.tvAdd.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                holder.tvRemove.setVisibility(View.VISIBLE);
                holder.editText.setVisibility(View.VISIBLE);
                holder.tvAdd.setTextColor(context.getResources().getColor(R.color.radioButton_checked));
            }

            // Both overlay buttons open the same detail screen with the row's goods id and from
            // set to shop.
            holder.btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent itDetail = new Intent(mActivity, GoodsDetailActivity.class);
                    itDetail.putExtra("goodid", goodsLists.get(i).getGoods_id());
                    itDetail.putExtra("from", "shop");
                    startActivity(itDetail);
                }
            });

            holder.btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent itDetail = new Intent(mActivity, GoodsDetailActivity.class);
                    itDetail.putExtra("goodid", goodsLists.get(i).getGoods_id());
                    itDetail.putExtra("from", "shop");
                    startActivity(itDetail);
                }
            });

            final viewHolder finalHolder = holder;
            // Copies the row's tag into index, then, when the quantity is above 0, decrements both
            // the local number and shop_num and sends the new count; for example 1 becomes 0 and
            // sends 0. listener is cleared first so the setText at the end does not make the
            // watcher send a second write. At 0 the controls are hidden, and a tap at 0 sends
            // nothing.
            holder.tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index = Integer.parseInt(view.getTag().toString());
                    int number = Integer.parseInt(goodsLists.get(i).getShop_num() + "");
                    if (number > 0) {
                        number --;
                        goodsLists.get(i).setShop_num(goodsLists.get(i).getShop_num() - 1);
                        listener = false;
                        Add_to_cart(String.valueOf(goodsLists.get(i).getGoods_id()), String.valueOf(number), null, null);
                    }
                    if (number == 0) {
                        finalHolder.tvRemove.setVisibility(View.INVISIBLE);
                        finalHolder.editText.setVisibility(View.INVISIBLE);
                        finalHolder.tvAdd.setTextColor(getResources().getColor(R.color.black));
                    }
                    finalHolder.editText.setText("" + number);
                }
            });

            holder.tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's tag becomes index, and the current quantity is read from the model
                    // rather than from the field.
                    index = Integer.parseInt(view.getTag().toString());
                    int number = Integer.parseInt(goodsLists.get(i).getShop_num() + "");
                    // A tap at 9999 does nothing. Otherwise 0 becomes 1, which also reveals the
                    // controls, and any other count grows by one; the field text is set before the
                    // cart request is sent.
                    if (number != 9999) {
                        if (number == 0) {
                            finalHolder.tvRemove.setVisibility(View.VISIBLE);
                            finalHolder.editText.setVisibility(View.VISIBLE);
                            finalHolder.tvAdd.setTextColor(context.getResources().getColor(R.color.radioButton_checked));
                        }
                        number ++;
                        goodsLists.get(i).setShop_num(goodsLists.get(i).getShop_num() + 1);
                        listener = false;
                        finalHolder.editText.setText("" + number);
                        Add_to_cart(String.valueOf(goodsLists.get(i).getGoods_id()), String.valueOf(number), null, null);
                    }
                }
            });

            holder.editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // On ACTION_UP the row is recorded and typing is armed by setting listener to
                    // true. Returning false lets the EditText still take focus and open the
                    // keyboard.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        index = Integer.parseInt(view.getTag().toString());
                        finalHolder1.editText.setSelection(finalHolder1.editText.getText().toString().trim().length());
                        listener = true;
                    }
                    return false;
                }
            });
            return view;
        }

        class viewHolder {
            ImageView image;
            MaterialEditText editText;
            TextView tvName;
            TextView tvStandard;
            TextView tvAuxiliary;
            TextView tvPrice;

            TextView tvRemove;
            TextView tvAdd;
            Button btn1;
            Button btn2;
        }
    }

    /**
     * Side list of subcategories. Unlike the goods adapter, it reuses recycled views through the
     * holder, which is safe because each row only shows text and colors and has no listeners.
     */
    public class ShopFragmentSideAdapter extends BaseAdapter {
        private List<ShopSide> data;
        private Context context;

        public ShopFragmentSideAdapter(List<ShopSide> data, Context context) {
            this.data = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A null view is inflated and given a holder; a recycled view already carries its
            // holder in the tag.
            viewHolder holder = null;
            if (view == null) {
                holder = new viewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_list_fragment_shop_side, null);
                holder.tvName = (TextView) view.findViewById(R.id.text_item_list_fragment_shop_side);
                holder.layout = (LinearLayout) view.findViewById(R.id.layout_item_list_fragment_shop_side);
                holder.view = view.findViewById(R.id.view_item_list_fragment_shop_side);
                view.setTag(holder);
            } else {
                holder = (viewHolder) view.getTag();
            }
            holder.tvName.setText(data.get(i).getCat_name().toString());
            // The checked row gets highlighted text, a visible indicator and a white background;
            // the other rows get black text, a hidden indicator and a gray background. initData
            // and the item listener keep exactly one row checked.
            if (data.get(i).getChecked()==true) {
                holder.tvName.setTextColor(mActivity.getResources().getColor(R.color.radioButton_checked));
                holder.view.setVisibility(View.VISIBLE);
                holder.layout.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
            } else {
                holder.tvName.setTextColor(mActivity.getResources().getColor(R.color.black));
                holder.view.setVisibility(View.INVISIBLE);
                holder.layout.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
            }
            return view;
        }

        class viewHolder {
            TextView tvName;
            LinearLayout layout;
            View view;
        }
    }

    /**
     * 购物车料单适配器
     */
    public class ChangeCartGoodsListAdapter extends BaseExpandableListAdapter {
        /**
         * Groups are the entries of goodsListModelList, since showConfirmOrderPopupWindows passes
         * that list, so data and the handlers' direct goodsListModelList calls refer to the same
         * objects. Each quantity change updates the popup item and every goodsLists row with the
         * same goods id, redraws the main list, and sends the new count through Add_to_cart with
         * the popup's total views.
         */
        private List<GoodsListModel> data;
        private Context context;
        /**
         * The popup's count and money views, passed to every Add_to_cart call from this adapter so
         * the popup totals follow each change.
         */
        private TextView view_num;
        private TextView view_money;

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
        public int getChildrenCount(int i) {
            return data.get(i).getGoodsArrays().size();
        }

        @Override
        public Object getGroup(int i) {
            return data.get(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            return data.get(i).getGoodsArrays().get(i1);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Group headers only show the category name, so recycled views are reused.
         */
        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_goods_list_group, null);
            }
            TextView tvName = (TextView) view.findViewById(R.id.text_item_goods_list_group_name);
            tvName.setText(data.get(i).getCat_name()+"");
            return view;
        }

        /**
         * Clears focus first, so an edited quantity field commits through its focus listener
         * before the child views are rebuilt. Like the goods adapter, it always inflates a fresh
         * view, so listeners never carry over between children.
         */
        @Override
        public View getChildView(final int i, final int i1, boolean b, View view, ViewGroup viewGroup) {
            View currentFocus = mActivity.getCurrentFocus();
            if(currentFocus!=null) {
                currentFocus.clearFocus();
            }
            final viewHolder holder = new viewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_cart_goods_list_child, null);
            holder.image = (ImageView) view.findViewById(R.id.image_item_cart_goods_list_child);
            holder.tvName = (TextView) view.findViewById(R.id.text_item_cart_goods_list_child_name);
            holder.tvContent = (TextView) view.findViewById(R.id.text_item_cart_goods_list_child_content);
            holder.tvPrice = (TextView) view.findViewById(R.id.text_item_cart_goods_list_child_price);

            //pop框按钮
            holder.linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout_shop_pop);
            holder.tvIconRemove = (TextView) view.findViewById(R.id.text_item_cart_goods_list_child_icon_remove);
            holder.tvIconAdd = (TextView) view.findViewById(R.id.text_item_cart_goods_list_child_icon_add);
            holder.editNumber = (EditText) view.findViewById(R.id.edit_item_cart_goods_list_child_number);

            Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
            holder.tvIconAdd.setTypeface(iconfont);
            holder.tvIconRemove.setTypeface(iconfont);

            view.setTag(holder);
            holder.tvIconAdd.setTag(i1);
            holder.tvIconRemove.setTag(i1);
            holder.editNumber.setTag(i1);
            //pop框显示
            holder.tvName.setText(data.get(i).getGoodsArrays().get(i1).getGoods_name());
            holder.tvContent.setText(data.get(i).getGoodsArrays().get(i1).getExtended_information());
            holder.tvPrice.setText("￥" + data.get(i).getGoodsArrays().get(i1).getGoods_price());

            // A count of 0 hides the minus button and the number box; any other count shows both
            // and fills the box. The text is set before the focus listener exists, so filling it
            // triggers nothing.
            if (data.get(i).getGoodsArrays().get(i1).getGoods_number() == 0) {
                holder.tvIconRemove.setVisibility(View.INVISIBLE);
                holder.linearLayout.setVisibility(View.INVISIBLE);
                holder.tvIconAdd.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                holder.tvIconRemove.setVisibility(View.VISIBLE);
                holder.linearLayout.setVisibility(View.VISIBLE);
                holder.tvIconAdd.setTextColor(context.getResources().getColor(R.color.radioButton_checked));
                holder.editNumber.setText(data.get(i).getGoodsArrays().get(i1).getGoods_number() + "");
            }

            final ImageOptions imageOptions = new ImageOptions.Builder()
                    .setSize(DensityUtil.dip2px(120.0F), DensityUtil.dip2px(120.0F))
                    .setRadius(DensityUtil.dip2px(5))
                    .setCrop(false)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.drawable.no_picture).setFailureDrawableId(R.drawable.no_picture).build();
            x.image().bind(holder.image, data.get(i).getGoodsArrays().get(i1).getGoods_thumb(), imageOptions);
            final viewHolder finalHolder1 = holder;
            holder.editNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean b) {
                    // On losing focus the typed count is committed. A blank field becomes 0 and
                    // hides the controls, and a number is stored in the popup item. Every
                    // goodsLists row with the same goods id then gets the count, the main list is
                    // redrawn, and the cart receives the field text, which by that point is 0 for
                    // a blank entry.
                    if (!b) {
                        finalHolder1.tvIconAdd.setClickable(true);
                        int len = goodsLists.size();
                        if (finalHolder1.editNumber.getText().toString().trim().equals("")) {
                            finalHolder1.editNumber.setText(String.valueOf(0));
                            finalHolder1.tvIconRemove.setVisibility(View.INVISIBLE);
                            finalHolder1.linearLayout.setVisibility(View.INVISIBLE);
                            finalHolder1.tvIconAdd.setTextColor(context.getResources().getColor(R.color.black));
                            goodsListModelList.get(i).getGoodsArrays().get(i1).setGoods_number(0);
                        } else {
                            int number = Integer.parseInt(finalHolder1.editNumber.getText().toString());
                            goodsListModelList.get(i).getGoodsArrays().get(i1).setGoods_number(number);
                        }
                        // goodsLists ids are compared with the popup item's id converted to a
                        // String, and each matching row receives the count.
                        for (int jj = 0; jj < len; jj++) {
                            if (goodsLists.get(jj).getGoods_id().equals(String.valueOf(data.get(i).getGoodsArrays().get(i1).getGoods_id()))) {
                                if (finalHolder1.editNumber.getText().toString().trim().equals("")) {
                                    goodsLists.get(jj).setShop_num(0);
                                } else {
                                    int number = Integer.parseInt(finalHolder1.editNumber.getText().toString());
                                    goodsLists.get(jj).setShop_num(number);
                                }
                            }
                        }
                        adapter1.notifyDataSetChanged();
                        Add_to_cart(String.valueOf(data.get(i).getGoodsArrays().get(i1).getGoods_id()), finalHolder1.editNumber.getText() + "", view_num, view_money);
                    }
                }
            });
            // Reads the count from the field, where blank counts as 0. Above 0 it decrements,
            // updates goodsLists and the popup item, redraws the main list, sends the new count
            // and shows it; for example 2 becomes 1 and sends 1. At 0 the controls are hidden and
            // nothing is sent.
            holder.tvIconRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int number;
                    if ("".equals(finalHolder1.editNumber.getText().toString())) {
                        number = 0;
                    } else {
                        number = Integer.parseInt(finalHolder1.editNumber.getText().toString());
                    }
                    if (number > 0) {
                        number = number - 1;
                        finalHolder1.tvIconAdd.setClickable(true);
                        int len = goodsLists.size();
                        for (int jj = 0; jj < len; jj++) {
                            if (goodsLists.get(jj).getGoods_id().equals(String.valueOf(data.get(i).getGoodsArrays().get(i1).getGoods_id()))) {
                                goodsLists.get(jj).setShop_num(number);
                            }
                        }
                        goodsListModelList.get(i).getGoodsArrays().get(i1).setGoods_number(number);
                        adapter1.notifyDataSetChanged();
                        Add_to_cart(String.valueOf(data.get(i).getGoodsArrays().get(i1).getGoods_id()), String.valueOf(number), view_num, view_money);
                        finalHolder1.editNumber.setText(number + "");
                    }
                    if (number == 0) {
                        finalHolder1.tvIconRemove.setVisibility(View.INVISIBLE);
                        finalHolder1.linearLayout.setVisibility(View.INVISIBLE);
                        finalHolder1.tvIconAdd.setTextColor(context.getResources().getColor(R.color.black));
                    }
                }
            });
        // Reads the count from the field, where blank counts as 0. At 9999 the tap does nothing.
        // Otherwise 0 becomes 1, which reveals the controls, and any count grows by one; the new
        // value goes to goodsLists, the popup item, the main list redraw and the cart, and the
        // field shows it.
        holder.tvIconAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int number;
                if("".equals(finalHolder1.editNumber.getText().toString())) {
                    number = 0;
                }else{
                    number = Integer.parseInt(finalHolder1.editNumber.getText().toString());
                }
                if (number != 9999) {
                    if (number == 0) {
                        finalHolder1.tvIconRemove.setVisibility(View.VISIBLE);
                        finalHolder1.linearLayout.setVisibility(View.VISIBLE);
                        finalHolder1.tvIconAdd.setTextColor(context.getResources().getColor(R.color.radioButton_checked));
                    }
                    number = number + 1;
                    int len = goodsLists.size();
                    for (int jj = 0; jj < len; jj++) {
                        if (goodsLists.get(jj).getGoods_id().equals(String.valueOf(data.get(i).getGoodsArrays().get(i1).getGoods_id()))) {
                            goodsLists.get(jj).setShop_num(number);
                        }
                    }
                    goodsListModelList.get(i).getGoodsArrays().get(i1).setGoods_number(number);
                    adapter1.notifyDataSetChanged();
                    Add_to_cart(String.valueOf(data.get(i).getGoodsArrays().get(i1).getGoods_id()), String.valueOf(number), view_num, view_money);
                    finalHolder1.editNumber.setText(number + "");
                }
            }
        });
        return view;
        }

        /**
         * Children are not selectable, so taps in a child row reach only its own buttons and
         * number field.
         */
        @Override
        public boolean isChildSelectable(int i, int i1) {
            return false;
        }

        //pop适配器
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
}
