/*
 * Hosts the coupon screen: a TabLayout bound to a ViewPager with two child pages, usable coupons
 * (type 1) and unusable coupons (type 2). Their tab titles show counts fetched from
 * bonusListCount. Each getSum response stores its count and rebuilds the pager adapter so the
 * titles show the new number. init lets the host reload both counts, but only after onResume has
 * run once, and the back label opens MainActivity_clear's drawer.
 */
package com.ixsafen.app.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.adapter.FragmentAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CouponFragment extends Fragment {
    /**
     * Argument keys written by newInstance; nothing in this class reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * activity 对象
     */
    private Activity mActivity;
    /**
     * Tab控件
     */
    private TabLayout tabLayout;
    /**
     * ViewPage
     */
    private ViewPager viewPager;
    /**
     * 可用优惠券
     */
    private CouponFragmentCanUse couponFragmentCanUse = new CouponFragmentCanUse();
    /**
     * 不可用优惠券
     */
    private CouponFragmentUnuse couponFragmentUnuse = new CouponFragmentUnuse();
    /**
     * 可用优惠券总数
     */
    private int sumCanUse = 0;
    /**
     * 不可用优惠券总数
     */
    private int sumUnuse = 0;
    /**
     * 标识当前Fragment是否执行了onResume方法
     */
    private boolean isOnresume = false;
    /**
     * 返回按钮
     */
    private TextView tvBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_coupon, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Two independent requests; each writes only its own count, so the order in which they
        // answer does not matter.
        getSum(1);
        getSum(2);
    }

    /**
     * 重新加载优惠券
     */
    public void init() {
        // Guarded because the requests need mActivity and the views, which exist only after
        // creation.
        if (isOnresume) {
            getSum(1);
            getSum(2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnresume = true;
    }

    public static CouponFragment newInstance(String param1, String param2) {
        CouponFragment fragment = new CouponFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tvBack = (TextView) mActivity.findViewById(R.id.text_title_coupon_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示DrawerLayout
                MainActivity_clear.showDrawer();
            }
        });
        tabLayout = (TabLayout) mActivity.findViewById(R.id.tabs_coupon);
        viewPager = (ViewPager) mActivity.findViewById(R.id.viewpager_coupon);
        // The icon font makes the back label's text render as a glyph.
        Typeface iconfont = Typeface.createFromAsset(mActivity.getAssets(), "iconfont.ttf");
        tvBack.setTypeface(iconfont);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        // Tabs are bound after the adapter is set so they take their titles from it.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 初始化 viewpage
     *
     * @param viewPager
     */
    private void setupViewPager(ViewPager viewPager) {
        // setData must run before the child pages reach onActivityCreated, since they read type to
        // choose their adapter and request.
        couponFragmentCanUse.setData(1);
        couponFragmentUnuse.setData(2);
        // Child fragment manager because the pages are nested inside this fragment.
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager());
        // Titles embed the current counts; with sumCanUse 3 the first tab reads "可用优惠券(3)".
        adapter.addFragment(couponFragmentCanUse, "可用优惠券(" + sumCanUse + ")");
        adapter.addFragment(couponFragmentUnuse, "不可用优惠券(" + sumUnuse + ")");
        viewPager.setAdapter(adapter);
    }

    /**
     * 获取优惠券总数,对应 可用、不可用
     * type ： 1=可用优惠券    2=不可用优惠券
     */
    private void getSum(final int type) {
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://sv2.shop.example/Service/UsersPrivate/bonusListCount"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        // The page type goes as a string: "1" or "2".
        params.addBodyParameter("type_t", type + "");
        params.addBodyParameter("region_id", MyApplication.regionId);
        // The supplier id saved when a store was picked in CompanySiteFragment.
        params.addBodyParameter("supplier_id", MyPreferenceManager.getSupplier_id(mActivity) + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HttpResult httpResult = new Gson().fromJson(result, HttpResult.class);
                if (httpResult.isSuccess()) {
                    Map map = (Map) httpResult.getData();
                    JSONObject jsonObject = new JSONObject(map);
                    int code = jsonObject.optInt("code");
                    switch (code) {
                        case 108:
                            try {
                                // The count is three levels deep at result.data.data.count, each
                                // level parsed from its string form.
                                JSONObject j1 = new JSONObject(result);
                                JSONObject j2 = new JSONObject(j1.optString("data"));
                                JSONObject j3 = new JSONObject(j2.optString("data"));
                                // type tells which tab this count belongs to; it is final so the
                                // callback can read it.
                                if (type == 1) {
                                    sumCanUse = j3.optInt("count");
                                } else if (type == 2) {
                                    sumUnuse = j3.optInt("count");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Rebuilds the adapter and rebinds the tabs so the new count appears
                            // in the title; this happens once per response.
                            if (viewPager != null) {
                                setupViewPager(viewPager);
                            }
                            tabLayout.setupWithViewPager(viewPager);
                            break;
                        case -202:
                            ShowDialogToLogin.show(mActivity);
                            break;
                        // On -203 the user is logged in again and, if that succeeds, the same
                        // count is requested again.
                        case -203:
                            if (HttpLogin.login(mActivity)) {
                                getSum(type);//重新调用当前函数
                            }
                            break;
                    }
                }
            }

            // Errors and cancellation leave the titles with their previous counts.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
