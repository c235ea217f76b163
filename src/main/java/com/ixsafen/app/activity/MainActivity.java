/*
 * Builds the app's home screen: a side drawer menu, two auto-scrolling ad carousels, a three-item
 * special-offer panel, a grid of low-price goods, and tabs holding six trade fragments. onCreate
 * starts four HTTP requests in initData, binds views in initView, then registers a connectivity
 * receiver. initData runs before initView, yet its callbacks fill infos1, infos2, favorable1 and
 * favorable2 and write to views that initView assigns, so they rely on the responses arriving
 * after onCreate has returned. Most navigation clicks start another activity and finish this one.
 * The static mActivity, handler and Position let other classes reach this screen, its message
 * handler and the selected tab.
 */
package com.ixsafen.app.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixsafen.app.R;
import com.ixsafen.app.adapter.FragmentAdapter;
import com.ixsafen.app.adapter.MainHotGridAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.cycleviewpager.lib.CycleViewPager;
import com.ixsafen.app.domin.Favorable;
import com.ixsafen.app.domin.HomeImage;
import com.ixsafen.app.domin.MainGoodsList;
import com.ixsafen.app.fragment.EventEletricityFragment;
import com.ixsafen.app.fragment.EventHardwareFragment;
import com.ixsafen.app.fragment.EventOilFragment;
import com.ixsafen.app.fragment.EventTileFragment;
import com.ixsafen.app.fragment.EventWaterFragment;
import com.ixsafen.app.fragment.EventWoodFragment;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.utils.CallPhone;
import com.ixsafen.app.utils.SetGridviewHight;
import com.ixsafen.app.utils.ToastUtil;
import com.ixsafen.app.utils.ViewFactory;
import com.ixsafen.app.views.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

