/*
 * Order center screen with four tabbed order lists (awaiting payment, delivering, completed,
 * after-sales) in a ViewPager. onCreate stores itself in a static field, reads the starting tab
 * from the "pos" extra, builds the views and selects that tab. The title bar offers back and a
 * customer-service call.
 */
package com.ixsafen.app.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.adapter.FragmentAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.fragment.OrderCenterListFragmentAccomplish;
import com.ixsafen.app.fragment.OrderCenterListFragmentAftermarket;
import com.ixsafen.app.fragment.OrderCenterListFragmentDistribution;
import com.ixsafen.app.fragment.OrderCenterListFragmentWait;
import com.ixsafen.app.utils.CallPhone;

/**
 * 订单中心界面
 */
public class OrderCenterActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Static reference set in onCreate before initView, which looks up all its views through this
     * field.
     */
    public static Activity ordersCenterActivity;
    private TabLayout tablayout;
    /**
     * Static, so it points at the pager of the most recently created instance.
     */
    public static ViewPager viewPager;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvSearch;
    private TextView tv24;

    /**
     * Selects the starting tab; it is applied after initView because the pager needs its adapter
     * first.
     */
    private int pos=0;//0待付款，1配送中，2已完成，3售后服务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_center);
        MyApplication.getInstance().addActivity(this);
        ordersCenterActivity = this;

        pos=getIntent().getIntExtra("pos",0);
        initView();
        // Index follows the order in setupViewPager, e.g. pos 2 opens the completed-orders tab.
        viewPager.setCurrentItem(pos);
    }

    /**
     * 初始化
     */
    private void initView(){
        tvBack= (TextView) ordersCenterActivity.findViewById(R.id.text_order_title_back);
        tvBack.setText(this.getResources().getString(R.string.arrow_back));
        tvBack.setOnClickListener(this);

        tvTitle= (TextView) ordersCenterActivity.findViewById(R.id.text_order_title);
        tvTitle.setText(this.getResources().getString(R.string.label_peoplemain_ordercenter));
        tvSearch = (TextView)ordersCenterActivity.findViewById(R.id.text_order_title_service);
        tvSearch.setVisibility(View.VISIBLE);
        tvSearch.setText(this.getResources().getString(R.string.kefu));
        tvSearch.setOnClickListener(this);

        viewPager=(ViewPager) ordersCenterActivity.findViewById(R.id.viewpager_order_center);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        tablayout = (TabLayout) ordersCenterActivity.findViewById(R.id.tabs_order_center);
        // Tabs are bound after the adapter is set, so their order follows the order the fragments
        // were added.
        tablayout.setupWithViewPager(viewPager);

        //标题栏文字设置字体
        Typeface iconfont = Typeface.createFromAsset(ordersCenterActivity.getAssets(), "iconfont.ttf");
        tvBack.setTypeface(iconfont);
        tvSearch.setTypeface(iconfont);
    }

    /**
     * tablays和viewpager的绑定
     * @param viewPager
     */
    private void setupViewPager(ViewPager viewPager) {
        // The fragments are added in the same order as the pos values, 0 to 3.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new OrderCenterListFragmentWait(), "待付款");
        adapter.addFragment(new OrderCenterListFragmentDistribution(), "配送中");
        adapter.addFragment(new OrderCenterListFragmentAccomplish(), "已完成");
        adapter.addFragment(new OrderCenterListFragmentAftermarket(), "售后服务");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_order_title_back://返回
                finish();
                break;
            case R.id.text_order_title_service://客服电话
                CallPhone.inputPhone(ordersCenterActivity);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears MainActivity_clear.canBack whenever this screen is destroyed, whatever the
        // reason.
        MainActivity_clear.canBack=false;
    }


}
