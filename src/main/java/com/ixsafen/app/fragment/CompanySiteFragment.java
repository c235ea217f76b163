/*
 * Lists the stores available to the logged-in user in the current region and lets the user switch
 * to one of them. onActivityCreated finds the views through the host activity, starts the
 * asynchronous supplierList request and installs the row click handler. The request callback fills
 * the shared data list, which both the adapter and the click handler index by position. Tapping an
 * open store copies its fields into MyPreferenceManager and MyApplication.regionId, posts a
 * message to MainActivity_clear's static handler and finishes the activity.
 */
package com.ixsafen.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.adapter.ShopSiteAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.ShopSite;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CompanySiteFragment extends Fragment {
    /**
     * listview 数据源
     */
    private List<ShopSite> data = new ArrayList<ShopSite>();
    /**
     * Listview adapter
     */
    private ShopSiteAdapter adapter;
    /**
     * activity 对象
     */
    private Activity mActivity;
    /**
     * 空白页 ui
     */
    private LinearLayout layout;
    /**
     * 空白页 提示语
     */
    private TextView tv;
    /**
     * 门店 提示语
     */
    private TextView tvNotice;
    /**
     * 控件
     */
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept here because initView, the click handler and the request callback all reach views
        // and preferences through this activity, not through the returned view.
        mActivity = getActivity();
        // Inflated without a parent; the views inside are looked up later through mActivity once
        // the activity has attached this layout.
        return inflater.inflate(R.layout.fragment_company_site, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before getSites and setOnItemClickListener, because both use listView, layout
        // and tv, which stay null until this lookup.
        initView();
        getSites();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopSite ss = data.get(position);
                // Three outcomes: a null shop_closed only shows a toast, the string "1" shows the
                // store's close_comment, and any other value, such as "0", switches to that store.
                if (ss.getShop_closed() == null) {
                    ToastUtil.showShort(mActivity, "该装饰公司开关状态不详，请联系客服确认");
                } else if (!ss.getShop_closed().equals("1")) {
                    // The chosen store is persisted so later requests pick it up; for example,
                    // CouponFragment sends getSupplier_id as supplier_id.
                    MyPreferenceManager.setSupplier_id(mActivity, ss.getSupplier_id());
                    MyPreferenceManager.setCompany_name(mActivity, ss.getCompany_name());
                    MyPreferenceManager.setCompany_pay(mActivity, ss.getCompany_pay());
                    MyPreferenceManager.setAddress(mActivity, ss.getAddress());
                    MyPreferenceManager.setStatus(mActivity, ss.getStatus());
                    MyPreferenceManager.setTel(mActivity, ss.getTel());
                    // Global region used as region_id by the requests in these fragments, so it is
                    // set before the switch message goes out.
                    MyApplication.regionId = ss.getRegion_id();
                    // Sent before finish so the main screen is told to show the home page while
                    // this activity closes.
                    sendMsgGotoShop();
                    mActivity.finish();
                } else {
                    ToastUtil.showShort(mActivity, ss.getClose_comment());
                }
            }
        });
    }

    /**
     * 控件初始化
     */
    private void initView() {
        // Looked up from the activity, so the fragment layout must already be attached, which
        // onActivityCreated guarantees.
        listView = (ListView) mActivity.findViewById(R.id.list_company_site);
        tvNotice = (TextView) mActivity.findViewById(R.id.text_company_site_notice);
        layout = (LinearLayout) mActivity.findViewById(R.id.layout_blank_page);
        tv = (TextView) mActivity.findViewById(R.id.text_blank_page);
    }

    /**
     * 获取门店数据列表
     */
    private void getSites() {
        // Posts the stored user_id and the current MyApplication.regionId.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://sv2.shop.example/Service/UsersPrivate/supplierList"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response is parsed twice: once into HttpResult to read the status and code,
                // then again as raw JSON to reach the nested list.
                HttpResult httpResult = new Gson().fromJson(result, HttpResult.class);
                if (httpResult.isSuccess()) {
                    Map map = (Map) httpResult.getData();
                    JSONObject jsonObject = new JSONObject(map);
                    // optInt yields 0 when code is missing, which matches no case, so such a
                    // response changes nothing on screen.
                    int code = jsonObject.optInt("code");
                    switch (code) {
                        case 630:
                            JSONObject jbody = null;
                            try {
                                // The store list sits at result.data.data, so the outer data
                                // object is taken first.
                                jbody = new JSONObject(result).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // optJSONArray returns null when the inner data is missing or not an
                            // array; that case shows the blank page with the no-store message.
                            JSONArray array = jbody.optJSONArray("data");
                            if (array == null) {
                                //没有数据时显示空白页
                                listView.setVisibility(View.GONE);// 显示空白页
                                layout.setVisibility(View.VISIBLE);// 显示空白页
                                tv.setText(getResources().getString(R.string.blank_page_no_shop_site));
                            }
                            //轮询列表，添加数据源
                            for (int i = 0; array != null && i < array.length(); i++) {
                                try {
                                    //解析出子元素
                                    JSONObject obj = array.getJSONObject(i);
                                    ShopSite ss = new Gson().fromJson(obj.toString(), ShopSite.class);
                                    // Marks the store matching the stored supplier id as selected
                                    // so the current store is highlighted.
                                    if (MyPreferenceManager.getSupplier_id(mActivity) == ss.getSupplier_id()) {
                                        ss.setSelected(true);
                                    }
                                    data.add(ss);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // An array that is present but empty also lands in the else branch and
                            // shows the blank page.
                            if (data != null && data.size() > 0) {
                                listView.setVisibility(View.VISIBLE);// 隐藏空白页
                                layout.setVisibility(View.GONE);// 隐藏空白页
                                // A new adapter over the same data list is set each time this
                                // branch runs.
                                adapter = new ShopSiteAdapter(data, mActivity);
                                listView.setAdapter(adapter);
                            } else {
                                listView.setVisibility(View.GONE);// 显示空白页
                                layout.setVisibility(View.VISIBLE);// 显示空白页
                                tv.setText(getResources().getString(R.string.blank_page_no_shop_site));
                            }
                            break;
                        case 631:
                            ToastUtil.showShort(mActivity, "获取失败");
                            break;
                        // Code -202 asks the user to log in through a dialog.
                        case -202:
                            ShowDialogToLogin.show(mActivity);
                            break;
                        case -203:
                            // Code -203 tries HttpLogin.login and, only when it returns true,
                            // sends the same request again.
                            if (HttpLogin.login(mActivity)) {
                                getSites();//重新调用当前函数
                            }
                            break;
                    }
                }
            }

            // Network errors and cancellation leave the view unchanged; no blank page or message
            // is shown.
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

    /**
     * 切换门店跳转到首页
     */
    private void sendMsgGotoShop() {
        // Message SHOP_POS with {"style":1} is the signal MainActivity_clear's handler receives to
        // show the home page after a store switch.
        Message msg = new Message();
        msg.what = MainActivity_clear.SHOP_POS;
        JSONObject obj = new JSONObject();
        try {
            // style 1 is the only field set in the payload.
            obj.put("style", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.obj = obj;
        MainActivity_clear.handler.sendMessage(msg);
    }
}
