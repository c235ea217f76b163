/*
 * Fetches the user's balance history, shows it as entries grouped by month, and reports the
 * current totals to the hosting MyPropertyActivity. Once the activity exists, onActivityCreated
 * looks up the views and then calls getBalance, which posts to the user_money endpoint with type_t
 * 1. The response's code picks the branch: 305 rebuilds the data list from account_log and sets a
 * new AccountListAdapter over it, while -202, 302 and -203 deal with the login state. The totals
 * reach the activity through its static handler, and only while its static Position is 0.
 */
package com.ixsafen.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.MyPropertyActivity;
import com.ixsafen.app.activity.RechargeActivity;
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

public class AccountBalanceFragment extends Fragment{

    private ListView listView;
    private Activity mActivity;
    private LinearLayout layout;
    private ButtonRectangle btnRecharge;
    /**
     * Month groups from the last 305 response. Each rebuild clears it first, and the adapter is
     * handed this same list.
     */
    private List<MoneyInfo> data = new ArrayList<MoneyInfo>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_account_balance,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are found through the activity, not this fragment's own view, so initView has to
        // run here, after the inflated layout is attached. It also has to run before getBalance,
        // whose callback uses listView and layout.
        super.onActivityCreated(savedInstanceState);
        initView();
        getBalance();
    }

    private void initView(){
        // findViewById on the activity searches the activity's whole hierarchy, so these ids have
        // to resolve there while this fragment is shown.
        listView = (ListView) mActivity.findViewById(R.id.list_account_balance);
        btnRecharge = (ButtonRectangle) mActivity.findViewById(R.id.btn_account_balance_recharge);
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itRecharge = new Intent(mActivity,RechargeActivity.class);
                itRecharge.putExtra("amount","");
                startActivity(itRecharge);
            }
        });
        layout = (LinearLayout) mActivity.findViewById(R.id.layout_blank_page_balance);
    }

    //获取余额数据
    private void getBalance() {
        // The URL goes through ApiUtils.getUserTokenUrl. type_t is 1 here; the sibling fragments
        // post to the same endpoint with 3 and 2.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://api.shop.example/Service/Asset/user_money"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("type_t", "1");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                // The body is parsed twice: Gson reads the success flag and the code, and org.json
                // later walks the nested objects. If isSuccess is false, the screen does not
                // change.
                HttpResult result = gson.fromJson(s, HttpResult.class);
                if (result.isSuccess()){
                    // Gson gives data back as a Map, so it is wrapped to read code. optInt yields
                    // 0 when code is missing, which matches no case.
                    JSONObject object = new JSONObject((Map) result.getData());
                    switch (object.optInt("code")){
                        case 305:
                            // The list is cleared before the rebuild. Without this, a second 305
                            // response, such as one after a -203 retry, would append duplicate
                            // months.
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
                            if (MyPropertyActivity.Position == 0){
                                // The bundle is sent only when Position is 0, the same index used
                                // as msg.what. pay_points is sent under the key user_point, so the
                                // receiver has to read that name.
                                Bundle bundle = new Bundle();
                                bundle.putString("user_money",userMoney);
                                bundle.putString("user_point",payPoints);
                                bundle.putString("virtual_money",AuxiliaryMoney);
                                Message msg = new Message();
                                msg.setData(bundle);
                                msg.what = 0;
                                MyPropertyActivity.handler.sendMessage(msg);
                            }

                            // When account_log is absent or not an object, the blank page is shown
                            // and the method returns before any adapter is set.
                            JSONObject obj = object1.optJSONObject("account_log");
                            if (obj == null){
                                layout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                return;
                            }
                            Iterator<String> iter = obj.keys();
                            //当前明细所有月份

                            List<String> list = new ArrayList<String>();

                            // Month keys are collected in the order obj.keys() yields them, and
                            // that order becomes the order of the groups in data.
                            while (iter.hasNext()) {
                                list.add(iter.next());
                            }

                            for (int i =0;i<list.size();i++){
                                //JSONArray对应月份
                                JSONArray array = obj.optJSONArray(list.get(i));
                                //当前月份账户明细集合
                                List<MoneyInfo.MoneyContent> money = new ArrayList<>();
                                // Each entry is turned back into a string and read by Gson as
                                // MoneyInfo.MoneyContent. For example, a month with three entries
                                // becomes one MoneyInfo holding three items.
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

                            // If account_log has no keys, data stays empty and the blank page
                            // shows, but the empty adapter is still set below.
                            if (data.size()>0){
                                layout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }else {
                                layout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                            AccountListAdapter adapter = new AccountListAdapter(data,mActivity, MyPropertyActivity.BALANCE);
                            listView.setAdapter(adapter);
                            break;
                        case -202:
                            ShowDialogToLogin.show(mActivity);
                            break;
                        case 302:
                            ToastUtil.showShort(mActivity,"请重新登录");
                            break;
                        // On -203 the request is repeated only if HttpLogin.login returns true.
                        // The retry comes back through this same callback.
                        case -203:
                            //刷新token标志
                            if (HttpLogin.login(mActivity)){
                                //刷新token机制
                                getBalance();
                            }
                            break;
                    }
                }
            }

            // Errors, cancellation and completion are ignored, so a failed request leaves the
            // views as they were.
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