public class MainActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Set at the start of onCreate and used as the Context in listeners, callbacks and the
     * receiver. Other classes can also reach the current home screen through it.
     */
    public static MainActivity mActivity;
    /**
     * Created in initView. Values 0 to 5 resize the tab pager to that tab's fragment, 10 opens
     * NoWifiActivity, 11 closes it, and -1 restores the default 512dp pager height.
     */
    public static Handler handler;
    private TextView tvIconWater, tvIconEletrycity, tvIconWood, tvIconTile, tvIconOil, tvIconHardware;
    private TextView tvTextMain, tvIconMain, tvIconShop, tvIconOrder, tvIconPersonal, tvIconRebate, tvIconSite, tvIconSetting, tvIconOnline;
    private CircleImageView imageHead;
    private TextView tvNickName;
    private LinearLayout layoutMain, layoutShop, layoutPersonal, layoutOrderCenter, layoutRebate, layoutShopSite, layoutPersonalSetting, layoutServiceOnline;
    private DrawerLayout drawerLayout;
    private CycleViewPager cycleViewPager1, cycleViewPager2;
    private LinearLayout layoutEletrycityShop, layoutIconHardwareShop, layoutIconOilShop, layoutIconTileShop, layoutIconWoodShop, layoutIconWaterShop;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentAdapter adapter;
    private GridView gridViewHot;
    private TextView tvBack, tvTitle, tvService, tvChange;
    /**
     * Set by the drawer listener when the drawer opens or closes. onKeyDown reads it, so a back
     * press closes an open drawer instead of counting toward exit.
     */
    private boolean isOpen = false;
    private MyListener listener = new MyListener();
    //两组轮播图
    private List<ImageView> views1 = new ArrayList<ImageView>();
    /**
     * Carousel image views. Each list ends up two entries longer than its matching infos list,
     * because the last and first images are copied to the two ends for wrap-around.
     */
    private List<ImageView> views2 = new ArrayList<ImageView>();
    /**
     * Ad records parsed from the first and second ad requests. The click listeners receive entries
     * from these lists, and the carousel builders index into them.
     */
    private List<HomeImage> infos1 = new ArrayList<HomeImage>();
    private List<HomeImage> infos2 = new ArrayList<HomeImage>();

    //广播
    private MyNetStatusReceiver myReceiver;

    //特价商品
    private List<Favorable> favorable1 = new ArrayList<Favorable>();
    /**
     * favorable1 holds the type-1 request with limit 3, which feeds the three-item panel.
     * favorable2 holds the type-2 request with limit 10, which feeds the hot grid and its click
     * positions.
     */
    private List<Favorable> favorable2 = new ArrayList<Favorable>();
    private TextView textView_sale_left_name, textView_sale_left_standard, textView_sale_left_gold, textView_sale_left_money;
    private TextView textView_sale_right_top_name, textView_sale_right_top_standard, textView_sale_right_top_gold, textView_sale_right_top_money;
    private TextView textView_sale_right_bottom_name, textView_sale_right_bottom_standard, textView_sale_right_bottom_gold, textView_sale_right_bottom_money;
    private ImageView imageView_sale_left, imageView_sale_right_top, imageView_sale_right_bottom;
    private LinearLayout linearLayout_sale_left, linearLayout_sale_right_top, linearLayout_sale_right_bottom;
    /**
     * Static, so the double-press exit state is shared by every instance. A Timer thread resets it
     * to false two seconds after the first press.
     */
    private static Boolean isExit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before anything else so that every listener, callback and the receiver below
        // can use it as their Context.
        mActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication.getInstance().addActivity(this);
        // Only starts the network requests. The views they write to are bound by initView on the
        // next line.
        initData();
        initView();
        // Registered last, once the views exist. Registration also runs one immediate network
        // check.
        registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so that changes made on other screens, such as a new avatar,
        // nickname or company, show up when the user returns.
        String img = MyPreferenceManager.getHeadImg(mActivity);
        if (!(img == null || "".equals(img))) {
            ImageLoader.getInstance().displayImage(MyPreferenceManager.getHeadImg(mActivity), imageHead);
        }
        tvNickName.setText("昵称：" + MyPreferenceManager.getNickName(mActivity));
        // A null company name leaves whatever text the title already holds.
        if (MyPreferenceManager.getCompanyName(mActivity) != null) {
            tvTitle.setText(MyPreferenceManager.getCompanyName(mActivity));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        // Each case 0 to 5 passes its own number as the tab position, so the message value must
        // match the order of fragments added in setupViewPager.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        resetViewPagerHeight(0);
                        break;
                    case 1:
                        resetViewPagerHeight(1);
                        break;
                    case 2:
                        resetViewPagerHeight(2);
                        break;
                    case 3:
                        resetViewPagerHeight(3);
                        break;
                    case 4:
                        resetViewPagerHeight(4);
                        break;
                    case 5:
                        resetViewPagerHeight(5);
                        break;
                    case 10:
                        Intent it = new Intent(mActivity, NoWifiActivity.class);
                        startActivity(it);
                        break;
                    case 11:
                        if (NoWifiActivity.activity != null) {
                            NoWifiActivity.activity.finish();
                            NoWifiActivity.activity = null;
                        }
                        break;
                    case -1:
                        //重置为默认高度
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                        params.height = dip2px(mActivity, 512);
                        viewPager.setLayoutParams(params);
                        break;
                }
            }
        };

        // The title-bar back button is relabelled as the menu button and opens the drawer. The
        // search button is relabelled as customer service.
        tvBack = (TextView) mActivity.findViewById(R.id.text_title_shop_fragment_back);
        tvBack.setText(R.string.menu);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        tvTitle = (TextView)mActivity.findViewById(R.id.text_title_shop_fragment);
        tvTitle.setOnClickListener(this);
        tvService = (TextView) mActivity.findViewById(R.id.text_title_shop_fragment_search);
        tvService.setVisibility(View.VISIBLE);
        tvService.setText(getResources().getString(R.string.kefu));
        tvService.setOnClickListener(this);
        tvChange = (TextView) mActivity.findViewById(R.id.text_title_shop_fragment_change);
        tvIconWater = (TextView) mActivity.findViewById(R.id.text_fragment_main_icon_water);
        tvIconEletrycity = (TextView) mActivity.findViewById(R.id.text_fragment_main_icon_eletricity);
        tvIconWood = (TextView) mActivity.findViewById(R.id.text_fragment_main_icon_wood);
        tvIconTile = (TextView) mActivity.findViewById(R.id.text_fragment_main_icon_tile);
        tvIconOil = (TextView) mActivity.findViewById(R.id.text_fragment_main_icon_oil);
        tvIconHardware = (TextView) mActivity.findViewById(R.id.text_fragment_main_icon_hardware);
        tvTextMain = (TextView) findViewById(R.id.text_header_layout_text_main);
        tvIconMain = (TextView) findViewById(R.id.text_header_layout_icon_main);
        tvIconShop = (TextView) findViewById(R.id.text_header_layout_icon_shop);
        tvIconOrder = (TextView) findViewById(R.id.text_header_layout_icon_order);
        tvIconPersonal = (TextView) findViewById(R.id.text_header_layout_icon_personal);
        tvIconRebate = (TextView) findViewById(R.id.text_header_layout_icon_rebate);
        tvIconSite = (TextView) findViewById(R.id.text_header_layout_icon_shop_site);
        tvIconSetting = (TextView) findViewById(R.id.text_header_layout_icon_personal_set);
        tvIconOnline = (TextView) findViewById(R.id.text_header_layout_icon_service);
        imageHead = (CircleImageView) findViewById(R.id.image_head_image);
        tvNickName = (TextView) findViewById(R.id.text_header_layout_nick_name);
        // Loads the header image straight away. onResume repeats this, but only when the stored
        // image path is non-empty.
        ImageLoader.getInstance().displayImage(MyPreferenceManager.getHeadImg(this), imageHead);
        tvNickName.setText("昵称：" + MyPreferenceManager.getNickName(this));
        layoutMain = (LinearLayout) findViewById(R.id.layout_header_layout_main);
        layoutMain.setOnClickListener(this);
        layoutShop = (LinearLayout) findViewById(R.id.layout_header_layout_shop);
        layoutShop.setOnClickListener(this);
        layoutPersonal = (LinearLayout) findViewById(R.id.layout_header_layout_personal);
        layoutPersonal.setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout_main);
        layoutOrderCenter = (LinearLayout) findViewById(R.id.layout_header_layout_order_center);
        layoutOrderCenter.setOnClickListener(this);
        layoutRebate = (LinearLayout) findViewById(R.id.layout_header_layout_rebate);
        layoutRebate.setOnClickListener(this);
        layoutShopSite = (LinearLayout) findViewById(R.id.layout_header_layout_shop_site);
        layoutShopSite.setOnClickListener(this);
        layoutPersonalSetting = (LinearLayout) findViewById(R.id.layout_header_layout_personal_setting);
        layoutPersonalSetting.setOnClickListener(this);
        layoutServiceOnline = (LinearLayout) findViewById(R.id.layout_header_layout_service_online);
        layoutServiceOnline.setOnClickListener(this);
        layoutEletrycityShop = (LinearLayout) findViewById(R.id.linearlayout_activity_main_eletricity_shop);
        layoutIconHardwareShop = (LinearLayout) findViewById(R.id.linearlayout_activity_main_hardware_shop);
        layoutIconOilShop = (LinearLayout) findViewById(R.id.linearlayout_activity_main_oil_shop);
        layoutIconTileShop = (LinearLayout) findViewById(R.id.linearlayout_activity_main_tile_shop);
        layoutIconWoodShop = (LinearLayout) findViewById(R.id.linearlayout_activity_main_wood_shop);
        layoutIconWaterShop = (LinearLayout) findViewById(R.id.linearlayout_activity_main_water_shop);

        textView_sale_left_name = (TextView) findViewById(R.id.textView_sale_left_name);
        textView_sale_left_standard = (TextView) findViewById(R.id.textView_sale_left_standard);
        textView_sale_left_gold = (TextView) findViewById(R.id.textView_sale_left_gold);
        textView_sale_left_money = (TextView) findViewById(R.id.textView_sale_left_money);

        textView_sale_right_top_name = (TextView) findViewById(R.id.textView_sale_right_top_name);
        textView_sale_right_top_standard = (TextView) findViewById(R.id.textView_sale_right_top_standard);
        textView_sale_right_top_gold = (TextView) findViewById(R.id.textView_sale_right_top_gold);
        textView_sale_right_top_money = (TextView) findViewById(R.id.textView_sale_right_top_money);


        textView_sale_right_bottom_name = (TextView) findViewById(R.id.textView_sale_right_bottom_name);
        textView_sale_right_bottom_standard = (TextView) findViewById(R.id.textView_sale_right_bottom_standard);
        textView_sale_right_bottom_gold = (TextView) findViewById(R.id.textView_sale_right_bottom_gold);
        textView_sale_right_bottom_money = (TextView) findViewById(R.id.textView_sale_right_bottom_money);

        imageView_sale_left = (ImageView) findViewById(R.id.imageView_sale_left);
        imageView_sale_right_top = (ImageView) findViewById(R.id.imageView_sale_right_top);
        imageView_sale_right_bottom = (ImageView) findViewById(R.id.imageView_sale_right_bottom);

        linearLayout_sale_left = (LinearLayout) findViewById(R.id.linearLayout_sale_left);
        linearLayout_sale_right_top = (LinearLayout) findViewById(R.id.linearLayout_sale_right_top);
        linearLayout_sale_right_bottom = (LinearLayout) findViewById(R.id.linearLayout_sale_right_bottom);
        // Indexes 0, 1 and 2 of favorable1 map to the left, right-top and right-bottom panels,
        // matching how the type-1 callback fills them.
        linearLayout_sale_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size guard keeps the panels inert until the three-item request has delivered
                // all three goods, so get(0..2) cannot run past the list.
                if (favorable1.size() < 3) {
                    return;
                }
                Intent intent = new Intent(getApplication(), GoodsDetailActivity.class);
                intent.putExtra("from", "main");
                intent.putExtra("goodid", favorable1.get(0).getGoods_id());
                startActivity(intent);
                // The detail screen receives from="main" and the goods id. Finishing here removes
                // the home screen from the back stack.
                finish();
            }
        });
        linearLayout_sale_right_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (favorable1.size() < 3) {
                    return;
                }
                Intent intent = new Intent(getApplication(), GoodsDetailActivity.class);
                intent.putExtra("from", "main");
                intent.putExtra("goodid", favorable1.get(1).getGoods_id());
                startActivity(intent);
                finish();
            }
        });
        linearLayout_sale_right_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (favorable1.size() < 3) {
                    return;
                }
                Intent intent = new Intent(getApplication(), GoodsDetailActivity.class);
                intent.putExtra("from", "main");
                intent.putExtra("goodid", favorable1.get(2).getGoods_id());
                startActivity(intent);
                finish();
            }
        });

        // Each category tile closes any running ShopActivity through its static field before
        // starting a fresh one. The style value is 1 for water, 2 for electricity, 3 for wood, 4
        // for tile, 5 for oil and 6 for hardware.
        layoutIconWaterShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ShopActivity.mActivity != null) {
                    ShopActivity.mActivity.finish();
                    ShopActivity.mActivity = null;
                }
                Intent intent = new Intent(getApplication(), ShopActivity.class);
                intent.putExtra("style", 1);
                startActivity(intent);
                finish();
            }
        });
        layoutIconWoodShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ShopActivity.mActivity != null) {
                    ShopActivity.mActivity.finish();
                    ShopActivity.mActivity = null;
                }
                Intent intent = new Intent(getApplication(), ShopActivity.class);
                intent.putExtra("style", 3);
                startActivity(intent);
                finish();
            }
        });
        layoutIconTileShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ShopActivity.mActivity != null) {
                    ShopActivity.mActivity.finish();
                    ShopActivity.mActivity = null;
                }
                Intent intent = new Intent(getApplication(), ShopActivity.class);
                intent.putExtra("style", 4);
                startActivity(intent);
                finish();
            }
        });
        layoutIconHardwareShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ShopActivity.mActivity != null) {
                    ShopActivity.mActivity.finish();
                    ShopActivity.mActivity = null;
                }
                Intent intent = new Intent(getApplication(), ShopActivity.class);
                intent.putExtra("style", 6);
                startActivity(intent);
                finish();
            }
        });
        layoutEletrycityShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ShopActivity.mActivity != null) {
                    ShopActivity.mActivity.finish();
                    ShopActivity.mActivity = null;
                }
                Intent intent = new Intent(getApplication(), ShopActivity.class);
                intent.putExtra("style", 2);
                startActivity(intent);
                finish();
            }
        });
        layoutIconOilShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ShopActivity.mActivity != null) {
                    ShopActivity.mActivity.finish();
                    ShopActivity.mActivity = null;
                }
                Intent intent = new Intent(getApplication(), ShopActivity.class);
                intent.putExtra("style", 5);
                startActivity(intent);
                finish();
            }
        });

        // These TextViews hold glyph codes that only draw as icons with this bundled font, so any
        // icon view added to the layout also needs this typeface.
        Typeface iconfont = Typeface.createFromAsset(mActivity.getAssets(), "iconfont.ttf");
        tvBack.setTypeface(iconfont);
        tvService.setTypeface(iconfont);
        tvChange.setTypeface(iconfont);
        tvIconWater.setTypeface(iconfont);
        tvIconEletrycity.setTypeface(iconfont);
        tvIconWood.setTypeface(iconfont);
        tvIconTile.setTypeface(iconfont);
        tvIconOil.setTypeface(iconfont);
        tvIconHardware.setTypeface(iconfont);
        tvIconMain.setTypeface(iconfont);
        tvIconShop.setTypeface(iconfont);
        tvIconOrder.setTypeface(iconfont);
        tvIconPersonal.setTypeface(iconfont);
        tvIconRebate.setTypeface(iconfont);
        tvIconSite.setTypeface(iconfont);
        tvIconSetting.setTypeface(iconfont);
        tvIconOnline.setTypeface(iconfont);
        tabLayout = (TabLayout) mActivity.findViewById(R.id.tabs_fragment_main);
        viewPager = (ViewPager) mActivity.findViewById(R.id.viewpager_fragment_main);
        // The adapter must be set before setupWithViewPager below, so the tabs can take their
        // titles from it.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        // MyListener records the selected tab index in the static Position.
        viewPager.setOnPageChangeListener(listener);
        tabLayout.setupWithViewPager(viewPager);
        gridViewHot = (GridView) mActivity.findViewById(R.id.gridview_fragment_main_hot);

        // Only the open and closed events are used, to keep isOpen in step with the drawer.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                isOpen = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * 广告
     */
    private CycleViewPager.ImageCycleViewListener mContentCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        // Acts only when the carousel is cycling. Type "1" opens ad_link in the web screen, "2"
        // treats ad_link as a goods id, and "3" parses ad_link as a shop style number.
        @Override
        public void onImageClick(final HomeImage info, int position, View imageView) {
            if (cycleViewPager1.isCycle()) {
                position = position - 1;
                Intent it = new Intent();
                if (info.getType().equals("1")) {
                    //外部链接
                    it.setClass(mActivity, MainWebviewActivity.class);
                    it.putExtra("url", info.getAd_link());
                    it.putExtra("title", info.getAd_name());
                } else if (info.getType().equals("2")) {
                    //普通商品
                    it.setClass(mActivity, GoodsDetailActivity.class);
                    it.putExtra("from", "main");
                    it.putExtra("goodid", info.getAd_link());
                } else if (info.getType().equals("3")) {
                    //商城分类
                    if (ShopActivity.mActivity != null) {
                        ShopActivity.mActivity.finish();
                        ShopActivity.mActivity = null;
                    }
                    it.setClass(mActivity, ShopActivity.class);
                    // For type "3", ad_link must be a decimal integer such as "4". Otherwise
                    // parseInt throws NumberFormatException.
                    it.putExtra("style", Integer.parseInt(info.getAd_link()));
                }
                // Any other type only shows a toast. A web page (type 1) keeps the home screen
                // open underneath, while goods (2) and shop (3) finish it.
                if (info.getType().equals("1") || info.getType().equals("2") || info.getType().equals("3")) {
                    mActivity.startActivity(it);
                    if(info.getType().equals("2") || info.getType().equals("3")){
                        finish();
                    }
                } else {
                    ToastUtil.showShort(mActivity, "暂无详情");
                }
            }
        }
    };

    /**
     * Handles clicks on the second carousel, cycleViewPager2, with the same type rules as the
     * first.
     */
    private CycleViewPager.ImageCycleViewListener mEventCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(HomeImage info, int position, View imageView) {
            if (cycleViewPager2.isCycle()) {
                position = position - 1;
                Intent it = new Intent();
                if (info.getType().equals("1")) {
                    //外部链接
                    it.setClass(mActivity, MainWebviewActivity.class);
                    it.putExtra("url", info.getAd_link());
                    it.putExtra("title", info.getAd_name());
                } else if (info.getType().equals("2")) {
                    //普通商品
                    it.setClass(mActivity, GoodsDetailActivity.class);
                    it.putExtra("from", "main");
                    it.putExtra("goodid", info.getAd_link());
                } else if (info.getType().equals("3")) {
                    //商城分类
                    if (ShopActivity.mActivity != null) {
                        ShopActivity.mActivity.finish();
                        ShopActivity.mActivity = null;
                    }
                    it.setClass(mActivity, ShopActivity.class);
                    it.putExtra("style", Integer.parseInt(info.getAd_link()));
                }
                if (info.getType().equals("1") || info.getType().equals("2") || info.getType().equals("3")) {
                    mActivity.startActivity(it);
                    if(info.getType().equals("2") || info.getType().equals("3")){
                        finish();
                    }
                }else{
                    ToastUtil.showShort(mActivity, "暂无详情");
                }
            }
        }
    };

    private void initData() {
        //首页轮播广告
        RequestParams params1 = new RequestParams(ApiUtils.getApiUtils("https://sv1.shop.example/Service/Common/index_common_ad"));
        x.http().post(params1, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // The data payload is cast to a Map and wrapped as a JSONObject to read "code".
                // optInt yields 0 when the key is missing, which falls through to the default
                // toast.
                HttpResult result = new Gson().fromJson(json, HttpResult.class);
                Map<String, Object> map = (Map<String, Object>) result.getData();
                JSONObject jsonObject = new JSONObject(map);
                int code = jsonObject.optInt("code");
                switch (code) {
                    case 708:
                        ToastUtil.showShort(mActivity, "轮播图获取失败");
                        break;
                    case 709:
                        try {
                            // The raw reply is parsed again with org.json to reach the nested
                            // data.data array. Each element is then converted to a HomeImage with
                            // Gson.
                            JSONObject jsonObject0 = new JSONObject(json);
                            JSONObject jsonObjectData = jsonObject0.getJSONObject("data");
                            JSONArray jsonArray = jsonObjectData.optJSONArray("data");
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                // A malformed element is skipped on its own, so the rest of the
                                // ads still load.
                                try {
                                    org.json.JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    HomeImage image = new Gson().fromJson(jsonObject1.toString(), HomeImage.class);
                                    infos1.add(image);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Builds the carousel from whatever infos1 holds after the loop.
                        initViewpagerContent();
                        break;
                    default:
                        ToastUtil.showShort(mActivity, "请求数据失败");
                        break;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

        //第二组轮播广告
        RequestParams params2 = new RequestParams(ApiUtils.getApiUtils("https://sv1.shop.example/Service/Common/index_second_ad"));
        // Same reply shape as the first ad request, but an unrecognised code here is ignored with
        // no toast.
        x.http().post(params2, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                HttpResult result = new Gson().fromJson(json, HttpResult.class);
                Map<String, Object> map = (Map<String, Object>) result.getData();
                JSONObject jsonObject = new JSONObject(map);
                int code = jsonObject.optInt("code");
                switch (code) {
                    case 708:
                        ToastUtil.showShort(mActivity, "轮播图获取失败");
                        break;
                    case 709:
                        try {
                            JSONObject jsonObject0 = new JSONObject(json);
                            JSONObject jsonObjectData = jsonObject0.getJSONObject("data");
                            JSONArray jsonArray = jsonObjectData.optJSONArray("data");
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                try {
                                    org.json.JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                    HomeImage image = new Gson().fromJson(jsonObject1.toString(), HomeImage.class);
                                    infos2.add(image);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        initViewpagerEvent();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

        //低价商品列表
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv1.shop.example/Service/Goods/index_get_special"));
        // Low-price goods: up to 10 items of type 2 for the stored user id.
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
        params.addBodyParameter("limit", String.valueOf(10));
        params.addBodyParameter("type", String.valueOf(2));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                HttpResult result = new Gson().fromJson(json, HttpResult.class);
                // If isSuccess is false, no items are parsed. The grid below is still built, from
                // favorable2 as it stands.
                if (result.isSuccess()) {
                    Map<String, Object> map = (Map<String, Object>) result.getData();
                    JSONObject jsonObject3 = new JSONObject(map);
                    int code = jsonObject3.optInt("code");
                    switch (code) {
                        case 714:
                            ToastUtil.showShort(mActivity, "获取低价商品失败");
                            break;
                        case 715:
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = jsonObject1.getJSONArray("list");
                                int len = jsonArray.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                    Favorable favorable = new Gson().fromJson(jsonObject2.toString(), Favorable.class);
                                    favorable2.add(favorable);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
                //特价商品与MainGoodsList.GoodsListBean字段相同，转换后交给适配器
                List<MainGoodsList.GoodsListBean> hotGoods = new Gson().fromJson(new Gson().toJson(favorable2), new TypeToken<List<MainGoodsList.GoodsListBean>>() {}.getType());
                MainHotGridAdapter adapter = new MainHotGridAdapter(hotGoods, mActivity);
                gridViewHot.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                gridViewHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getApplication(), GoodsDetailActivity.class);
                        // The grid position indexes favorable2 directly, which works because
                        // hotGoods keeps favorable2's order.
                        intent.putExtra("goodid", favorable2.get(position).getGoods_id());
                        intent.putExtra("from", "main");
                        startActivity(intent);
                        finish();
                    }
                });
                SetGridviewHight.setListViewHeight(gridViewHot);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

        //特价商品三件
        RequestParams params3 = new RequestParams(ApiUtils.getApiUtils("https://sv1.shop.example/Service/Goods/index_get_special"));
        // Special offers: up to 3 items of type 1, shown in the left, right-top and right-bottom
        // panels.
        params3.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
        params3.addBodyParameter("limit", String.valueOf(3));
        params3.addBodyParameter("type", String.valueOf(1));
        x.http().post(params3, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                HttpResult result = new Gson().fromJson(json, HttpResult.class);
                if (result.isSuccess()) {
                    Map<String, Object> map = (Map<String, Object>) result.getData();
                    JSONObject jsonObject3 = new JSONObject(map);
                    int code = jsonObject3.optInt("code");
                    switch (code) {
                        case 715:
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = jsonObject1.getJSONArray("list");
                                int len = jsonArray.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                    Favorable favorable = new Gson().fromJson(jsonObject2.toString(), Favorable.class);
                                    favorable1.add(favorable);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // With fewer than three items the panel keeps its layout defaults, and
                            // the click guards in initView stay closed.
                            if (favorable1.size() < 3) {
                                break;
                            }
                            textView_sale_left_name.setText(favorable1.get(0).getGoods_short_name());
                            textView_sale_left_standard.setText(favorable1.get(0).getExtended_information());
                            // A null, empty or "0" bonus hides the label with INVISIBLE, which
                            // keeps its space in the layout. Otherwise "20", for example, becomes
                            // "赠20辅材币".
                            if (favorable1.get(0).getVirtual_money() == null || "".equals(favorable1.get(0).getVirtual_money()) || "0".equals(favorable1.get(0).getVirtual_money())) {
                                textView_sale_left_gold.setVisibility(View.INVISIBLE);
                            } else {
                                textView_sale_left_gold.setText("赠" + favorable1.get(0).getVirtual_money() + "辅材币");
                            }
                            // equals is called on the price, so the price must be non-null. "0"
                            // shows the joinSFC string at text size 8, and any other value such as
                            // "12.5" shows as "￥12.5".
                            if(favorable1.get(0).getShop_price().equals("0")){
                                textView_sale_left_money.setText(getResources().getString(R.string.joinSFC));
                                textView_sale_left_money.setTextSize(8);
                            }else {
                                textView_sale_left_money.setText("￥" + favorable1.get(0).getShop_price());
                            }

                            textView_sale_right_top_name.setText(favorable1.get(1).getGoods_short_name());
                            textView_sale_right_top_standard.setText(favorable1.get(1).getExtended_information());
                            if (favorable1.get(1).getVirtual_money() == null || "".equals(favorable1.get(1).getVirtual_money()) || "0".equals(favorable1.get(1).getVirtual_money())) {
                                textView_sale_right_top_gold.setVisibility(View.INVISIBLE);
                            } else {
                                textView_sale_right_top_gold.setText("赠" + favorable1.get(1).getVirtual_money() + "辅材币");
                            }
                            if(favorable1.get(1).getShop_price().equals("0")){
                                textView_sale_right_top_money.setText(getResources().getString(R.string.joinSFC));
                                textView_sale_right_top_money.setTextSize(8);
                            }else {
                                textView_sale_right_top_money.setText("￥" + favorable1.get(1).getShop_price());
                            }

                            textView_sale_right_bottom_name.setText(favorable1.get(2).getGoods_short_name());
                            textView_sale_right_bottom_standard.setText(favorable1.get(2).getExtended_information());
                            if (favorable1.get(2).getVirtual_money() == null || "".equals(favorable1.get(2).getVirtual_money()) || "0".equals(favorable1.get(2).getVirtual_money())) {
                                textView_sale_right_bottom_gold.setVisibility(View.INVISIBLE);
                            } else {
                                textView_sale_right_bottom_gold.setText("赠" + favorable1.get(2).getVirtual_money() + "辅材币");
                            }
                            if(favorable1.get(2).getShop_price().equals("0")){
                                textView_sale_right_bottom_money.setText(getResources().getString(R.string.joinSFC));
                                textView_sale_right_bottom_money.setTextSize(8);
                            }else {
                                textView_sale_right_bottom_money.setText("￥" + favorable1.get(2).getShop_price());
                            }

                            // One option set is shared by all three thumbnails. Each loads at a
                            // 120dp square and shows no_picture while loading and icon_error on
                            // failure.
                            ImageOptions imageOptions = new ImageOptions.Builder()
                                    //设置图片尺寸
                                    .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                                    //不裁剪
                                    .setCrop(false)
                                    //设置缩放方式
                                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                    //设置加载过程中的图片
                                    .setLoadingDrawableId(R.drawable.no_picture)
                                    //设置加载失败后的图片
                                    .setFailureDrawableId(R.drawable.icon_error)
                                    .build();

                            x.image().bind(imageView_sale_left, favorable1.get(0).getGoods_thumb(), imageOptions);
                            x.image().bind(imageView_sale_right_top, favorable1.get(1).getGoods_thumb(), imageOptions);
                            x.image().bind(imageView_sale_right_bottom, favorable1.get(2).getGoods_thumb(), imageOptions);
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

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
     * Tab positions run 0 for water, 1 for electricity, 2 for wood, 3 for tile, 4 for oil and 5
     * for hardware. resetViewPagerHeight and the handler cases 0 to 5 use these positions.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new EventWaterFragment(), "水工");
        adapter.addFragment(new EventEletricityFragment(), "电工");
        adapter.addFragment(new EventWoodFragment(), "木工");
        adapter.addFragment(new EventTileFragment(), "瓦工");
        adapter.addFragment(new EventOilFragment(), "油工");
        adapter.addFragment(new EventHardwareFragment(), "五金");
        viewPager.setAdapter(adapter);
    }


    @SuppressLint("NewApi")
    private void initViewpagerContent() {
        // The carousel is a platform fragment, found through getFragmentManager rather than the
        // support manager, hence the NewApi suppression.
        cycleViewPager1 = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        // infos1 must hold at least one entry. For example, ads A, B and C give views1 = [C, A, B,
        // C, A], five views, so that scrolling past either end shows the neighbouring image.
        views1.add(ViewFactory.getImageView(this, infos1.get(infos1.size() - 1).getAd_code()));
        for (int i = 0; i < infos1.size(); i++) {
            views1.add(ViewFactory.getImageView(this, infos1.get(i).getAd_code()));
        }
        views1.add(ViewFactory.getImageView(this, infos1.get(0).getAd_code()));
        cycleViewPager1.setCycle(true);
        //在加载数据前设置是否循环
        cycleViewPager1.setData(views1, infos1, mContentCycleViewListener);
        //设置自动轮播
        cycleViewPager1.setWheel(true);
        cycleViewPager1.setIndicatorCenter();
    }

    @SuppressLint("NewApi")
    private void initViewpagerEvent() {
        // Builds the second carousel the same way as the first, from infos2 into views2 with the
        // last and first copies at the ends.
        cycleViewPager2 = (CycleViewPager) mActivity.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_event);
        views2.add(ViewFactory.getImageView(mActivity, infos2.get(infos2.size() - 1).getAd_code()));
        for (int i = 0; i < infos2.size(); i++) {
            views2.add(ViewFactory.getImageView(mActivity, infos2.get(i).getAd_code()));
        }
        views2.add(ViewFactory.getImageView(mActivity, infos2.get(0).getAd_code()));
        cycleViewPager2.setCycle(true);
        //在加载数据前设置是否循环
        cycleViewPager2.setData(views2, infos2, mEventCycleViewListener);
        //设置自动轮播
        cycleViewPager2.setWheel(true);
        cycleViewPager2.setIndicatorCenter();
    }

    @Override
    public void onClick(View v) {
        // Drawer items close the drawer, and most also start a screen and finish this one. The
        // "main" item only closes the drawer, and the two customer-service entries call CallPhone
        // without finishing.
        switch (v.getId()) {
            case R.id.layout_header_layout_main: //首页
                drawerLayout.closeDrawers();
                break;
            case R.id.layout_header_layout_shop: //商城
                // The drawer's shop entry opens ShopActivity with style 1, the same value as the
                // water tile.
                Intent intent = new Intent(getApplication(), ShopActivity.class);
                intent.putExtra("style", 1);
                startActivity(intent);
                drawerLayout.closeDrawers();
                finish();
                break;
            case R.id.layout_header_layout_order_center:
                Intent itOrder = new Intent(this, OrdersCenterActivity.class);
                startActivity(itOrder);
                drawerLayout.closeDrawers();
                finish();
                break;
            case R.id.layout_header_layout_personal:
                Intent itPerson = new Intent(this, PersonalCenterActivity.class);
                startActivity(itPerson);
                drawerLayout.closeDrawers();
                finish();
                break;
            case R.id.layout_header_layout_rebate:
                Intent itRebate = new Intent(this, RecommendRebateActivity.class);
                startActivity(itRebate);
                drawerLayout.closeDrawers();
                finish();
                break;
            case R.id.layout_header_layout_shop_site:
                Intent itSite = new Intent(getApplicationContext(), ShopSiteActivity.class);
                startActivity(itSite);
                drawerLayout.closeDrawers();
                finish();
                break;
            case R.id.layout_header_layout_personal_setting:
                Intent itSetting = new Intent(this, PersonalSettingActivity.class);
                startActivity(itSetting);
                drawerLayout.closeDrawers();
                finish();
                break;
            case R.id.layout_header_layout_service_online:
                CallPhone.inputPhone(mActivity);
                drawerLayout.closeDrawers();
                break;
            case R.id.text_title_shop_fragment:
                Intent itShopSite = new Intent(mActivity, ShopSiteActivity.class);
                startActivity(itShopSite);
                finish();
                break;
            case R.id.text_title_shop_fragment_search:
                CallPhone.inputPhone(this);
                break;
            default:
                break;
        }

    }

    /**
     * getView returns null until the fragment at this position has created its view, and then
     * nothing changes. measure(0, 0) passes UNSPECIFIED in both dimensions, so the pager takes the
     * child's natural height.
     */
    public void resetViewPagerHeight(int position) {
        View child = adapter.getItem(position).getView();
        if (child != null) {
            child.measure(0, 0);
            int h = child.getMeasuredHeight();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            params.height = h;
            viewPager.setLayoutParams(params);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The receiver is registered once per instance.
        unregisterReceiver();
    }

    //按两次退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open drawer consumes the back press. Every other case, including the press handed to
        // exitBy2Click, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监控/拦截/屏蔽返回键
            if (isOpen) {
                drawerLayout.closeDrawers();
                return true;
            } else {
                exitBy2Click(); //调用双击退出函数
            }

        }
        return false;
    }

    /**
     * Example: a press at 0ms sets isExit and shows the toast. A second press at 1500ms exits,
     * while one at 2500ms finds the flag reset and shows the toast again.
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
            }, 2000); // 2秒后重置退出标志

        } else {
            // Reports the pause to the analytics agent before finishing. System.exit(0) then ends
            // the whole process, not just this screen.
            MobclickAgent.onPause(mActivity);
            finish();
            System.exit(0);
        }

    }

    private void registerReceiver() {
        // Listens for the platform's connectivity-change broadcast.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = new MyNetStatusReceiver();
        registerReceiver(myReceiver, filter);
        // Runs one check straight away with a null intent, which works because onReceive never
        // reads the intent. This shows the offline screen at start-up without waiting for a
        // broadcast.
        myReceiver.onReceive(mActivity, null);
    }

    /**
     * Only the active network decides the outcome. With none, NoWifiActivity is started, and with
     * any active network an open NoWifiActivity is finished through its static field.
     */
    private class MyNetStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null) {
                Intent it = new Intent(mActivity, NoWifiActivity.class);
                startActivity(it);
            } else {
                if (NoWifiActivity.activity != null) {
                    NoWifiActivity.activity.finish();
                    NoWifiActivity.activity = null;
                }
            }
        }
    }

    private void unregisterReceiver() {
        unregisterReceiver(myReceiver);
    }

    /**
     * Only onPageSelected does work, storing the index of the newly selected tab.
     */
    public class MyListener implements ViewPager.OnPageChangeListener {

        //页面滚动事件
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        //页面选中事件
        @Override
        public void onPageSelected(int position) {
            Position = position;
        }

        //页面滚动状态改变事件
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    ;
    /**
     * The last selected tab index. It starts at 0 and is public and static, so it outlives this
     * instance and other classes can read it.
     */
    public static int Position = 0;

    //Dp2px
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating. For example, 512dp at
        // density 1.5 gives 768.5, which becomes 768.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


}
