/*
 * Runs the app's home screen: a DrawerLayout whose side menu switches one container
 * (R.id.viewgroup) between seven page fragments, which are kept alive by hiding and showing them
 * rather than replacing them. Menu taps in onClick and messages that other screens post to the
 * static handler both lead into the attach* methods. Each attach method hides every other page
 * that exists, adds or shows its target and commits, and most pair with a select* method that
 * recolors the menu so one entry stands out. The fragment fields are shared state: each is null
 * until it is restored by tag or created on first use. The activity also fetches the drawer's
 * asset amounts in getProperty, shows a delayed first-run popup, handles the payment result and
 * needs two back presses to exit.
 */
package com.ixsafen.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingplusplus.android.Pingpp;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.AbstractBaseAlert;
import com.ixsafen.app.dialog.DialogNoTitle;
import com.ixsafen.app.dialog.ProgressDialog;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.UserDefault;
import com.ixsafen.app.fragment.CouponFragment;
import com.ixsafen.app.fragment.MainActivity;
import com.ixsafen.app.fragment.MyPropertysFragment;
import com.ixsafen.app.fragment.OrdersCenterFragment;
import com.ixsafen.app.fragment.PersonalCenterFragment;
import com.ixsafen.app.fragment.RecommendRebateFragment;
import com.ixsafen.app.fragment.ShopActivity;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.popupwindow.ShowInvitePopupwindow;
import com.ixsafen.app.popupwindow.ShowTeachPopupwindow;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.CallPhone;
import com.ixsafen.app.utils.ToastUtil;
import com.ixsafen.app.views.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 程序主页-侧拉
 */
public class MainActivity_clear extends BaseActivity implements View.OnClickListener {
    //Handler
    public static final int REFRESH = -1;   //刷新
    /**
     * Values of msg.what read by the static handler: REFRESH (-1) reloads the header, the others
     * select a page or open the drawer. For SHOP_POS, ORDER_POS and the three asset codes the
     * sender must put a JSONObject in msg.obj, because handleMessage casts it without a check.
     */
    public static final int MAIN_POS = 0;   //主页
    public static final int SHOP_POS = 1;   //商城
    public static final int ORDER_POS = 2;   //订单中心
    public static final int PERSONAL_POS = 3;   //个人中心
    public static final int RECOMMEND_POS = 4;   //推荐返利
    public static final int SETTING_POS = 5;   //设置
    /**
     * For the three asset codes the payload's "value" field carries the amount that
     * MyPropertysFragment receives.
     */
    public static final int VIRTUAL_MONEY_POS = 6;  //虚拟币
    public static final int BALANCE_POS = 7;  //余额
    public static final int INTEGRAL_POS = 8;  //积分
    public static final int COUPON_POS = 9;  //可用优惠券
    /**
     * SHOP_SITE_POS and REFRESH_SITE have no case in handleMessage, so a message with either code
     * falls through the switch and changes nothing.
     */
    public static final int SHOP_SITE_POS = 10;  //店铺可用站点
    /**
     * Sent by showDrawer. It is kept well apart from the page codes 0 to 10, so it can't clash
     * with them.
     */
    public static final int SHOW_DRAWER = 99;  //打开侧拉
    public static final int REFRESH_SITE = 100;  //切换站点
    /**
     * Assigned first thing in onCreate. It is the Context for preference reads, dialogs, popups
     * and toasts, including those made from the static handler and from network callbacks.
     */
    public static Activity mActivity;
    //相关文本控件
    private TextView tvTextMain;
    private TextView tvTextShop;
    private TextView tvTextOrder;
    private TextView tvTextPersonal;
    private TextView tvTextRebate;
    private TextView tvTextProperty;
    private TextView tvTextVirtual;
    private TextView tvTextBalance;
    private TextView tvTextCoupon;
    private TextView tvTextIntegral;
    private TextView tvTextShopSite;
    /**
     * Amount labels filled by getProperty. When an asset entry is tapped, their text is what gets
     * passed on to MyPropertysFragment, so the page shows whatever the last fetch wrote.
     */
    private TextView tvSumVirtual;
    private TextView tvSumBalance;
    private TextView tvSumCoupon;
    private TextView tvSumIntegral;
    /**
     * Menu icons. The is*Select methods swap each one's background between a normal drawable and a
     * selected one.
     */
    private ImageView tvIconMain;
    private ImageView tvIconShop;
    private ImageView tvIconOrder;
    private ImageView tvIconPersonal;
    private ImageView tvIconRebate;
    private ImageView tvIconSite;
    private ImageView tvIconProperty;
    /**
     * A TextView drawn with the icon font and rotated by spreadProperty to show whether the asset
     * list is open.
     */
    private TextView tvIconPropertyDown;
    private TextView tvNickName;
    //fragment
    private FragmentManager fm;
    /**
     * Used only for the first transaction in initView. Every other path begins its own
     * transaction, because a FragmentTransaction can be committed only once.
     */
    private FragmentTransaction ft;
    /**
     * Each page field is null until the FragmentManager restores the page by tag or its attach
     * method creates it. After that the page is only hidden or shown, never removed.
     */
    private PersonalCenterFragment personalFragment;
    private MainActivity mainFragment;
    private ShopActivity shopFragment;
    private OrdersCenterFragment ordersCenterFragment;
    private RecommendRebateFragment recommendRebateFragment;
    private MyPropertysFragment myPropertysFragment;
    private CouponFragment couponFragment;
    //布局
    private LinearLayout layoutMain;//首页
    private LinearLayout layoutShop;//商城
    private LinearLayout layoutPersonal;//个人中心
    private LinearLayout layoutOrderCenter;//订单中心
    private LinearLayout layoutRebate;//推荐返利
    private LinearLayout layoutShopSite;//可用站点
    private LinearLayout layoutProperty;//我的资产
    private LinearLayout layoutVirtual;//虚拟币
    private LinearLayout layoutBalance;//余额
    private LinearLayout layoutCoupon;//优惠券
    private LinearLayout layoutIntegral;//积分
    private LinearLayout layoutMessageCenter;//电话客服
    private LinearLayout layoutVideo;//教学视频
    private LinearLayout layoutPropertyItems;//我的资产展开项

