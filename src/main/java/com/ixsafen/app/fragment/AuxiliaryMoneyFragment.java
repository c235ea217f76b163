/*
 * Fetches the user's history for virtual_money, groups it by month for a list, and forwards the
 * current totals to MyPropertyActivity. When the activity is created, initView finds the list and
 * the blank page, then getAyxiliary posts to the user_money endpoint with type_t 2. The code
 * inside the response's data selects the branch: 305 clears and rebuilds the shared list and sets
 * a new AccountListAdapter, while 302, -202 and -203 handle login. The totals go through
 * MyPropertyActivity's static handler only while its static Position is 1.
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

public class AuxiliaryMoneyFragment extends Fragment {

    private ListView listView;
    private Activity mActivity;
    private LinearLayout layout;
    /**
     * Holds the month groups from the last 305 response. It is cleared before each rebuild and
     * shared with the adapter.
     */
    private List<MoneyInfo> data = new ArrayList<MoneyInfo>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_auxiliary_money,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found via the activity, so initView needs the attached layout and must run
        // before the request's callback touches listView and layout.
        initView();
        getAyxiliary();
    }

    private void initView(){
        // These ids are resolved across the activity's whole view tree, so they have to be present
        // there while this fragment is shown.
        listView = (ListView) mActivity.findViewById(R.id.list_auxiliary_money);
        layout = (LinearLayout) mActivity.findViewById(R.id.layout_blank_page_virtual);
    }


    //获取数据
    private void getAyxiliary() {
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://api.shop.example/Service/Asset/user_money"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        // type_t 2 distinguishes this request from the balance (1) and integral (3) requests to
        // the same endpoint.
        params.addBodyParameter("type_t", "2");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                HttpResult result = gson.fromJson(s, HttpResult.class);
                if (result.isSuccess()){
                    // data arrives from Gson as a Map and is wrapped to read code. An absent code
                    // reads as 0 and matches no case.
                    JSONObject object = new JSONObject((Map) result.getData());
                    switch (object.optInt("code")){
                        case 305:
                            // Without this clear, a repeated 305 response, such as after a
                            // successful -203 login, would add every month a second time.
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
                            if (MyPropertyActivity.Position == 1){
                                // Forwarded only when Position is 1, which is also the msg.what
                                // value. pay_points is stored under user_point, not its JSON name.
                                Bundle bundle = new Bundle();
                                bundle.putString("user_money",userMoney);
                                bundle.putString("user_point",payPoints);
                                bundle.putString("virtual_money",AuxiliaryMoney);
                                Message msg = new Message();
                                msg.setData(bundle);
                                msg.what = 1;
                                MyPropertyActivity.handler.sendMessage(msg);
                            }

                            // When account_log is missing or not an object, the blank page
                            // replaces the list and no adapter is set.
                            JSONObject obj = object1.optJSONObject("account_log");
                            if (obj == null){
                                layout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                return;
                            }
                            Iterator<String> iter = obj.keys();
                            //当前明细所有月份

                            List<String> list = new ArrayList<String>();

                            // Keys are taken in obj.keys() iteration order, which decides the
                            // order of the month groups.
                            while (iter.hasNext()) {
                                list.add(iter.next());
                            }

                            for (int i =0;i<list.size();i++){
                                //JSONArray对应月份
                                JSONArray array = obj.optJSONArray(list.get(i));
                                //当前月份账户明细集合
                                List<MoneyInfo.MoneyContent> money = new ArrayList<>();
                                // Each element is re-serialized and read by Gson as
                                // MoneyInfo.MoneyContent, so its field names have to match that
                                // class. Four entries in a month give one MoneyInfo with four
                                // items.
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

                            // An empty account_log object leaves data empty, so the blank page
                            // shows while an empty adapter is still set.
                            if (data.size()>0){
                                layout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }else {
                                layout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                            // VIRTUAL is passed here, where the balance and integral fragments
                            // pass BALANCE and INTEGRAL.
                            AccountListAdapter adapter = new AccountListAdapter(data,mActivity,MyPropertyActivity.VIRTUAL);
                            listView.setAdapter(adapter);
                            break;
                        case 302:
                            ToastUtil.showShort(mActivity,"请重新登录");
                            break;
                        case -202:
                            ShowDialogToLogin.show(mActivity);
                            break;
                        // On -203 the request repeats only when HttpLogin.login returns true, and
                        // its result returns through this callback.
                        case -203:
                            //刷新token标志
                            if (HttpLogin.login(mActivity)){
                                //刷新token机制
                                getAyxiliary();
                            }
                            break;
                    }
                }
            }

            // Request errors and cancellation are ignored, leaving whatever the views showed
            // before.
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
