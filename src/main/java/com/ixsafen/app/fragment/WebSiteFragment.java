/*
 * Lists the city sites fetched for the current region and lets the user switch to an open one.
 * onActivityCreated finds the views, starts the request and sets the click handler. The reply
 * fills data, and showSites turns it into a list of city names or the blank page. Picking an open
 * site stores its names and region, sets the supplier id to 0, sends a message to
 * MainActivity_clear's handler and finishes the activity.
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
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.domin.CitySite;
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

/**
 * 官方城市站点
 */
public class WebSiteFragment extends Fragment {
    /**
     * listview 数据源
     */
    private List<CitySite> data = new ArrayList<CitySite>();
    /**
     * activity 对象
     */
    private Activity mActivity;
    /**
     * Kept so that initView can find the list and the blank page inside the inflated layout.
     */
    private View rootView;
    /**
     * 空白页 ui
     */
    private LinearLayout layout;
    /**
     * 控件
     */
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_web_site, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        getSites();
        // Set after the request starts; a click reads data at that moment.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes data directly because showSites builds the names from data in
                // the same order.
                CitySite site = data.get(position);
                // Only an is_open value of 1 switches sites; any other value just shows a toast.
                if (site.getIs_open() == 1) {
                    //切换到官方站点：供应商为0
                    MyPreferenceManager.setSupplier_id(mActivity, 0);
                    MyPreferenceManager.setCompany_name(mActivity, site.getCity_name());//公司名称
                    MyPreferenceManager.setCity_name(mActivity, site.getRegion_name());//城市名称
                    MyPreferenceManager.setCompany_pay(mActivity, "0");
                    // The region id is stored as text, the form in which the requests send it as
                    // region_id.
                    MyApplication.regionId = site.getRegion_id() + "";
                    sendMsgGotoShop();
                    // Closes the host activity after the message to MainActivity_clear is queued.
                    mActivity.finish();
                } else {
                    ToastUtil.showShort(mActivity, "当前城市站点未开");
                }
            }
        });
    }

    /**
     * 控件初始化
     */
    private void initView() {
        listView = (ListView) rootView.findViewById(R.id.list_web_site);
        layout = (LinearLayout) rootView.findViewById(R.id.layout_blank_page_web_site);
    }

    /**
     * 获取官方城市站点列表
     */
    private void getSites() {
        // Sends the current region id; a reply with code 720 carries the site array in data.
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv2.shop.example/Service/Goods/cityDomain"));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult httpResult = new Gson().fromJson(s, HttpResult.class);
                if (httpResult.isSuccess()) {
                    JSONObject json = new JSONObject((Map) httpResult.getData());
                    int code = json.optInt("code");
                    switch (code) {
                        case 720://获取城市成功
                            JSONArray jsonArray = json.optJSONArray("data");
                            List<CitySite> sites = null;
                            if (jsonArray != null) {
                                // The TypeToken keeps the element type, so Gson builds CitySite
                                // objects rather than maps.
                                sites = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CitySite>>() {
                                }.getType());
                            }
                            // Cleared even when the array is missing, so a 720 reply without sites
                            // ends on the blank page.
                            data.clear();
                            if (sites != null) {
                                data.addAll(sites);
                            }
                            showSites();
                            break;
                        default:
                            // Other codes keep the sites from an earlier load and show them again.
                            ToastUtil.showShort(mActivity, "获取失败");
                            showSites();
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed request also redraws from what data already holds, which may be nothing
                // and so the blank page.
                showSites();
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
     * 显示站点列表，没有数据时显示空白页
     */
    private void showSites() {
        // With sites, a new ArrayAdapter of city names replaces any earlier one. With none, the
        // list is hidden but keeps its old adapter.
        if (data.size() > 0) {
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < data.size(); i++) {
                names.add(data.get(i).getCity_name());
            }
            listView.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, names));
            listView.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换站点跳转到商城
     */
    private void sendMsgGotoShop() {
        Message msg = new Message();
        // The handler receives what = SHOP_POS and, in obj, a JSONObject holding style 1.
        msg.what = MainActivity_clear.SHOP_POS;
        JSONObject obj = new JSONObject();
        try {
            obj.put("style", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.obj = obj;
        MainActivity_clear.handler.sendMessage(msg);
    }
}
