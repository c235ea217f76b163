package com.ixsafen.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MapDataSaveUtils;
import com.ixsafen.app.sharepreference.MyPreferenceManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView text_title_coupon_back;//返回
    private LinearLayout linear_orderMeaaage, linear_saleaPromotion, linear_systemInforms;//布局
    private TextView textView_arrow_right1, textView_arrow_right2, textView_arrow_right3;//箭头
    private TextView textView_red_ordermessage, textView_red_salespromotion, textView_red_systemInforms;//红点
    private TextView textView_ordermessage_content, textView_salespromotiom_content, textView_systemInforms_content;//内容
    private int orderMessageNum=0;//订单消息数量
    private int salesPromotionNum=0;//销售通知数量
    private int systemNum=0;//系统通知数量
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_message_center);
        initView();


    }

    private void initView() {
        text_title_coupon_back = ((TextView) findViewById(R.id.text_title_coupon_back));
        text_title_coupon_back.setOnClickListener(this);
        linear_orderMeaaage = ((LinearLayout) findViewById(R.id.linear_orderMeaaage));
        linear_orderMeaaage.setOnClickListener(this);
        linear_saleaPromotion = ((LinearLayout) findViewById(R.id.linear_saleaPromotion));
        linear_saleaPromotion.setOnClickListener(this);
        linear_systemInforms = ((LinearLayout) findViewById(R.id.linear_systemInforms));
        linear_systemInforms.setOnClickListener(this);
        textView_arrow_right3 = ((TextView) findViewById(R.id.textView_arrow_right3));
        textView_arrow_right2 = ((TextView) findViewById(R.id.textView_arrow_right2));
        textView_arrow_right1 = ((TextView) findViewById(R.id.textView_arrow_right1));
        textView_red_ordermessage = ((TextView) findViewById(R.id.textView_red_ordermessage));
        textView_red_salespromotion = ((TextView) findViewById(R.id.textView_red_salespromotion));
        textView_red_systemInforms = ((TextView) findViewById(R.id.textView_red_systemInforms));
        textView_ordermessage_content = ((TextView) findViewById(R.id.textView_ordermessage_content));
        textView_salespromotiom_content = ((TextView) findViewById(R.id.textView_salespromotiom_content));
        textView_systemInforms_content = ((TextView) findViewById(R.id.textView_systemInforms_content));
        Map<String, Object> objectMap = MapDataSaveUtils.readDataFromSharedPreferences(MyPreferenceManager.getUserId(MessageCenterActivity.this),MessageCenterActivity.this);
         orderMessageNum = (int )objectMap.get("ordermessage_num");
         salesPromotionNum = (int )objectMap.get("salespromotion_num");
         systemNum = (int )objectMap.get("systeminforms_num");
        if(orderMessageNum!=0){
            textView_red_ordermessage.setVisibility(View.VISIBLE);
            if (orderMessageNum<99){
                textView_red_ordermessage.setText(String.valueOf(orderMessageNum));
            }else{
                textView_red_ordermessage.setText("...");
            }
        }else {
            textView_red_ordermessage.setVisibility(View.GONE);
        }

        if(salesPromotionNum!=0){
            textView_red_salespromotion.setVisibility(View.VISIBLE);
            if (salesPromotionNum<99){
                textView_red_salespromotion.setText(String.valueOf(salesPromotionNum));
            }else{
                textView_red_salespromotion.setText("...");
            }
        }else {
            textView_red_salespromotion.setVisibility(View.GONE);
        }

        if(systemNum!=0){
            textView_red_systemInforms.setVisibility(View.VISIBLE);
            if (systemNum<99){
                textView_red_systemInforms.setText(String.valueOf(systemNum));
            }else{
                textView_red_systemInforms.setText("...");
            }
        }else {
            textView_red_systemInforms.setVisibility(View.GONE);
        }

        Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        text_title_coupon_back.setTypeface(typeface);
        textView_arrow_right1.setTypeface(typeface);
        textView_arrow_right2.setTypeface(typeface);
        textView_arrow_right3.setTypeface(typeface);

        initData();
    }

    private void initData() {
        //订单消息
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(this, "https://api.market.example/Service/UsersPrivate/userMessageList"));
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(MessageCenterActivity.this)));
        params.addBodyParameter("type",String.valueOf(1));
        params.addBodyParameter("page",String.valueOf(1));
        params.addBodyParameter("num",String.valueOf(1));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if(result.isSuccess()) {
                    JSONObject jsonObject = new JSONObject((Map<String, String>) result.getData());
                    int code = jsonObject.optInt("code");
                    switch (code){
                        case 100122://成功
                            try {
                                JSONObject jsonObject1 = new JSONObject(s);
                                JSONObject optJSONObject1 = jsonObject1.optJSONObject("data");
                                JSONArray dataJSONArray = optJSONObject1.optJSONArray("data");
                                String title = null;
                                for (int i = 0; i < dataJSONArray.length(); i++) {
                                        JSONObject jsonObject2 = dataJSONArray.getJSONObject(i);
                                        title = jsonObject2.optString("message_content");
                                    }
                                    if (title != null) {
                                        textView_ordermessage_content.setText(title.replace("\\n","，"));
                                    }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case -203://token过期
                            if (HttpLogin.login(MessageCenterActivity.this)) {
                                initData();
                            }
                            break;
                        case -202:// token不存在，提示去登录
                            ShowDialogToLogin.show(MessageCenterActivity.this);
                            break;
                        default://其他，待定
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {}

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
        //系统通知
        RequestParams params1 = new RequestParams(ApiUtils.getUserTokenUrl(this, "https://api.market.example/Service/UsersPrivate/userMessageList"));
        params1.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(MessageCenterActivity.this)));
        params1.addBodyParameter("type",String.valueOf(3));
        params1.addBodyParameter("page",String.valueOf(1));
        params1.addBodyParameter("num",String.valueOf(1));
        params1.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params1, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                JSONObject jsonObject = new JSONObject((Map<String, String>) result.getData());
                int code = jsonObject.optInt("code");
                switch (code) {
                    case 100122://成功
                        try {
                            JSONObject jsonObject1 = new JSONObject(s);
                            JSONObject optJSONObject1 = jsonObject1.optJSONObject("data");
                            JSONArray dataJSONArray = optJSONObject1.optJSONArray("data");
                            String title = null;
                            for (int i = 0; i < dataJSONArray.length(); i++) {
                                JSONObject jsonObject2 = dataJSONArray.getJSONObject(i);
                                title = jsonObject2.optString("message_title");
                            }
                            textView_systemInforms_content.setText(title);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case -203://token过期
                        if ( HttpLogin.login(MessageCenterActivity.this)) {
                            initData();
                        }
                        break;
                    case -202:// token不存在，提示去登录
                        ShowDialogToLogin.show(MessageCenterActivity.this);
                        break;
                    default://其他，待定
                        break;
                }
            }
            }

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
        //销售促销
        RequestParams params2 = new RequestParams(ApiUtils.getUserTokenUrl(this, "https://api.market.example/Service/UsersPrivate/userMessageList"));
        params2.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(MessageCenterActivity.this)));
        params2.addBodyParameter("type", String.valueOf(2));
        params2.addBodyParameter("page", String.valueOf(1));
        params2.addBodyParameter("num", String.valueOf(1));
        params2.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params2, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if(result.isSuccess()) {
                    JSONObject jsonObject = new JSONObject((Map<String, String>) result.getData());
                    int code = jsonObject.optInt("code");
                    switch (code) {
                        case 100122://成功
                            try {
                                JSONObject jsonObject1 = new JSONObject(s);
                                JSONObject optJSONObject1 = jsonObject1.optJSONObject("data");
                                JSONArray dataJSONArray = optJSONObject1.optJSONArray("data");
                                String title = null;
                                for (int i = 0; i < dataJSONArray.length(); i++) {
                                    JSONObject jsonObject2 = dataJSONArray.getJSONObject(i);
                                    title = jsonObject2.optString("message_title");
                                }
                                textView_salespromotiom_content.setText(title);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case -203://token过期
                            if ( HttpLogin.login(MessageCenterActivity.this)) {
                                initData();
                            }
                            break;
                        case -202:// token不存在，提示去登录
                            ShowDialogToLogin.show(MessageCenterActivity.this);
                            break;
                        default://其他，待定
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {}

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_title_coupon_back://返回
                finish();
                break;
            case R.id.linear_orderMeaaage://订单消息
                //清空消息数量
                orderMessageNum=0;
                MapDataSaveUtils.saveDataToSharedPreferences(MyPreferenceManager.getUserId(MessageCenterActivity.this), orderMessageNum, salesPromotionNum, systemNum,MessageCenterActivity.this);
                textView_red_ordermessage.setVisibility(View.GONE);
                Intent intent = new Intent(MessageCenterActivity.this,OrderMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.linear_saleaPromotion://销售促销
                //清空消息数量
                salesPromotionNum=0;
                MapDataSaveUtils.saveDataToSharedPreferences(MyPreferenceManager.getUserId(MessageCenterActivity.this), orderMessageNum, salesPromotionNum, systemNum,MessageCenterActivity.this);
                textView_red_salespromotion.setVisibility(View.GONE);
                Intent intent1 = new Intent(MessageCenterActivity.this,SalesPromotionActivity.class);
                startActivity(intent1);
                break;
            case R.id.linear_systemInforms://系统通知
                //清空消息数量
                systemNum=0;
                MapDataSaveUtils.saveDataToSharedPreferences(MyPreferenceManager.getUserId(MessageCenterActivity.this), orderMessageNum, salesPromotionNum, systemNum,MessageCenterActivity.this);
                textView_red_systemInforms.setVisibility(View.GONE);
                Intent intent2 = new Intent(MessageCenterActivity.this,SystemInformsActivity.class);
                startActivity(intent2);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }
}
