/*
 * Shows the shop site choice as two swipeable tabs, a decoration company site list and the
 * official shop site, both held by one fragment adapter. Both ways out, the title back button and
 * the hardware back key, first post a SHOP_POS message to MainActivity_clear's static handler and
 * then finish, so they behave the same. When the stored supplier id is 0, the pager opens on the
 * second tab.
 */
package com.ixsafen.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.adapter.FragmentAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.fragment.CompanySiteFragment;
import com.ixsafen.app.fragment.WebSiteFragment;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.CallPhone;

/**
 * 商城站点
 */
public class ShopSiteActivity extends BaseActivity {

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvService;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private FragmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_site);
        MyApplication.getInstance().addActivity(this);
        initView();
        // initView has to run first so that viewPager and its adapter exist. setCurrentItem(1)
        // selects WebSiteFragment, which is index 1 in the order setupViewPager adds the
        // fragments. SplashActivity stores 0 here as the default site on every launch.
        if (MyPreferenceManager.getSupplier_id(this) == 0) {
            viewPager.setCurrentItem(1);
        }
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.text_title_common_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsgGotoShop();
                finish();
            }
        });

        tvTitle = (TextView) findViewById(R.id.text_title_common);
        tvTitle.setText("商城站点");

        tvService = (TextView) findViewById(R.id.text_title_common_service);
        tvService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallPhone.inputPhone(ShopSiteActivity.this);
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabs_shop_site);
        viewPager = (ViewPager) findViewById(R.id.viewpager_shop_site);

        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        // TabLayout builds its tabs from the pager's adapter, so this call has to follow
        // setupViewPager.
        tabLayout.setupWithViewPager(viewPager);

        // The back and service views draw their text with the icon font from assets.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvBack.setTypeface(typeface);
        tvService.setTypeface(typeface);
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new CompanySiteFragment(), "装饰公司站点");
        adapter.addFragment(new WebSiteFragment(), "示例商城官方站");
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same path as the title back button: it notifies
        // MainActivity_clear and then finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendMsgGotoShop();
            finish();
        }
        return false;
    }

    private void sendMsgGotoShop() {
        Message message = new Message();
        message.what = MainActivity_clear.SHOP_POS;
        MainActivity_clear.handler.sendMessage(message);
    }
}