    //头像视图
    private CircleImageView headImageView;
    /**
     * isOpen mirrors the drawer listener's opened and closed callbacks, so onKeyDown can decide
     * whether Back closes the drawer or counts toward exiting.
     */
    private DrawerLayout drawerLayout;
    //是否打开drawer
    private boolean isOpen = false;
    /**
     * onClick passes the old value of isSpread to spreadProperty and then flips it, so true means
     * the asset list is currently visible.
     */
    private boolean isSpread = false;//是否展开 我的资产

    //fragment tag
    private String MAIN = "main";
    /**
     * Tags used both when a page is added and in findFragmentByTag. This lets initView find pages
     * the manager restored after recreation, so a tag must stay the same in both places.
     */
    private String PERSONAL = "personal";
    private String SHOP = "shop";
    /**
     * Nothing in this class assigns it. After a successful payment, onActivityResult hands it to
     * the order-detail screen as "orderId".
     */
    public static String order_id = "";

    private String ORDER = "order";
    private String RECOMMEND = "recommend";
    private String SETTING = "setting";
    private String MY_PROPERTY = "my_property";
    private String COUPON = "coupon";
    private String SHOP_SITE = "shop_site";
    /**
     * Static so other screens can post navigation messages. It is null until onCreate assigns it,
     * so senders such as showDrawer only work once this activity has been created.
     */
    public static Handler handler;
    public static boolean canBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity must be set before initView, which reads the nickname and head image from
        // preferences through it.
        setContentView(R.layout.activity_main_clear);
        mActivity = this;
        initView();
        // Built after initView, so fm and the views it uses already exist when a message arrives.
        // Each message begins a fresh transaction, because the attach method it calls commits that
        // transaction.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                FragmentTransaction ft = fm.beginTransaction();

