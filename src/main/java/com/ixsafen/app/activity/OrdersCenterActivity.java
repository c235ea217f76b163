/*
 * Shows the order center screen: a navigation drawer, a title bar, and a ViewPager of four
 * order-list fragments linked to a TabLayout. onCreate registers a connectivity receiver, starts a
 * background balance request that fills the static user_money, builds the views, and then selects
 * the tab given by the "pos" extra. Drawer entries open other activities and finish this one.
 * Payment results come back through onActivityResult, which on success moves to the second tab and
 * reloads two fragment lists through their static initData. The back key first closes an open
 * drawer; otherwise a second press within two seconds ends the process.
 */
package com.ixsafen.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingplusplus.android.Pingpp;
import com.ixsafen.app.R;
import com.ixsafen.app.adapter.FragmentAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.fragment.OrderCenterListFragmentAccomplish;
import com.ixsafen.app.fragment.OrderCenterListFragmentAftermarket;
import com.ixsafen.app.fragment.OrderCenterListFragmentDistribution;
import com.ixsafen.app.fragment.OrderCenterListFragmentWait;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.utils.CallPhone;
import com.ixsafen.app.dialog.ShowDialogToLogin;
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
 * Implements OnClickListener so that one onClick handles every drawer entry and the
 * customer-service button in the title bar.
 */
