/*
 * Lists the user's earlier delivery addresses and hands the chosen one back to the order screen.
 * onCreate sets up the title bar and then posts the user and region to the server while a progress
 * dialog shows. On result code 100328 the whole response is parsed into an OldAddressList that
 * feeds the adapter. Tapping a row sends the address to SubmitOrderActivity's static handler and
 * closes this screen.
 */
package com.ixsafen.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.adapter.OldAddressListAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ProgressDialog;
import com.ixsafen.app.domin.OldAddressList;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.ToastUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 该activity是作个历史地址列表用的
 *
 */
public class OldAddressActivity extends AppCompatActivity {

    private TextView text_title_common_back, text_title_common, text_title_common_service;
    private ListView listView_old_address;
    /**
     * Shown when the request starts and dismissed in onCancelled and onFinished, so it closes
     * whatever the outcome.
     */
    private ProgressDialog progressDialog = new ProgressDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_address);
        MyApplication.getInstance().addActivity(this);
        //控件初始化
        initView();
        initData();

    }

    private void initData() {

        progressDialog.show(OldAddressActivity.this);
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(this,
                "https://sv2.shop.example/Service/GoodsCart/addressList"));
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HttpResult httpResult = new Gson().fromJson(result, HttpResult.class);
                // If the outer result is not a success, no toast or list appears; only the dialog
                // is dismissed.
                if (httpResult.isSuccess()) {
                    JSONObject jsonObject = new JSONObject((Map) httpResult.getData());
                    switch (jsonObject.optInt("code")) {
                        case 100328://成功的时候执行给listview设置Adapter的操作
                                    // The full response string is parsed, not just httpResult's
                                    // data; rows are later read from getData().getData().
                                    final OldAddressList oldaddresslist = new Gson().fromJson(result, OldAddressList.class);
                                    OldAddressListAdapter oldAddressListAdapter = new OldAddressListAdapter(oldaddresslist, OldAddressActivity.this);
                                    listView_old_address.setAdapter(oldAddressListAdapter);
                            listView_old_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Sends what=2 with a JSONObject holding only "address"; if
                                    // put throws, the message goes out with an empty object.
                                    // SubmitOrderActivity.handler must already be set or this call
                                    // fails.
                                    Message msg = new Message();
                                    msg.what = 2;// 地址列表
                                    JSONObject object = new JSONObject();
                                    try {
                                        object.put("address", oldaddresslist.getData().getData().get(position).getAddress());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    msg.obj = object;
                                    SubmitOrderActivity.handler.sendMessage(msg);
                                    // Finishing right after sending returns the user to the order
                                    // screen that receives the message.
                                    finish();
                                }
                            });
                            break;
                        case 24://参数缺少
                            ToastUtil.showShort(OldAddressActivity.this,"参数缺少");
                            break;
                        // Any code other than 100328 or 24 shows the generic JSON error toast.
                        default:
                            ToastUtil.showjsonError(OldAddressActivity.this);
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows the error toast; onFinished still dismisses the dialog afterwards.
                ToastUtil.showError(OldAddressActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                progressDialog.dismiss();
            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });

    }

    private void initView() {
        text_title_common_back = (TextView) findViewById(R.id.text_title_back);
        listView_old_address = (ListView) findViewById(R.id.list_old_address);
        text_title_common = (TextView) findViewById(R.id.text_title);
        text_title_common.setText("历史地址");
        text_title_common_service = (TextView) findViewById(R.id.text_title_service);
        text_title_common_service.setVisibility(View.GONE);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        text_title_common_back.setTypeface(iconfont);
        text_title_common_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
