/*
 * Shows a paged list of the user's coupons of one type_t, loaded ten at a time from userBonusList
 * into a pull-to-refresh list. The host must call setData before the view is created, because
 * initView chooses the adapter from type and every request sends it. Pull-down and tapping the
 * blank page reload page 1 and replace the data; pull-up asks for the next page and appends. In
 * type 3 a tap marks one coupon as selected and returns it to the host activity as its result.
 */
package com.ixsafen.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.CouponActivity;
import com.ixsafen.app.adapter.CouponAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.Coupon;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.ToastUtil;
import com.ixsafen.app.views.PullToRefreshListView.PullToRefreshBase;
import com.ixsafen.app.views.PullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CouponFragmentCanUse extends Fragment {
    /**
     * 优惠券数据源
     */
    List<Coupon> data = new ArrayList<Coupon>();
    /**
     * 优惠券 adapter
     */
    private CouponAdapter adapter;
    /**
     * activity 对象
     */
    private Activity mActivity;
    /**
     * listview
     */
    private PullToRefreshListView listView;
    /**
     * 分页
     */
    private int page = 1;
    /**
     * 标识 type_t  	优惠券类型  1=可用优惠券    2=不可用优惠券 3=选择优惠券
     */
    private int type = 0;
    /**
     * 无优惠券时的空白页
     */
    private LinearLayout layout;
    /**
     * 返回value Object
     */
    public Coupon coupon = new Coupon();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_coupon_can_use, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Starts from the first page each time the view is created.
        page = 1;
        getCoupons(false);
    }

    /**
     * 设置 type_t  	优惠券类型  1=可用优惠券    2=不可用优惠券 3=选择优惠券
     *
     * @param Type
     */
    public void setData(int Type) {
        type = Type;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        listView = (PullToRefreshListView) mActivity.findViewById(R.id.list_coupon_can_use);
        layout = (LinearLayout) mActivity.findViewById(R.id.layout_blank_page_coupon);
        // The two adapters differ only in the last flag, which is true only for selection mode
        // (type 3).
        if (type == 1) {
            adapter = new CouponAdapter(data, mActivity, true, false);
        } else if (type == 3) {
            adapter = new CouponAdapter(data, mActivity, true, true);
        }
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 and replaces the list.
                page = 1;
                getCoupons(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page; with page 2 the request fetches items 11 to 20
                // at ten per page.
                page += 1;
                getCoupons(true);
            }
        });
        // Tapping the blank page retries the first page.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getCoupons(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == 3) {
                    // Row positions are one ahead of data indexes; tapping position 1 reads
                    // data.get(0). Tapping an already selected coupon returns it unchanged.
                    if (data.get(position - 1).isSelected()) {
                        coupon = data.get(position - 1);
                    } else {
                        // Clears the previously selected coupon and marks the tapped one, leaving
                        // one selected; for example, with item 0 selected and position 3 tapped,
                        // item 0 is cleared and item 2 becomes selected.
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).isSelected()) {
                                data.get(i).setIsSelected(false);
                            } else if (i == position - 1) {
                                data.get(position - 1).setIsSelected(true);
                                coupon = data.get(position - 1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Returns the chosen coupon under the "data" extra with result code 1, then
                    // closes the activity.
                    Intent it = mActivity.getIntent().putExtra("data", coupon);
                    mActivity.setResult(1, it);
                    mActivity.finish();
                }
            }
        });
    }

    /**
     * 获取 优惠券列表 数据
     *
     * @param isAdd 是否添加
     */
    private void getCoupons(final boolean isAdd) {
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://sv2.shop.example/Service/UsersPrivate/userBonusList"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("type_t", type + "");
        params.addBodyParameter("page", page + "");
        // Page size is fixed at ten.
        params.addBodyParameter("num", "10");
        params.addBodyParameter("region_id", MyApplication.regionId);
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
                        case 107:
                            // Only a fresh load clears the list; appends keep the earlier pages.
                            if (!isAdd) {
                                data.clear();
                            }
                            JSONObject jbody = null;
                            try {
                                jbody = new JSONObject(result).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray array = jbody.optJSONArray("data");
                            // A missing array blanks the screen only on a fresh load; on an append
                            // the current list stays visible.
                            if (!isAdd && array == null) {
                                listView.setVisibility(View.GONE);// 显示空白页
                                layout.setVisibility(View.VISIBLE);// 显示提示
                            }
                            for (int i = 0; array != null && i < array.length(); i++) {
                                try {
                                    JSONObject obj = (JSONObject) array.get(i);
                                    Coupon coupon = new Gson().fromJson(obj.toString(), Coupon.class);
                                    data.add(coupon);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (data.size() > 0) {
                                listView.setVisibility(View.VISIBLE);// 隐藏空白页
                                layout.setVisibility(View.GONE);// 隐藏提示
                            } else {
                                // An empty result during an append keeps the current view.
                                if (!isAdd) {
                                    listView.setVisibility(View.GONE);// 显示空白页
                                    layout.setVisibility(View.VISIBLE);// 显示提示
                                }
                            }
                            // Marks every coupon whose bonus_id equals CouponActivity.couponId as
                            // a string, across all loaded pages, so the current choice shows as
                            // selected.
                            for (Coupon c : data) {
                                if (c.getBonus_id().equals(CouponActivity.couponId+"")) {
                                    c.setIsSelected(true);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case -202:
                            ShowDialogToLogin.show(mActivity);
                            break;
                        case -203:
                            if (HttpLogin.login(mActivity)) {
                                getCoupons(isAdd);//重新调用当前函数
                            }
                            break;
                        // Code 24 only shows a failure toast; the list is left as it was.
                        case 24:
                            ToastUtil.showShort(mActivity, "请求数据失败");
                            break;
                    }
                }
                // Stops the refresh indicator whatever code came back; onFinished does the same
                // for every outcome.
                listView.onRefreshComplete();// refresh结束
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failed requests still end the refresh so the list does not stay in its loading
                // state.
                listView.onRefreshComplete();// refresh结束
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                listView.onRefreshComplete();// refresh结束
            }

            @Override
            public void onFinished() {
                listView.onRefreshComplete();// refresh结束
            }
        });
    }
}
