/*
 * Shows coupons in two tabs, usable and unusable, each titled with a count fetched from the
 * server. The "canBack" extra picks the pair of type values: true gives 1 and 2, false gives 3 and
 * 4. The same values go to the fragments through setData and to the server as type_t. Each count
 * reply stores its number and rebuilds the pager and tabs, so the titles show 0 for any count that
 * has not yet arrived. The "bonus_id" extra is kept in the public static couponId, which other
 * classes can read.
 */
package com.ixsafen.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.adapter.FragmentAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.fragment.CouponFragmentCanUse;
import com.ixsafen.app.fragment.CouponFragmentUnuse;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述 :优惠券
 */
public class CouponActivity extends BaseActivity {

    private CouponActivity mActivity;

    private TextView tvBack;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private CouponFragmentCanUse couponFragmentCanUse = new CouponFragmentCanUse();
    private CouponFragmentUnuse couponFragmentUnuse = new CouponFragmentUnuse();

    /**
     * Overwritten on every onCreate with the "bonus_id" extra, and null when that extra is absent.
     */
    public static String couponId = "0";
    /**
     * Tab title counts, showing 0 until their getSum reply with code 108 arrives.
     */
    private int sumCanUse = 0;
    private int sumUnuse = 0;

    private boolean canBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        mActivity = this;
        MyApplication.getInstance().addActivity(this);
        couponId = getIntent().getStringExtra("bonus_id");
        initView();

        // Must be read before the getSum calls, because their replies run setupViewPager, which
        // checks canBack.
        canBack = getIntent().getBooleanExtra("canBack", false);
        if (canBack) {
            getSum(1);
            getSum(2);
        } else {
            getSum(3);
            getSum(4);
        }

    }

    private void initView() {
        tvBack = (TextView) mActivity.findViewById(R.id.text_title_coupon_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabLayout = (TabLayout) mActivity.findViewById(R.id.tabs_coupon_activity);
        viewPager = (ViewPager) mActivity.findViewById(R.id.viewpager_coupon_activity);

        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvBack.setTypeface(iconfont);
    }


    /**
     * Builds a new adapter on every call, so the titles pick up the latest counts, for example
     * "可用优惠券(3)".
     */
    private void setupViewPager(ViewPager viewPager) {
        if (canBack) {
            couponFragmentCanUse.setData(1);
            couponFragmentUnuse.setData(2);
        } else {
            couponFragmentCanUse.setData(3);
            couponFragmentUnuse.setData(4);
        }
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(couponFragmentCanUse, "可用优惠券(" + sumCanUse + ")");
        adapter.addFragment(couponFragmentUnuse, "不可用优惠券(" + sumUnuse + ")");
        viewPager.setAdapter(adapter);
    }

    /**
     * Posts user id, type, region and supplier id to the token-bearing count URL. Types 1 and 3
     * fill sumCanUse, and types 2 and 4 fill sumUnuse. Code -203 retries the same type whenever
     * HttpLogin.login returns true, code -202 shows the login prompt, and other codes and failures
     * change nothing.
     */
    private void getSum(final int type) {
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://sv2.app.example/Service/UsersPrivate/bonusListCount"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("type_t", type + "");
        params.addBodyParameter("region_id", MyApplication.regionId);
        params.addBodyParameter("supplier_id", MyPreferenceManager.getSupplier_id(mActivity) + "");
        x.http().post(params, new CommonCallback<String>() {

            @Override
            public void onSuccess(String arg0) {
                HttpResult<?> mHttpResult = new Gson().fromJson(arg0, HttpResult.class);
                if (mHttpResult.isSuccess()) {
                    JSONObject obj = new JSONObject((Map<String, Object>) mHttpResult.getData());
                    int code = obj.optInt("code");
                    switch (code) {
                        case 108:
                            try {
                                // The count sits two "data" levels deep. For example,
                                // {"data":{"code":108,"data":{"count":5}}} gives 5.
                                JSONObject jsonObject = new JSONObject(arg0);
                                String data = jsonObject.optString("data");
                                jsonObject = new JSONObject(data);
                                data = jsonObject.optString("data");
                                jsonObject = new JSONObject(data);
                                if (type == 3 || type == 1) {
                                    sumCanUse = jsonObject.optInt("count");
                                } else if (type == 4
                                        || type == 2) {
                                    sumUnuse = jsonObject.optInt("count");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The null check guards only setupViewPager; the tabs are bound to the
                            // pager in either case.
                            if (viewPager != null) {
                                setupViewPager(viewPager);
                            }
                            tabLayout.setupWithViewPager(viewPager);
                            break;
                        case -203:
                            if (HttpLogin.login(mActivity)) {
                                getSum(type);
                            }
                            break;
                        case -202:
                            ShowDialogToLogin.show(mActivity);
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onFinished() {

            }
        });
    }


}
