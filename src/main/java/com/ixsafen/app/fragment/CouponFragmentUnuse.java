/*
 * Shows the user's coupons of one type in a pull-to-refresh list, ten per page, with a blank-page
 * view when nothing comes back. onActivityCreated wires up the list through initView and loads
 * page 1. Pulling down reloads page 1 and replaces the list, pulling up asks for the next page and
 * appends it, and tapping the blank page reloads page 1. Every load goes through getCoupons, which
 * sends the shared page and type fields and fills the data list that the adapter also holds, so
 * notifyDataSetChanged is enough to redraw.
 */
package com.ixsafen.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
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

/**
 * 抵用券界面我的抵用券-未使用抵用券
 */
public class CouponFragmentUnuse extends Fragment {

    /**
     * Set in onCreateView; every view lookup, request parameter, toast and dialog in this fragment
     * goes through it.
     */
    private Activity mActivity;
    private PullToRefreshListView listView;
    private CouponAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initView, so it is cleared and added to
     * in place rather than reassigned, which keeps the adapter showing current data.
     */
    List<Coupon> data = new ArrayList<>();
    private LinearLayout layout;
    /**
     * 1-based page number sent with each request; reset to 1 for a fresh load and incremented
     * before each pull-up load.
     */
    private int page=1;
    /**
     * Sent as type_t; it stays 0 unless setData is called before onActivityCreated issues the
     * first request.
     */
    private int type=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity=getActivity();
        return inflater.inflate(R.layout.fragment_coupon_unuse,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Resets paging so a recreated view starts again from the first page instead of a page
        // number left over from earlier.
        page=1;
        getCoupons(false);
    }

    /**
     * Only stores the type and sends no request, so a new value takes effect on the next load.
     */
    public void setData(int couponType){
        this.type=couponType;
    }

    private void initView() {
        // Looked up through the activity rather than the inflated view, so this works only once
        // the fragment's layout is attached, which is why initView runs from onActivityCreated.
        listView=(PullToRefreshListView)mActivity.findViewById(R.id.list_coupon_unuse);
        layout=(LinearLayout)mActivity.findViewById(R.id.layout_blank_page_coupon_unuse);
        adapter = new CouponAdapter(data, mActivity, false,false);
        listView.setAdapter(adapter);
        // BOTH enables pull-down refresh and pull-up load-more; only the pull-up (bottom) labels
        // are customised below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page=1;
                getCoupons(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; e.g. after page 1 has shown items 1–10, a
                // pull-up asks for page 2 and appends items 11–20.
                page++;
                getCoupons(true);
            }
        });
        // The blank-page view doubles as a retry button that reloads from page 1.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page=1;
                getCoupons(false);
            }
        });
    }

    /**
     * isAdd true appends the response to data and false replaces it; the current page and type
     * fields are read at the moment the request is built.
     */
    private void getCoupons(final boolean isAdd) {
        RequestParams params=new RequestParams(ApiUtils.getUserTokenUrl(mActivity,"https://api.shop.example/Service/UsersPrivate/userBonusList"));
        params.addBodyParameter("user_id",MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("type_t",""+type);
        params.addBodyParameter("page",""+page);
        params.addBodyParameter("num","10");
        params.addBodyParameter("region_id", MyApplication.regionId);
        params.addBodyParameter("supplier_id", MyPreferenceManager.getSupplier_id(mActivity) + "");
        org.xutils.x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The business code is read from the wrapper's data field, while the coupon array
                // itself is parsed again from the raw response string at data.data further down.
                HttpResult<Map> result=new Gson().fromJson(s,HttpResult.class);
                if(result.isSuccess()){
                    JSONObject maps=new JSONObject(result.getData());
                    int code=maps.optInt("code");
                    switch (code){
                        // Code 107 is the only branch that changes the list; every other code
                        // leaves data as it was.
                        case 107:
                            JSONObject jsonObject1= null;
                            // Clearing before parsing means a fresh load with no usable array ends
                            // with an empty list and the blank page.
                            if(!isAdd){
                                data.clear();
                            }
                            try {
                                jsonObject1 = new JSONObject(s).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray array=jsonObject1.optJSONArray("data");
                            if(!isAdd && array==null){
                                listView.setVisibility(View.GONE);
                                layout.setVisibility(View.VISIBLE);
                            }
                            for(int i=0;array!=null && i<array.length();i++){
                                JSONObject obj= null;
                                try {
                                    obj = (JSONObject)array.get(i);
                                    Coupon result1=new Gson().fromJson(obj.toString(),Coupon.class);
                                    data.add(result1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // On an append that returns nothing, data still holds the earlier
                            // pages, so the list stays visible; only a replacing load with no
                            // items switches to the blank page.
                            if(data.size()>0){
                                listView.setVisibility(View.VISIBLE);
                                layout.setVisibility(View.GONE);
                            }else{
                                if(!isAdd){
                                    listView.setVisibility(View.GONE);
                                    layout.setVisibility(View.VISIBLE);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        // Tries a login through HttpLogin and, if it succeeds, repeats the same
                        // request with the same isAdd and page.
                        case -203:
                            if (HttpLogin.login(mActivity)) {
                                getCoupons(isAdd);
                            }
                            break ;
                        // Shows the login dialog instead of retrying.
                        case -202:
                            ShowDialogToLogin.show(mActivity);
                            break ;
                        case 24:
                            //请求数据失败
                            ToastUtil.showShort(mActivity,"请求数据失败");
                            break;
                    }
                }
                // Runs for every response code, including codes the switch does not handle, so the
                // pull indicator does not stay spinning after a reply.
                listView.onRefreshComplete();

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                listView.onRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException e) {
                listView.onRefreshComplete();
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error or cancel, so the indicator is reset here
                // whatever the outcome.
                listView.onRefreshComplete();
            }
        });
    }
}