                switch (msg.what) {
                    case REFRESH:
                        // Re-reads the nickname and avatar from preferences. A null or empty image
                        // path leaves the current avatar in place.
                        tvNickName.setText(MyPreferenceManager.getNickName(mActivity));
                        String img = MyPreferenceManager.getHeadImg(mActivity);
                        if (img != null && !"".equals(img)) {
                            ImageLoader.getInstance().displayImage(MyPreferenceManager.getHeadImg(mActivity), headImageView);
                        }
                        break;
                    case MAIN_POS://主页
                        attachMain(ft);
                        break;

                    case SHOP_POS://商城
                        // The attach call comes first, so a shop fragment created on first use
                        // exists before init receives the message's JSON payload.
                        attachShop(ft);
                        shopFragment.init((JSONObject) msg.obj);
                        break;

                    case ORDER_POS://订单中心
                        // As with the shop, attaching first makes sure ordersCenterFragment is
                        // non-null before init gets the payload.
                        attachOrder(ft);
                        ordersCenterFragment.init((JSONObject) msg.obj);
                        break;

                    case PERSONAL_POS://个人中心
                        attachPersonal(ft);
                        break;

                    case RECOMMEND_POS://推荐返利
                        attachRecommend(ft);
                        break;

                    case SETTING_POS://设置
                        // Hides every page without changing the menu highlight, so the container
                        // shows no page until another attach call.
                        attachSetting(ft);
                        break;
                    case VIRTUAL_MONEY_POS://虚拟币
                        // Asset messages highlight their entry, show the single
                        // MyPropertysFragment and tell it which asset type to display. The amount
                        // is the payload's "value" field, and optString gives "" when that key is
                        // missing.
                        selectVirtual();
                        attachMyProperty(ft);
                        String virtual_money = ((JSONObject) msg.obj).optString("value");
                        myPropertysFragment.init(MyPropertysFragment.VIRTUAL, virtual_money);
                        break;
                    case BALANCE_POS://余额
                        selectBalance();
                        attachMyProperty(ft);
                        String user_money = ((JSONObject) msg.obj).optString(
                                "value");
                        myPropertysFragment.init(MyPropertysFragment.BALANCE, user_money);
                        break;
                    case INTEGRAL_POS://积分
                        selectIntegral();
                        attachMyProperty(ft);
                        String pay_points = ((JSONObject) msg.obj).optString(
                                "value");
                        myPropertysFragment.init(MyPropertysFragment.INTEGRAL, pay_points);
                        break;
                    case COUPON_POS://优惠券
                        // Shows or creates the coupon page, then has it reload through init().
                        attachCoupon(ft);
                        couponFragment.init();
                        break;
                    case SHOW_DRAWER://打开侧拉
                        // Opens the drawer panel on the layout's START side, the same one the
                        // drawer items live in.
                        drawerLayout.openDrawer(Gravity.START);
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // A transaction is begun for every click, but the property, shop-site, phone and video
        // cases never use or commit it.
        FragmentTransaction ft = fm.beginTransaction();
        switch (v.getId()) {
            case R.id.layout_header_layout_main:
                // A non-zero supplier id means a site other than the default is stored. Going home
                // first asks to reset it, and the return below leaves all navigation to the
                // dialog's OK callback; Cancel leaves both the site and the page as they were.
                if (MyPreferenceManager.getSupplier_id(mActivity) != 0) {
                    new DialogNoTitle(mActivity, "商城站点将变为示例商城石家庄官方站", "取消", "确定", new AbstractBaseAlert.OnPressOKButtonListener() {
                        @Override
                        public void onOKButtonPressed() {
                            // Resets the stored site: id 0, the default site name from resources
                            // and payment flag "0". The shop is then rebuilt with style 1 before
                            // the home page is shown.
                            MyPreferenceManager.setSupplier_id(mActivity, 0);
                            MyPreferenceManager.setCompany_name(mActivity, getResources().getString(R.string.title_main_site));
                            MyPreferenceManager.setCompany_pay(mActivity, "0");
                            JSONObject data = new JSONObject();
                            try {
                                data.put("style", 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The shop page may not exist yet; it reads the reset site when it
                            // is first opened.
                            if (shopFragment != null) {
                                shopFragment.init(data);
                            }
                            // Uses the transaction begun when the item was clicked. It is still
                            // uncommitted, because the outer branch returned before using it.
                            attachMain(ft);
                            mainFragment.init();
                            drawerLayout.closeDrawers();
                        }
                    }).show();
                    return;
                }
                // No custom site is stored, so the home page is shown and re-initialised at once.
                attachMain(ft);
                mainFragment.init();
                drawerLayout.closeDrawers();
                break;
            case R.id.layout_header_layout_shop:
                attachShop(ft);
                // Passes no payload, unlike the handler path, which hands init the message's
                // JSONObject.
                shopFragment.init(null);
                drawerLayout.closeDrawers();
                break;
            case R.id.layout_header_layout_order_center:
                attachOrder(ft);
                drawerLayout.closeDrawers();
                break;
            case R.id.layout_header_layout_personal:
                attachPersonal(ft);
                // Re-initialises the personal page on every visit from the menu. The handler's
                // PERSONAL_POS path only shows it.
                personalFragment.init();
                drawerLayout.closeDrawers();
                break;
            case R.id.layout_header_layout_rebate:
                attachRecommend(ft);
                drawerLayout.closeDrawers();
                break;
            case R.id.layout_header_layout_property:
                // Example: the first tap passes false, so the list opens and getProperty fetches
                // fresh amounts; isSpread becomes true, and the next tap passes true and collapses
                // the list.
                spreadProperty(isSpread);
                isSpread = !isSpread ? true : false;
                break;
            case R.id.layout_header_layout_virtual:
                selectVirtual();
                attachMyProperty(ft);
                // The amount comes from the drawer's own sum label: the figure from the last
                // getProperty response, or the layout's initial text if the list has never been
                // opened.
                myPropertysFragment.init(MyPropertysFragment.VIRTUAL, tvSumVirtual.getText().toString().trim());
                drawerLayout.closeDrawers();
                break;
            case R.id.layout_header_layout_balance:
                selectBalance();
                attachMyProperty(ft);
                myPropertysFragment.init(MyPropertysFragment.BALANCE, tvSumBalance.getText().toString().trim());
                drawerLayout.closeDrawers();
                break;
            case R.id.layout_header_layout_coupon:
                attachCoupon(ft);
                couponFragment.init();
                drawerLayout.closeDrawers();
                break;
            case R.id.layout_header_layout_integral:
                selectIntegral();
                attachMyProperty(ft);
                myPropertysFragment.init(MyPropertysFragment.INTEGRAL, tvSumIntegral.getText().toString().trim());

                drawerLayout.closeDrawers();
                break;
            case R.id.layout_header_layout_shop_site:
                // Site selection happens in a separate activity. The drawer highlight and the
                // shown page stay as they are.
                Intent itSite = new Intent(this, ShopSiteActivity.class);
                startActivity(itSite);
                drawerLayout.closeDrawers();
                break;
            case R.id.layout_header_layout_message_center:
                // Hands the phone-support action to CallPhone with this activity as context, then
                // closes the drawer.
                CallPhone.inputPhone(mActivity);
                drawerLayout.closeDrawers();
                break;
            case R.id.layout_header_layout_video:
                Intent itVideo = new Intent(this, MainWebviewActivity.class);
                // The video page address goes through ApiUtils.getApiUtils before the web-view
                // activity receives it, together with a fixed title.
                itVideo.putExtra("url", ApiUtils.getApiUtils("https://sv2.example/Service/Activity/video20161029"));
                itVideo.putExtra("title", "教学视频");
                startActivity(itVideo);
                drawerLayout.closeDrawers();
                break;
        }
    }

    /**
     * Binds views, restores or creates the fragments, wires the click listeners and schedules the
     * first-run popup. The order matters: the icon and text views must be bound before attachMain,
     * whose selectMain recolors them.
     */
    private void initView() {
        tvNickName = (TextView) findViewById(R.id.text_header_layout_nick_name);
        headImageView = (CircleImageView) findViewById(R.id.image_head_image);
        // Shows the cached nickname at once. The REFRESH message repeats these steps later if the
        // profile changes.
        tvNickName.setText(MyPreferenceManager.getNickName(mActivity));

        String img = MyPreferenceManager.getHeadImg(mActivity);
        if (img != null && !"".equals(img)) {
            ImageLoader.getInstance().displayImage(MyPreferenceManager.getHeadImg(mActivity), headImageView);
        }
        //设置头像控件外边框
        headImageView.setBorderWidth(0);
        headImageView.setBorderColor(getResources().getColor(R.color.base_color));
        tvTextMain = (TextView) findViewById(R.id.text_header_layout_text_main);
        tvTextShop = (TextView) findViewById(R.id.text_header_layout_text_shop);
        tvTextOrder = (TextView) findViewById(R.id.text_header_layout_text_order);
        tvTextPersonal = (TextView) findViewById(R.id.text_header_layout_text_personal);
        tvTextRebate = (TextView) findViewById(R.id.text_header_layout_text_rebate);
        tvTextProperty = (TextView) findViewById(R.id.text_header_layout_text_property);
        tvTextVirtual = (TextView) findViewById(R.id.text_header_layout_text_virtual);
        tvTextBalance = (TextView) findViewById(R.id.text_header_layout_text_baclance);
        tvTextCoupon = (TextView) findViewById(R.id.text_header_layout_text_coupon);
        tvTextIntegral = (TextView) findViewById(R.id.text_header_layout_text_integral);
        tvTextShopSite = (TextView) findViewById(R.id.text_header_layout_text_shop_site);

        tvSumVirtual = (TextView) findViewById(R.id.text_header_layout_sum_virtual);
        tvSumBalance = (TextView) findViewById(R.id.text_header_layout_sum_baclance);
        tvSumCoupon = (TextView) findViewById(R.id.text_header_layout_sum_coupon);
        tvSumIntegral = (TextView) findViewById(R.id.text_header_layout_sum_integral);


        tvIconMain = (ImageView) findViewById(R.id.text_header_layout_icon_main);
        tvIconShop = (ImageView) findViewById(R.id.text_header_layout_icon_shop);
        tvIconOrder = (ImageView) findViewById(R.id.text_header_layout_icon_order);
        tvIconPersonal = (ImageView) findViewById(R.id.text_header_layout_icon_personal);
        tvIconRebate = (ImageView) findViewById(R.id.text_header_layout_icon_rebate);
        tvIconSite = (ImageView) findViewById(R.id.text_header_layout_icon_shop_site);
        tvIconProperty = (ImageView) findViewById(R.id.text_header_layout_icon_property);
        tvIconPropertyDown = (TextView) findViewById(R.id.text_header_layout_icon_property_down);
        // Loads the icon font from assets each time the activity is created. The arrow glyph in
        // tvIconPropertyDown only renders with this typeface.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvIconPropertyDown.setTypeface(iconfont);


        // 获取fragment实例
        fm = getSupportFragmentManager();
        // 打开一个事务
        ft = fm.beginTransaction();
        // On a fresh activity there is no home fragment yet, so a new one is added under the MAIN
        // tag. After recreation the one the manager restored is reused.
        mainFragment = (MainActivity) fm.findFragmentByTag(MAIN);
        // On a fresh start nothing is found under MAIN, so a new home fragment is created; after
        // recreation the restored one is reused.
        if (mainFragment == null) {
            mainFragment = MainActivity.newInstance("flag", MAIN);
            ft.add(R.id.viewgroup, mainFragment, MAIN);
        } else {
            ft.show(mainFragment);
        }
        ft.commit();
        // Each of these stays null on a fresh start. It is non-null only when the manager restored
        // it, which lets the attach methods hide it.
        personalFragment = (PersonalCenterFragment) fm.findFragmentByTag(PERSONAL);
        shopFragment = (ShopActivity) fm.findFragmentByTag(SHOP);
        ordersCenterFragment = (OrdersCenterFragment) fm.findFragmentByTag(ORDER);
        recommendRebateFragment = (RecommendRebateFragment) fm.findFragmentByTag(RECOMMEND);
        myPropertysFragment = (MyPropertysFragment) fm.findFragmentByTag(MY_PROPERTY);
        couponFragment = (CouponFragment) fm.findFragmentByTag(COUPON);
        // A restored page that was shown before recreation is hidden again, so the home page
        // opened above is the only one shown.
        attachMain(fm.beginTransaction());

        layoutMain = (LinearLayout) findViewById(R.id.layout_header_layout_main);
        layoutMain.setOnClickListener(this);
        layoutShop = (LinearLayout) findViewById(R.id.layout_header_layout_shop);
        layoutShop.setOnClickListener(this);
        layoutPersonal = (LinearLayout) findViewById(R.id.layout_header_layout_personal);
        layoutPersonal.setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        layoutOrderCenter = (LinearLayout) findViewById(R.id.layout_header_layout_order_center);
        layoutOrderCenter.setOnClickListener(this);
        layoutRebate = (LinearLayout) findViewById(R.id.layout_header_layout_rebate);
        layoutRebate.setOnClickListener(this);
        layoutShopSite = (LinearLayout) findViewById(R.id.layout_header_layout_shop_site);
        layoutShopSite.setOnClickListener(this);

        layoutProperty = (LinearLayout) findViewById(R.id.layout_header_layout_property);
        layoutProperty.setOnClickListener(this);
        layoutPropertyItems = (LinearLayout) findViewById(R.id.layout_header_layout_property_items);
        layoutVirtual = (LinearLayout) findViewById(R.id.layout_header_layout_virtual);
        layoutVirtual.setOnClickListener(this);
        layoutBalance = (LinearLayout) findViewById(R.id.layout_header_layout_balance);
        layoutBalance.setOnClickListener(this);
        layoutCoupon = (LinearLayout) findViewById(R.id.layout_header_layout_coupon);
        layoutCoupon.setOnClickListener(this);
        layoutIntegral = (LinearLayout) findViewById(R.id.layout_header_layout_integral);
        layoutIntegral.setOnClickListener(this);

        layoutMessageCenter = (LinearLayout) findViewById(R.id.layout_header_layout_message_center);
        layoutMessageCenter.setOnClickListener(this);

        layoutVideo = (LinearLayout) findViewById(R.id.layout_header_layout_video);
        layoutVideo.setOnClickListener(this);

        // setDrawerListener installs a single listener. Only the opened and closed callbacks do
        // anything, and they keep isOpen current.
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
        // Highlights the home entry to match the home page shown above.
        selectMain();
        // Posts the popup check one second later, so the popup appears after the activity's first
        // layout pass instead of during onCreate.
        popupHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Chooses one first-run action for what 0. The invite popup appears when the visit count is
     * exactly 1. Otherwise the teaching popup appears while the first-use flag is set, and if
     * neither applies, what 0 is sent to the home fragment's static handler.
     */
    private Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (MyPreferenceManager.getVisitCount(mActivity) == 1) {
                        ShowInvitePopupwindow.show(mActivity, layoutMain);
                    } else {
                        if (MyPreferenceManager.getIsFirst(mActivity)) {
                            ShowTeachPopupwindow.show(mActivity, layoutMain);
                        } else {
                            MainActivity.handler.sendEmptyMessage(0);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 绑定主页fragment
     */
    private void attachMain(FragmentTransaction ft) {

        // Hides the six other pages that exist, then shows home, adding it under MAIN if it was
        // never created. Unlike most attach methods it uses commit(), which throws if it runs
        // after the activity has saved its state.
        selectMain();
        if (personalFragment != null) {
            ft.hide(personalFragment);
        }
        if (shopFragment != null) {
            ft.hide(shopFragment);
        }
        if (ordersCenterFragment != null) {
            ft.hide(ordersCenterFragment);
        }
        if (recommendRebateFragment != null) {
            ft.hide(recommendRebateFragment);
        }
        if (myPropertysFragment != null) {
            ft.hide(myPropertysFragment);
        }
        if (couponFragment != null) {
            ft.hide(couponFragment);
        }
        if (mainFragment == null) {
            mainFragment = MainActivity.newInstance("flag", MAIN);
            ft.add(R.id.viewgroup, mainFragment, MAIN);
        } else {
            ft.show(mainFragment);
        }
        ft.commit();
    }

    /**
     * 绑定商城fragment
     */
    private void attachShop(FragmentTransaction ft) {
        // Same hide-then-show pattern. A shop fragment created here is registered under SHOP, so a
        // later findFragmentByTag finds it after recreation.
        selectShop();
        if (personalFragment != null) {
            ft.hide(personalFragment);
        }
        if (mainFragment != null) {
            ft.hide(mainFragment);
        }
        if (ordersCenterFragment != null) {
            ft.hide(ordersCenterFragment);
        }
        if (recommendRebateFragment != null) {
            ft.hide(recommendRebateFragment);
        }
        if (myPropertysFragment != null) {
            ft.hide(myPropertysFragment);
        }
        if (couponFragment != null) {
            ft.hide(couponFragment);
        }
        if (shopFragment == null) {
            // 为空则创建一个并添加到界面上
            shopFragment = ShopActivity.newInstance("flag", SHOP);
            ft.add(R.id.viewgroup, shopFragment, SHOP);
        } else {
            // 不为空则直接将它显示出来
            ft.show(shopFragment);
        }
        // commitAllowingStateLoss lets this run from a handler message even after
        // onSaveInstanceState. The change is then not part of the saved state if the activity is
        // recreated.
        ft.commitAllowingStateLoss();
    }

    /**
     * 绑定订单中心fragment
     */
    private void attachOrder(FragmentTransaction ft) {
        // Highlights the order entry, hides the other pages and shows or creates the order page
        // under ORDER.
        selectOrder();
        if (shopFragment != null) {
            ft.hide(shopFragment);
        }
        if (mainFragment != null) {
            ft.hide(mainFragment);
        }
        if (personalFragment != null) {
            ft.hide(personalFragment);
        }
        if (recommendRebateFragment != null) {
            ft.hide(recommendRebateFragment);
        }
        if (myPropertysFragment != null) {
            ft.hide(myPropertysFragment);
        }
        if (couponFragment != null) {
            ft.hide(couponFragment);
        }
        if (ordersCenterFragment == null) {
            // 为空则创建一个并添加到界面上
            ordersCenterFragment = OrdersCenterFragment.newInstance("flag", ORDER);
            ft.add(R.id.viewgroup, ordersCenterFragment, ORDER);
        } else {
            // 不为空则直接将它显示出来
            ft.show(ordersCenterFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 绑定个人中心fragment
     */
    private void attachPersonal(FragmentTransaction ft) {
        // Highlights the personal entry and shows or creates the personal page. Like attachMain it
        // ends with commit() rather than the state-loss variant.
        selectPersonal();
        if (shopFragment != null) {
            ft.hide(shopFragment);
        }
        if (mainFragment != null) {
            ft.hide(mainFragment);
        }
        if (ordersCenterFragment != null) {
            ft.hide(ordersCenterFragment);
        }
        if (recommendRebateFragment != null) {
            ft.hide(recommendRebateFragment);
        }
        if (myPropertysFragment != null) {
            ft.hide(myPropertysFragment);
        }
        if (couponFragment != null) {
            ft.hide(couponFragment);
        }
        if (personalFragment == null) {
            // 为空则创建一个并添加到界面上
            personalFragment = PersonalCenterFragment.newInstance("flag", PERSONAL);
            ft.add(R.id.viewgroup, personalFragment, PERSONAL);
        } else {
            // 不为空则直接将它显示出来
            ft.show(personalFragment);
        }
        ft.commit();
    }

    /**
     * 绑定推荐返利fragment
     */
    private void attachRecommend(FragmentTransaction ft) {
        // Highlights the rebate entry, hides the others and shows or creates the recommend page
        // under RECOMMEND.
        selectRebate();
        if (shopFragment != null) {
            ft.hide(shopFragment);
        }
        if (mainFragment != null) {
            ft.hide(mainFragment);
        }
        if (ordersCenterFragment != null) {
            ft.hide(ordersCenterFragment);
        }
        if (personalFragment != null) {
            ft.hide(personalFragment);
        }
        if (myPropertysFragment != null) {
            ft.hide(myPropertysFragment);
        }
        if (couponFragment != null) {
            ft.hide(couponFragment);
        }
        if (recommendRebateFragment == null) {
            // 为空则创建一个并添加到界面上
            recommendRebateFragment = RecommendRebateFragment.newInstance("flag", RECOMMEND);
            ft.add(R.id.viewgroup, recommendRebateFragment, RECOMMEND);
        } else {
            // 不为空则直接将它显示出来
            ft.show(recommendRebateFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 设置：隐藏全部fragment
     */
    private void attachSetting(FragmentTransaction ft) {
        // Hides all seven page fragments, including home, and selects no menu entry. The container
        // stays empty until another attach call.
        if (shopFragment != null) {
            ft.hide(shopFragment);
        }
        if (mainFragment != null) {
            ft.hide(mainFragment);
        }
        if (ordersCenterFragment != null) {
            ft.hide(ordersCenterFragment);
        }
        if (personalFragment != null) {
            ft.hide(personalFragment);
        }
        if (recommendRebateFragment != null) {
            ft.hide(recommendRebateFragment);
        }
        if (myPropertysFragment != null) {
            ft.hide(myPropertysFragment);
        }
        if (couponFragment != null) {
            ft.hide(couponFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 绑定我的资产/虚拟币/余额fragment
     */
    private void attachMyProperty(FragmentTransaction ft) {
        // Calls no select method. Callers first pick selectVirtual, selectBalance or
        // selectIntegral, because this one page serves all three asset types.
        if (shopFragment != null) {
            ft.hide(shopFragment);
        }
        if (mainFragment != null) {
            ft.hide(mainFragment);
        }
        if (ordersCenterFragment != null) {
            ft.hide(ordersCenterFragment);
        }
        if (personalFragment != null) {
            ft.hide(personalFragment);
        }
        if (recommendRebateFragment != null) {
            ft.hide(recommendRebateFragment);
        }
        if (couponFragment != null) {
            ft.hide(couponFragment);
        }
        if (myPropertysFragment == null) {
            // 为空则创建一个并添加到界面上
            myPropertysFragment = MyPropertysFragment.newInstance("flag", MY_PROPERTY);
            ft.add(R.id.viewgroup, myPropertysFragment, MY_PROPERTY);
        } else {
            // 不为空则直接将它显示出来
            ft.show(myPropertysFragment);
        }
        ft.commitAllowingStateLoss();
    }


    /**
     * 绑定优惠券fragment
     */
    private void attachCoupon(FragmentTransaction ft) {
        // Highlights the coupon entry, hides the others and shows or creates the coupon page under
        // COUPON.
        selectCoupon();
        if (shopFragment != null) {
            ft.hide(shopFragment);
        }
        if (mainFragment != null) {
            ft.hide(mainFragment);
        }
        if (ordersCenterFragment != null) {
            ft.hide(ordersCenterFragment);
        }
        if (personalFragment != null) {
            ft.hide(personalFragment);
        }
        if (recommendRebateFragment != null) {
            ft.hide(recommendRebateFragment);
        }
        if (myPropertysFragment != null) {
            ft.hide(myPropertysFragment);
        }
        if (couponFragment == null) {
            // 为空则创建一个并添加到界面上
            couponFragment = CouponFragment.newInstance("flag", COUPON);
            ft.add(R.id.viewgroup, couponFragment, COUPON);
        } else {
            // 不为空则直接将它显示出来
            ft.show(couponFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 选择主页
     */
    private void selectMain() {
        // Each select method sets exactly one of the ten menu entries to selected and the other
        // nine to normal, so the drawer shows a single highlight.
        isMainSelect(true);
        isShopSelect(false);
        isOrderSelect(false);
        isPersonalSelect(false);
        isRebateSelect(false);
        isVirtualSelect(false);
        isBalanceSelect(false);
        isCouponSelect(false);
        isIntegralSelect(false);
        isShopSiteSelect(false);
    }

    /**
     * 选择商城
     */
    private void selectShop() {
        isMainSelect(false);
        isShopSelect(true);
        isOrderSelect(false);
        isPersonalSelect(false);
        isRebateSelect(false);
        isVirtualSelect(false);
        isBalanceSelect(false);
        isCouponSelect(false);
        isIntegralSelect(false);
        isShopSiteSelect(false);
    }

    /**
     * 选择订单中心
     */
    private void selectOrder() {
        isMainSelect(false);
        isShopSelect(false);
        isOrderSelect(true);
        isPersonalSelect(false);
        isRebateSelect(false);
        isVirtualSelect(false);
        isBalanceSelect(false);
        isCouponSelect(false);
        isIntegralSelect(false);
        isShopSiteSelect(false);
    }

    /**
     * 选择个人中心
     */
    private void selectPersonal() {
        isMainSelect(false);
        isShopSelect(false);
        isOrderSelect(false);
        isPersonalSelect(true);
        isRebateSelect(false);
        isVirtualSelect(false);
        isBalanceSelect(false);
        isCouponSelect(false);
        isIntegralSelect(false);
        isShopSiteSelect(false);
    }

    /**
     * 选择推荐返利
     */
    private void selectRebate() {
        isMainSelect(false);
        isShopSelect(false);
        isOrderSelect(false);
        isPersonalSelect(false);
        isRebateSelect(true);
        isVirtualSelect(false);
        isBalanceSelect(false);
        isCouponSelect(false);
        isIntegralSelect(false);
        isShopSiteSelect(false);
    }

    /**
     * 选择虚拟币
     */
    private void selectVirtual() {
        isMainSelect(false);
        isShopSelect(false);
        isOrderSelect(false);
        isPersonalSelect(false);
        isRebateSelect(false);
        isVirtualSelect(true);
        isBalanceSelect(false);
        isCouponSelect(false);
        isIntegralSelect(false);
        isShopSiteSelect(false);
    }

    /**
     * 选择余额
     */
    private void selectBalance() {
        isMainSelect(false);
        isShopSelect(false);
        isOrderSelect(false);
        isPersonalSelect(false);
        isRebateSelect(false);
        isVirtualSelect(false);
        isBalanceSelect(true);
        isCouponSelect(false);
        isIntegralSelect(false);
        isShopSiteSelect(false);
    }

    /**
     * 选择优惠券
     */
    private void selectCoupon() {
        isMainSelect(false);
        isShopSelect(false);
        isOrderSelect(false);
        isPersonalSelect(false);
        isRebateSelect(false);
        isVirtualSelect(false);
        isBalanceSelect(false);
        isCouponSelect(true);
        isIntegralSelect(false);
        isShopSiteSelect(false);
    }

    /**
     * 选择积分
     */
    private void selectIntegral() {
        isMainSelect(false);
        isShopSelect(false);
        isOrderSelect(false);
        isPersonalSelect(false);
        isRebateSelect(false);
        isVirtualSelect(false);
        isBalanceSelect(false);
        isCouponSelect(false);
        isIntegralSelect(true);
        isShopSiteSelect(false);
    }

    /**
     * 选择站点
     */
    private void selectShopSite() {
        isMainSelect(false);
        isShopSelect(false);
        isOrderSelect(false);
        isPersonalSelect(false);
        isRebateSelect(false);
        isVirtualSelect(false);
        isBalanceSelect(false);
        isCouponSelect(false);
        isIntegralSelect(false);
        isShopSiteSelect(true);
    }

    /**
     * 主页选中状态
     *
     * @param is
     */
    private void isMainSelect(boolean is) {
        // Selected uses the drawable ending in 1 and base_color. Normal uses the plain drawable
        // and text_drawer_51. The other entry methods follow the same scheme.
        if (is) {
            tvIconMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_icon_main1));
            tvTextMain.setTextColor(getResources().getColor(R.color.base_color));
        } else {
            tvIconMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_icon_main));
            tvTextMain.setTextColor(getResources().getColor(R.color.text_drawer_51));
        }
    }

    /**
     * 商城选中状态
     *
     * @param is
     */
    private void isShopSelect(boolean is) {
        if (is) {
            tvIconShop.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_icon_shop1));
            tvTextShop.setTextColor(getResources().getColor(R.color.base_color));
        } else {
            tvIconShop.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_icon_shop));
            tvTextShop.setTextColor(getResources().getColor(R.color.text_drawer_51));
        }
    }

    /**
     * 订单中心选中状态
     *
     * @param is
     */
    private void isOrderSelect(boolean is) {
        if (is) {
            tvIconOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_icon_order1));
            tvTextOrder.setTextColor(getResources().getColor(R.color.base_color));
        } else {
            tvIconOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_icon_order));
            tvTextOrder.setTextColor(getResources().getColor(R.color.text_drawer_51));
        }
    }

    /**
     * 个人中心选中状态
     *
     * @param is
     */
    private void isPersonalSelect(boolean is) {
        if (is) {
            tvIconPersonal.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_icon_person_center1));
            tvTextPersonal.setTextColor(getResources().getColor(R.color.base_color));
        } else {
            tvIconPersonal.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_icon_person_center));
            tvTextPersonal.setTextColor(getResources().getColor(R.color.text_drawer_51));
        }
    }

    /**
     * 推荐返利选中状态
     *
     * @param is
     */
    private void isRebateSelect(boolean is) {
        if (is) {
            tvIconRebate.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_icon_rebate1));
            tvTextRebate.setTextColor(getResources().getColor(R.color.base_color));
        } else {
            tvIconRebate.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_icon_rebate));
            tvTextRebate.setTextColor(getResources().getColor(R.color.text_drawer_51));
        }
    }

    /**
     * 虚拟币选中状态
     *
     * @param is
     */
    private void isVirtualSelect(boolean is) {
        // Asset entries have no icon of their own, so both the label and the amount are recolored.
        if (is) {
            tvTextVirtual.setTextColor(getResources().getColor(R.color.base_color));
            tvSumVirtual.setTextColor(getResources().getColor(R.color.base_color));
        } else {
            tvTextVirtual.setTextColor(getResources().getColor(R.color.text_drawer_51));
            tvSumVirtual.setTextColor(getResources().getColor(R.color.text_drawer_51));

        }
    }

    /**
     * 余额选中状态
     *
     * @param is
     */
    private void isBalanceSelect(boolean is) {
        if (is) {
            tvTextBalance.setTextColor(getResources().getColor(R.color.base_color));
            tvSumBalance.setTextColor(getResources().getColor(R.color.base_color));
        } else {
            tvTextBalance.setTextColor(getResources().getColor(R.color.text_drawer_51));
            tvSumBalance.setTextColor(getResources().getColor(R.color.text_drawer_51));

        }
    }


    /**
     * 优惠券选中状态
     *
     * @param is
     */
    private void isCouponSelect(boolean is) {
        if (is) {
            tvTextCoupon.setTextColor(getResources().getColor(R.color.base_color));
            tvSumCoupon.setTextColor(getResources().getColor(R.color.base_color));
        } else {
            tvTextCoupon.setTextColor(getResources().getColor(R.color.text_drawer_51));
            tvSumCoupon.setTextColor(getResources().getColor(R.color.text_drawer_51));
        }
    }

    /**
     * 积分选中状态
     *
     * @param is
     */
    private void isIntegralSelect(boolean is) {
        if (is) {
            tvTextIntegral.setTextColor(getResources().getColor(R.color.base_color));
            tvSumIntegral.setTextColor(getResources().getColor(R.color.base_color));
        } else {
            tvTextIntegral.setTextColor(getResources().getColor(R.color.text_drawer_51));
            tvSumIntegral.setTextColor(getResources().getColor(R.color.text_drawer_51));

        }
    }

    /**
     * 可用站点选中状态
     *
     * @param is
     */
    private void isShopSiteSelect(boolean is) {
        // The site entry recolors its text and swaps its icon, like the page entries.
        if (is) {
            tvTextShopSite.setTextColor(getResources().getColor(R.color.base_color));
            tvIconSite.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_icon_shop_site1));
        } else {
            tvTextShopSite.setTextColor(getResources().getColor(R.color.text_drawer_51));
            tvIconSite.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_icon_shop_site));
        }
    }

    /**
     * 展开我的资产
     *
     * @param isSpread
     */
    private void spreadProperty(boolean isSpread) {
        // Receives the value from before the toggle. true means the list is open and now
        // collapses; false means it expands and refreshes the amounts. Rotation 180 flips the
        // arrow, and 360 draws it the same as 0.
        if (isSpread) {
            layoutPropertyItems.setVisibility(View.GONE);
            tvIconPropertyDown.setRotation(360);
        } else {
            // The request starts before the list is made visible, so the sums show their previous
            // text until the response arrives.
            getProperty();
            layoutPropertyItems.setVisibility(View.VISIBLE);
            tvIconPropertyDown.setRotation(180);
        }
    }

    /**
     * Lets other screens open the drawer through the handler. It relies on handler already being
     * set by onCreate.
     */
    public static void showDrawer() {
        Message msg = new Message();
        msg.what = MainActivity_clear.SHOW_DRAWER;
        handler.sendMessage(msg);
    }

    /**
     * 获取虚拟币、余额、积分、优惠券数量
     */
    private void getProperty() {
        // Shows a progress dialog while the request runs. The success, error, cancel and finish
        // callbacks all dismiss it.
        ProgressDialog.show(mActivity);
        String userId = MyPreferenceManager.getUserId(mActivity);
        // The endpoint is wrapped by ApiUtils.getUserTokenUrl with this context. The post body
        // carries the stored user id and the app-wide region id.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://sv2.example/Service/UsersPrivate/userCenterIndex"));
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                ProgressDialog.dismiss();

                // The body is parsed twice: once by Gson into HttpResult to check isSuccess and
                // read the nested code, and again with org.json to reach data.data, which holds
                // the figures.
                HttpResult object = new Gson().fromJson(s, HttpResult.class);
                if (object.isSuccess()) {
                    // Treats the Gson-parsed data field as a map so a JSONObject can be built from
                    // it. optInt gives 0 when code is absent, and 0 matches no case, so nothing
                    // changes.
                    int code = new JSONObject((Map<String, ?>) (object.getData())).optInt("code");
                    JSONObject data = null;
                    switch (code) {
                        case 301://服务器共通成功
                            try {
                                data = new JSONObject(s).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = data.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Maps the inner object to UserDefault. Balance, virtual money and
                            // points are shown as returned, and the integer coupon count becomes
                            // text through + "".
                            UserDefault userDefault = new Gson().fromJson(jsonObject.toString().trim(), UserDefault.class);

                            tvSumBalance.setText(userDefault.getUser_money());
                            tvSumVirtual.setText(userDefault.getVirtual_money());
                            tvSumIntegral.setText(userDefault.getPay_points());
                            tvSumCoupon.setText(userDefault.getBonus_count() + "");
                            break;
                        case -202://未登录
                            // Code -202 means not logged in, so the login prompt is shown and the
                            // sums stay unchanged.
                            ShowDialogToLogin.show(mActivity);
                            break;
                        case -203://过期
                            // Code -203 means the session expired. The fetch is repeated only when
                            // HttpLogin.login reports success, and the repeat shows its own
                            // progress dialog.
                            if (HttpLogin.login(mActivity)) {
                                // 重新调用本方法
                                getProperty();
                            }
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Failed requests only close the dialog, so the drawer keeps its previous amounts.
                ProgressDialog.dismiss();

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                ProgressDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // Runs after the other callbacks as well, so the dialog is closed on every path.
                ProgressDialog.dismiss();
            }
        });
    }

    /**
     * 重写点击返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 代表back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断state
            if (isOpen) {
                // With the drawer open, Back only closes it and consumes the event.
                drawerLayout.closeDrawers();
                return true;
            } else {
                // With the drawer closed, Back goes to the double-press exit check, and the method
                // then returns false.
                exitBy2Click();
            }
        }
        return false;
    }

    /**
     * Static, so a pending exit is shared by every instance of this activity. The Timer below
     * clears it.
     */
    private static Boolean isExit = false;
    private void exitBy2Click() {
        // Example: presses at 0 s and 1.5 s finish the activity, because the flag is still set.
        // Presses at 0 s and 2.5 s show the toast twice, because the timer cleared the flag at 2
        // s.
        if (!isExit) {
            isExit = true; // 准备退出
            ToastUtil.showShort(this, "再按一次退出程序");
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the main thread.
                    isExit = false; // 取消退出
                }
            }, 2000); // 2秒后取消退出状态
        } else {
            // Reports the pause to the analytics agent before finishing, so the session length is
            // recorded.
            MobclickAgent.onPause(mActivity);// 统计时长
            MainActivity_clear.this.finish();// 退出
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Only handles results for the payment SDK's request code that come back with
            // RESULT_OK. The outcome is a string in the "pay_result" extra.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 支付插件未安装
                 */
                int what = -1;
                // Maps the four known outcomes to 0–3. Any other string keeps -1, which no case
                // below matches, so no message is shown.
                switch (result) {
                    case "success":
                        what = 0;
                        break;
                    case "fail":
                        what = 1;
                        break;
                    case "cancel":
                        what = 2;
                        break;
                    case "invalid":
                        what = 3;
                        break;
                }
                switch (what) {
                    case 0:
                        result = "支付成功";
                        // On success the order-detail screen opens for the static order_id, marked
                        // as coming from "submit", and the success toast follows.
                        Intent itsend3 = new Intent(mActivity, OrderDetailActivity.class);
                        itsend3.putExtra("orderId", order_id);
                        itsend3.putExtra("from", "submit");
                        startActivity(itsend3);
                        ToastUtil.showShort(mActivity, result);
                        break;
                    case 1:
                        result = "支付失败";
                        ToastUtil.showShort(mActivity, result);
                        break;
                    case 2:
                        result = "取消支付";
                        ToastUtil.showShort(mActivity, result);
                        break;
                    case 3:
                        result = "支付插件未安装";
                        ToastUtil.showShort(mActivity, result);
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the application-wide isFinish flag when this screen is destroyed. Nothing in this
        // class resets it.
        MyApplication.isFinish = true;
    }
}
