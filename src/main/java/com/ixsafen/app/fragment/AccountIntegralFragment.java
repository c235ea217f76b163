/*
 * Fetches the user's points history, shows it grouped by month, and forwards the current totals to
 * MyPropertyActivity. After the activity is created, initView finds the list and the blank page,
 * and getIntegral posts to the user_money endpoint with type_t 3. The callback branches on the
 * code inside the response's data: 305 rebuilds the shared list and sets a new AccountListAdapter,
 * while the other codes handle login. The totals are sent through MyPropertyActivity's static
 * handler only while its static Position is 2.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.MyPropertyActivity;
import com.ixsafen.app.adapter.AccountListAdapter;
import com.ixsafen.app.domin.MoneyInfo;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AccountIntegralFragment extends Fragment{
    private ListView listView;
    private Activity mActivity;
    private LinearLayout layout;
    /**
     * Filled only by the 305 branch, which clears it first, and passed as-is to the adapter.
     */
    private List<MoneyInfo> data = new ArrayList<MoneyInfo>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_account_integral,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView looks views up through the activity, so it has to run once the layout is
        // attached and before the request callback uses listView and layout.
        initView();
        getIntegral();
    }

    private void initView(){
        // The activity-level lookup means these ids have to be findable in the activity's view
        // tree while the fragment is shown.
        listView = (ListView) mActivity.findViewById(R.id.list_account_integral);
        layout = (LinearLayout) mActivity.findViewById(R.id.layout_blank_page_integral);
    }

    //获取积分数据
    private void getIntegral() {
        // This is the same endpoint as the balance and auxiliary fragments; only type_t differs, 3
        // here.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://api.shop.example/Service/Asset/user_money"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("type_t", "3");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                HttpResult result = gson.fromJson(s, HttpResult.class);
                if (result.isSuccess()){
                    // Gson returns data as a Map, which is wrapped to read code. A missing code
                    // reads as 0, and 0 matches no case, so nothing happens.
                    JSONObject object = new JSONObject((Map) result.getData());
                    switch (object.optInt("code")){
                        case 305:
                            // Clearing first makes a repeated 305 response, for example after the
                            // -203 retry, replace the months instead of appending them again.
                            data.clear();
                            JSONObject jsonObject1 = null;
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                jsonObject1 = jsonObject.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONObject object1 = jsonObject1.optJSONObject("money_info");
                            String userMoney = object1.optString("user_money");
                            String payPoints = object1.optString("pay_points");
                            String AuxiliaryMoney = object1.optString("virtual_money");
                            //将数据传递给MyPropertyActivity
                            if (MyPropertyActivity.Position == 2){
                                // Sent only while Position is 2, the same value put in msg.what.
                                // Note that pay_points travels under the key user_point.
                                Bundle bundle = new Bundle();
                                bundle.putString("user_money",userMoney);
                                bundle.putString("user_point",payPoints);
                                bundle.putString("virtual_money",AuxiliaryMoney);
                                Message msg = new Message();
                                msg.setData(bundle);
                                msg.what = 2;
                                MyPropertyActivity.handler.sendMessage(msg);
                            }

                            // A missing or non-object account_log hides the list, shows the blank
                            // page, and returns without setting an adapter.
                            JSONObject obj = object1.optJSONObject("account_log");
                            if (obj == null){
                                listView.setVisibility(View.GONE);
                                layout.setVisibility(View.VISIBLE);
                                return;
                            }
                            Iterator<String> iter = obj.keys();
                            //当前明细所有月份

                            List<String> list = new ArrayList<String>();

                            // Month keys are copied in the iteration order of obj.keys(), which
                            // fixes the order of the groups shown.
                            while (iter.hasNext()) {
                                list.add(iter.next());
                            }

                            for (int i =0;i<list.size();i++){
                                //JSONArray对应月份
                                JSONArray array = obj.optJSONArray(list.get(i));
                                //当前月份账户明细集合
                                List<MoneyInfo.MoneyContent> money = new ArrayList<>();
                                // Each array element is re-serialized and read by Gson into
                                // MoneyInfo.MoneyContent. Two entries under one month give one
                                // MoneyInfo with two items.
                                for (int a=0;a<array.length();a++){
                                    JSONObject jobj = null;
                                    try {
                                        jobj = (JSONObject) array.get(a);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    MoneyInfo.MoneyContent mo = new Gson().fromJson(jobj.toString(),MoneyInfo.MoneyContent.class);
                                    money.add(mo);
                                }
                                MoneyInfo mon = new MoneyInfo();
                                mon.setDate(list.get(i));
                                mon.setData(money);

                                data.add(mon);
                            }

                            // An account_log with no keys still reaches this point with empty
                            // data, so the blank page shows and an empty adapter is set.
                            if (data.size()>0){
                                listView.setVisibility(View.VISIBLE);
                                layout.setVisibility(View.GONE);
                            }else {
                                listView.setVisibility(View.GONE);
                                layout.setVisibility(View.VISIBLE);
                            }
                            // A fresh adapter is built on every 305 response, with INTEGRAL where
                            // the siblings pass BALANCE and VIRTUAL.
                            AccountListAdapter adapter = new AccountListAdapter(data,mActivity,MyPropertyActivity.INTEGRAL);
                            listView.setAdapter(adapter);
                            break;
                        case -203:
                            //刷新token标志
                            if (HttpLogin.login(mActivity)){
                                //刷新token机制
                                getIntegral();
                            }
                            break;
                        case -202:
                            ShowDialogToLogin.show(mActivity);
                            break;
                        case 302:
                            ToastUtil.showShort(mActivity,"请重新登录");
                            break;
                    }
                }
            }

            // Failures and cancellation do nothing, so the list and the blank page keep their
            // current visibility.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
