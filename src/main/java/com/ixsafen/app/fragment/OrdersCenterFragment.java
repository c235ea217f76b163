/*
 * Hosts the order centre: a title bar with a menu button and a customer-service button, above a
 * ViewPager of four order-list pages bound to a TabLayout. onCreateView stores the activity in a
 * static field. onActivityCreated registers it with MyApplication, finds the views through it,
 * builds the pager and opens the page at pos. init may come before or after that; it stores pos
 * and moves the pager directly only once isViewReady is set. The int constants are status codes
 * that OrderMessageFragment switches on.
 */
package com.ixsafen.app.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.adapter.FragmentAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.utils.CallPhone;

import org.json.JSONObject;

/**
 *订单中心
 */
public class OrdersCenterFragment extends Fragment implements View.OnClickListener{
    /**
     * Status codes shared with OrderMessageFragment through OrderDetailActivity.statusRes;
     * CHANGESING has no case in that switch.
     */
    public static final int TOPAY=0;
    public static final int DISTRIBUTION=1;
    public static final int SEND=2;
    public static final int COMPLETE=3;           //已完成
    public static final int CONFIRMATION=4;       //待确认
    public static final int CHANGESING=5;    //售后服务
    private TextView tvSearch,tvBack,tvTitle,tv24;
    private TabLayout tablayout;
    /**
     * Static, so they are shared by every instance and hold the most recently created pager and
     * activity.
     */
    public static ViewPager viewPager;
    public static Activity ordersCenterActivity;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private int pos=0;
    public OrdersCenterFragment() {
    }

    public static OrdersCenterFragment newInstance(String param1, String param2) {
        OrdersCenterFragment fragment = new OrdersCenterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * A missing pos key yields 0 from optInt, which selects the first page; a null object leaves
     * pos unchanged.
     */
    public void init(JSONObject jsonObject){
        if(jsonObject!=null){
            pos=jsonObject.optInt("pos");
            if(isViewReady){
                viewPager.setCurrentItem(pos);
            }

        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ordersCenterActivity=getActivity();
        View view= inflater.inflate(R.layout.activity_orders_center,null);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyApplication.getInstance().addActivity(ordersCenterActivity);
        initView();
        viewPager.setCurrentItem(pos);
        // Set only after the pager exists, so an init call that comes earlier just stores pos for
        // the setCurrentItem above.
        isViewReady=true;
    }
    private boolean isViewReady=false;

    private void initView(){
        tv24=(TextView)ordersCenterActivity.findViewById(R.id.text_order_fragment_24);
        // The tv24 label is shown only on API 21 and above.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            tv24.setVisibility(View.VISIBLE);
        }else {
            tv24.setVisibility(View.GONE);
        }
        tvBack=(TextView)ordersCenterActivity.findViewById(R.id.text_order_title_back);
        tvBack.setText(getResources().getString(R.string.menu));
        tvBack.setOnClickListener(this);
        tvTitle=(TextView)ordersCenterActivity.findViewById(R.id.text_order_title);
        tvTitle.setText(getResources().getString(R.string.label_peoplemain_ordercenter));
        tvSearch=(TextView)ordersCenterActivity.findViewById(R.id.text_order_title_service);
        tvSearch.setVisibility(View.VISIBLE);
        tvSearch.setText(getResources().getString(R.string.kefu));
        tvSearch.setOnClickListener(this);
        viewPager=(ViewPager)ordersCenterActivity.findViewById(R.id.viewpager_order_center) ;
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        tablayout=(TabLayout)ordersCenterActivity.findViewById(R.id.tabs_order_center);
        // setupWithViewPager builds one tab per adapter page, titled with the strings given to
        // addFragment.
        tablayout.setupWithViewPager(viewPager);
        Typeface iconfont = Typeface.createFromAsset(ordersCenterActivity.getAssets(), "iconfont.ttf");
        tvBack.setTypeface(iconfont);
        tvSearch.setTypeface(iconfont);
    }
    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages live inside this fragment. The
        // order of the adds fixes the page indexes 0 to 3 that pos selects.
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager());

        adapter.addFragment(new OrderCenterListFragmentWait(),"待付款");
        adapter.addFragment(new OrderCenterListFragmentDistribution(),"配送中");
        adapter.addFragment(new OrderCenterListFragmentAccomplish(),"已完成");
        adapter.addFragment(new OrderCenterListFragmentAftermarket(),"售后服务");
        viewPager.setAdapter(adapter);
    }
    @Override
    public void onClick(View v) {
        // The back label opens the main drawer, and the service label calls CallPhone.inputPhone
        // with the activity.
        switch(v.getId()){
            case R.id.text_order_title_back:
                MainActivity_clear.showDrawer();
                break;
            case R.id.text_order_title_service:
                CallPhone.inputPhone(ordersCenterActivity);
                break;
        }
    }
}