public class OrdersCenterActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView tvBack;
    private TextView tvChange;
    private TextView tvTitle;
    private TextView tvSearch;
    private DrawerLayout drawerLayout;
    /**
     * Set by the DrawerListener callbacks and read by onKeyDown, which uses it to choose between
     * closing the drawer and counting toward exit.
     */
    private boolean isOpen = false;
    private CircleImageView imageHead;
    private TextView tvNickName;
    private TextView tvIconMain;
    private TextView tvIconShop;
    private TextView tvIconOrder;
    private TextView tvIconPersonal;
    private TextView tvIconRebate;
    private TextView tvIconSite;
    private TextView tvIconSetting;
    private TextView tvIconOnline;
    private TextView tvTextMain;
    private LinearLayout layoutMain;
    private LinearLayout layoutShop;
    private LinearLayout layoutOrderCenter;
    private LinearLayout layoutPersonal;
    private LinearLayout layoutRebate;
    private LinearLayout layoutShopSite;
    private LinearLayout layoutPersonalSetting;
    private LinearLayout layoutServiceOnline;

    /**
     * Overwritten by each new instance in onCreate. The class uses it as a Context in onResume,
     * the online-service click and the exit analytics call.
     */
    public static OrdersCenterActivity ordersCenterActivity;
    /**
     * Static, so it is shared by all instances. It is true only during the two-second window after
     * the first back press, and a Timer thread resets it.
     */
    private static Boolean isExit = false;


    private TabLayout tablayout;
    /**
     * Public static and reassigned by every initView, so it always points to the pager of the most
     * recently created instance.
     */
    public static ViewPager viewPager;
    /**
     * Filled asynchronously by getBalance on code 305. It stays null until then and keeps its
     * previous value if a request fails or returns another code.
     */
    public static String user_money;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the static reference is already set while the rest of
        // creation runs.
        ordersCenterActivity = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_center);
        MyApplication.getInstance().addActivity(this);

        // The receiver is registered before the views exist. Registration also runs onReceive once
        // at once, so with no active network NoWifiActivity is started before this screen is
        // built.
        registerReceiver();

        getBalance();

        Intent it = getIntent();
        // Defaults to 0, the first tab. Indexes follow the addFragment order in setupViewPager: 0
        // unpaid, 1 in delivery, 2 completed, 3 after-sales. For example, pos=2 opens the
        // completed list.
        int pos = it.getIntExtra("pos", 0);

        initView();

        // Must come after initView, because viewPager is only assigned there.
        viewPager.setCurrentItem(pos);

    }

    /**
     * Finds and wires the title bar, the drawer header and entries, the pager and the tabs, and
     * then applies the icon font. onCreate depends on it to assign viewPager.
     */
    private void initView() {
        tvBack = (TextView) findViewById(R.id.text_title_shop_fragment_back);
        tvBack.setText(getResources().getString(R.string.menu));
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title's left button opens the drawer instead of navigating back.
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        tvTitle = (TextView) findViewById(R.id.text_title_shop_fragment);
        tvTitle.setText(getResources().getString(R.string.label_peoplemain_ordercenter));
        tvChange = (TextView) findViewById(R.id.text_title_shop_fragment_change);
        // INVISIBLE hides the button but keeps its space, so the title layout does not shift.
        tvChange.setVisibility(View.INVISIBLE);
        tvSearch = (TextView) findViewById(R.id.text_title_shop_fragment_search);
        tvSearch.setVisibility(View.VISIBLE);
        // The search slot is reused as a customer-service button. Its click reaches onClick, which
        // calls CallPhone.inputPhone.
        tvSearch.setText(getResources().getString(R.string.kefu));
        tvSearch.setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout_order);
        // Only onDrawerOpened and onDrawerClosed do work. They keep isOpen in step for the
        // back-key handling.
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

        /**
         * 加载 drawerLayout 内容
         */
        imageHead = (CircleImageView) findViewById(R.id.image_head_image);
        tvNickName = (TextView) findViewById(R.id.text_header_layout_nick_name);
        // The avatar and nickname are read from preferences once, at creation. onResume does not
        // refresh them.
        ImageLoader.getInstance().displayImage(MyPreferenceManager.getHeadImg(this), imageHead);
        tvNickName.setText("昵称：" + MyPreferenceManager.getNickName(this));
        tvTextMain = (TextView) findViewById(R.id.text_header_layout_text_main);
        tvIconMain = (TextView) findViewById(R.id.text_header_layout_icon_main);
        tvIconShop = (TextView) findViewById(R.id.text_header_layout_icon_shop);
        tvIconOrder = (TextView) findViewById(R.id.text_header_layout_icon_order);
        tvIconPersonal = (TextView) findViewById(R.id.text_header_layout_icon_personal);
        tvIconRebate = (TextView) findViewById(R.id.text_header_layout_icon_rebate);
        tvIconSite = (TextView) findViewById(R.id.text_header_layout_icon_shop_site);
        tvIconSetting = (TextView) findViewById(R.id.text_header_layout_icon_personal_set);
        tvIconOnline = (TextView) findViewById(R.id.text_header_layout_icon_service);
        layoutMain = (LinearLayout) findViewById(R.id.layout_header_layout_main);
        layoutMain.setOnClickListener(this);
        layoutShop = (LinearLayout) findViewById(R.id.layout_header_layout_shop);
        layoutShop.setOnClickListener(this);
        layoutPersonal = (LinearLayout) findViewById(R.id.layout_header_layout_personal);
        layoutPersonal.setOnClickListener(this);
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

        viewPager = (ViewPager) findViewById(R.id.viewpager_order_center);
        // The adapter is set only when the pager is found. setupWithViewPager below runs either
        // way.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        tablayout = (TabLayout) findViewById(R.id.tabs_order_center);
        // The TabLayout takes its tab labels from the titles passed to addFragment.
        tablayout.setupWithViewPager(viewPager);

        // Loads the icon font from assets once. It is applied to every drawer icon and to the back
        // and service title buttons, whose text is drawn as glyphs of this font.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvIconMain.setTypeface(iconfont);
        tvIconShop.setTypeface(iconfont);
        tvIconOrder.setTypeface(iconfont);
        tvIconPersonal.setTypeface(iconfont);
        tvIconRebate.setTypeface(iconfont);
        tvIconSite.setTypeface(iconfont);
        tvIconSetting.setTypeface(iconfont);
        tvIconOnline.setTypeface(iconfont);
        tvBack.setTypeface(iconfont);
        tvSearch.setTypeface(iconfont);
    }

    /**
     * The order of the addFragment calls fixes the tab indexes. onActivityResult relies on index 1
     * being the delivery list, and the "pos" extra relies on the same order.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new OrderCenterListFragmentWait(), "待付款");
        adapter.addFragment(new OrderCenterListFragmentDistribution(), "配送中");
        adapter.addFragment(new OrderCenterListFragmentAccomplish(), "已完成");
        adapter.addFragment(new OrderCenterListFragmentAftermarket(), "售后服务");
        viewPager.setAdapter(adapter);

    }

    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_item_service:
                    CallPhone.inputPhone(OrdersCenterActivity.this);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu_title menu display.
        getMenuInflater().inflate(R.menu.menu_title, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A nonzero supplier id disables the home entry and relabels it to say decoration
        // companies have no home page. The check runs on every resume, so a change made in another
        // screen applies on return.
        if(MyPreferenceManager.getSupplier_id(ordersCenterActivity) != 0){
            tvTextMain.setText("首页(装饰公司暂无首页)");
            layoutMain.setEnabled(false);
        }else{
            tvTextMain.setText("首页");
            // Re-enables the entry and makes it clickable again, undoing an earlier disabled state
            // on a later resume.
            layoutMain.setEnabled(true);
            layoutMain.setClickable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Only payment requests that return RESULT_OK are handled. pay_result is then
            // "success", "fail", "cancel" or "invalid", and each value is mapped to a Chinese
            // toast message.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 * "invalid" - payment plugin not installed
                 */
                switch (result){
                    case "success":
                        result = "支付成功";
                        // On success the pager moves to tab 1, the delivery list. Both the
                        // delivery and unpaid lists are then reloaded through their static
                        // initData with the same arguments, before the toast is shown.
                        viewPager.setCurrentItem(1);
                        OrderCenterListFragmentDistribution.initData(false, 1);
                        OrderCenterListFragmentWait.initData(false, 1);
                        ToastUtil.showShort(this, result);
                        break;
                    case "fail":
                        result = "支付失败";
                        ToastUtil.showShort(this, result);
                        break;
                    case "cancel":
                        result = "取消支付";
                        ToastUtil.showShort(this, result);
                        break;
                    case "invalid":
                        result = "支付插件未安装";
                        ToastUtil.showShort(this, result);
                        break;
                    // Unknown result strings show no toast.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Posts user_id and type_t=1 to the user-money endpoint, with the URL passed through
     * ApiUtils.getUserTokenUrl. The response is parsed with Gson into HttpResult, and the inner
     * data map decides the action.
     */
    private void getBalance() {
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(this, "https://api.shop.example/Service/Asset/user_money"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(this));
        params.addBodyParameter("type_t", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HttpResult httpResult = new Gson().fromJson(result, HttpResult.class);
                // The "code" value is read from the data map after it is wrapped in a JSONObject.
                // optInt gives 0 when the field is missing, and 0 falls to default.
                if (httpResult.isSuccess()) {
                    int code = new JSONObject((Map) httpResult.getData()).optInt("code");

                    switch (code) {
                        case -203:
                            // For code -203, login is tried again, and the balance request repeats
                            // only if HttpLogin.login returns true. Each further -203 reply with a
                            // successful login starts another round.
                            if(HttpLogin.login(OrdersCenterActivity.this)){
                                getBalance();
                            }
                            break;
                        case -202:
                            // For code -202, a login dialog is shown. For code 302, a toast says
                            // the login has expired.
                            ShowDialogToLogin.show(OrdersCenterActivity.this);
                            break;
                        case 302:
                            ToastUtil.showShort(OrdersCenterActivity.this, "登录账户已失效，请重新登录");
                            break;
                        case 305:
                            JSONObject jsonObject1 = null;
                            try {
                                // For code 305, the raw response is parsed again to reach
                                // data.money_info.user_money. optString yields an empty string
                                // when the field is missing.
                                jsonObject1 = new JSONObject(result).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            user_money = jsonObject1.optJSONObject("money_info").optString("user_money");

                            break;
                        default:
                            break;
                    }
                }
            }

            // Errors and cancellations are ignored, so user_money keeps whatever it held before.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each navigation entry starts its target, closes the drawer and finishes this activity,
        // so the order center does not stay on the back stack.
        switch (v.getId()) {
            case R.id.layout_header_layout_main:
                Intent itMain = new Intent(this, MainActivity.class);
                startActivity(itMain);
                drawerLayout.closeDrawers();
                finish();
                break;
            case R.id.layout_header_layout_shop:
                Intent itShop = new Intent(this, ShopActivity.class);
                startActivity(itShop);
                drawerLayout.closeDrawers();
                finish();
                break;
            // The entry for this same screen only closes the drawer.
            case R.id.layout_header_layout_order_center:
                drawerLayout.closeDrawers();
                break;
            case R.id.layout_header_layout_personal:
                Intent it = new Intent(this, PersonalCenterActivity.class);
                startActivity(it);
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
                Intent itSite = new Intent(this, ShopSiteActivity.class);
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
                // The online-service entry opens the phone input and closes the drawer, but it
                // keeps this activity open.
                CallPhone.inputPhone(ordersCenterActivity);
                drawerLayout.closeDrawers();
                break;
            case R.id.text_title_shop_fragment_search:
                // The service button in the title bar uses the same phone input as the drawer's
                // online-service entry.
                CallPhone.inputPhone(this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled. It returns true when it closes an open drawer; otherwise
        // it goes to exitBy2Click and the method returns false.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (isOpen) {
                drawerLayout.closeDrawers();
                return true;
            } else {
                exitBy2Click();
            }
        }
        return false;
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        // On the first press, the flag is set, a "press again to exit" toast is shown, and a Timer
        // clears the flag after 2000 ms.
        if (!isExit) {
            isExit = true; // 准备退出
            ToastUtil.showShort(this, "再按一次退出程序");
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            // On a second press within the window, the analytics pause is reported, the activity
            // is finished, and System.exit(0) ends the whole process.
            MobclickAgent.onPause(ordersCenterActivity);
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver();
    }

    /**
     * 注册监听的广播接收者
     */
    private void registerReceiver(){
        // Listens for system connectivity-change broadcasts.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = new MyNetStatusReceiver();
        registerReceiver(myReceiver, filter);
        // Calls onReceive directly with a null intent as an initial check. This works because
        // onReceive never reads its intent argument.
        myReceiver.onReceive(OrdersCenterActivity.this, null);
    }

    /**
     * 注销监听的广播接收者
     */
    private void unregisterReceiver(){
        unregisterReceiver(myReceiver);
    }

    /**
     * 广播的接收者
     */
    private MyNetStatusReceiver myReceiver;
    /**
     * Decides from the active network alone, so the mobile and Wi-Fi objects it fetches do not
     * affect the result.
     */
    private class MyNetStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取系统提供的连接服务
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取gprs连接的对象
            NetworkInfo info2G = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // 获取WiFi连接的对象
            NetworkInfo infoWiFi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 获取当前连接的网络
            NetworkInfo info = manager.getActiveNetworkInfo();

            // With no active network, NoWifiActivity is started. Every broadcast that finds no
            // network starts it again.
            if(info == null){
                // 跳转到无网络页面
                Intent it = new Intent(OrdersCenterActivity.this, NoWifiActivity.class);
                startActivity(it);
            } else {
                // Once a network is active, an open NoWifiActivity is finished through its static
                // reference, which is then cleared so it is not finished twice.
                if(NoWifiActivity.activity != null){
                    NoWifiActivity.activity.finish();
                    NoWifiActivity.activity = null;
                }
            }
        }
    }
}
