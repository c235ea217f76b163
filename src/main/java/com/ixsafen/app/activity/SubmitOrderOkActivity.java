/*
 * Shows the details of an order right after it is submitted. The order id from the intent is
 * posted with the stored user id to the order detail service. On code 201, the returned order_info
 * is mapped to OrderDetail and copied into the text views found in initView. Login-related codes
 * either open a login dialog or log in again and repeat the request. Closing by the close button
 * or the back key finishes any referenced ShopActivity and starts a new one, while the confirm
 * button opens OrdersCenterActivity instead.
 */
package com.ixsafen.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.domin.OrderDetail;
import com.ixsafen.app.fragment.GoodsListFragment;
import com.ixsafen.app.fragment.OrderMessageFragment;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.utils.CallPhone;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 提交订单完成后的订单详情
 */
public class SubmitOrderOkActivity extends AppCompatActivity implements View.OnClickListener
{
    private TextView tvService;
    private ButtonRectangle btn_fragment_shop_ok;//确定
    private GoodsListFragment goodFrag;
    private OrderMessageFragment orderFrag;
    //======
    private TextView tvBack,tv24,tvOk24;
    private TextView tvIconInteral,tvIconAuxiliaryMaoney,tvIconWithdraw,tvIconFreight,tvIconPeople,tvIconPhone,tvIconLocation,tvIconMessage;
    //=====
    private TextView textView_will_get_virtual;//可获得虚拟币
    private TextView textView_will_get_integral;//可获取积分
    private TextView text_fragment_shop_pay_money;//实付款
    private TextView textView_order_id;//订单编号
    private TextView textView_add_time;//下单时间
    private TextView textView_consignee;//收货人
    private TextView TextView_Tel;//号码
    private TextView textView_address;//地址
    private TextView textView_postscript;//备注
    private TextView textview_order_Rewards;//订单奖励
    private TableLayout TableLayout_order_Rewards_content;//订单奖励布局
    private int order_id;
    /**
     * Starts as an empty OrderDetail and is replaced when a 201 response arrives.
     */
    private OrderDetail order =new OrderDetail();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order_ok);
        MyApplication.getInstance().addActivity(this);
        // The "order_id" extra must be a decimal integer string, or parseInt throws and onCreate
        // fails before any view is set up.
        order_id = Integer.parseInt(getIntent().getStringExtra("order_id"));

        // Views are bound before the request is sent, since the response callback writes straight
        // into them.
        initView();// 初始化视图
         /*商品明细列表,订单信息*/
        initGet_order_detail_list();
    }
    /*商品明细列表,订单信息*/
    private void initGet_order_detail_list()
    {
        // The URL comes from ApiUtils.getUserTokenUrl with this activity as context. The body
        // carries the stored user id and the order id converted back to text.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(SubmitOrderOkActivity.this, "https://sv1.api.example/Service/Order/get_order_detail_list"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(getApplication()));
        params.addBodyParameter("order_id", String.valueOf(order_id));
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                Gson gson = new Gson();
                HttpResult httpResult = gson.fromJson(result, HttpResult.class);
                if (httpResult.isSuccess())
                {
                    // The Map in data is rewrapped to read its code. 201 fills the screen, -202
                    // and -203 handle login state, and 205 and 206 show toasts. Any other code
                    // leaves the layout's default texts.
                    JSONObject jsonObject = new JSONObject((Map) httpResult.getData());
                    int code = jsonObject.optInt("code");
                    switch (code)
                    {
                        case 201:
                            JSONObject json =  jsonObject.optJSONObject("order_detail");
                            // order_info is held as a JSON string inside order_detail, so it is
                            // parsed on its own with the same Gson instance.
                            order = gson.fromJson(json.optString("order_info"),OrderDetail.class);
                            // Concatenating with "" turns each getter result, numeric or not, into
                            // a String for setText.
                            textView_will_get_virtual.setText(""+order.getWill_get_virtual());
                            textView_will_get_integral.setText(""+order.getWill_get_integral());
                            textView_order_id.setText(""+order.getOrder_sn());
                            text_fragment_shop_pay_money.setText("实付款 ￥"+order.getTotal_fee());
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // add_time is multiplied by the long 1000, treating it as seconds, and
                            // formatted in the device's default time zone. For example, an
                            // add_time of 90 becomes 90000 ms before formatting.
                            String dateString = formatter.format(order.getAdd_time()*1000l);
                            textView_add_time.setText(""+dateString);
                            textView_consignee.setText(""+order.getConsignee());
                            TextView_Tel.setText(""+order.getTel());
                            textView_address.setText(""+order.getAddress());
                            textView_postscript.setText(""+order.getPostscript());
                            break;
                        case -202://暂未登录请登录
                            ShowDialogToLogin.show(SubmitOrderOkActivity.this);
                            break;
                        case -203://Token验证错误(登录信息过期)
                            // HttpLogin.login is called here, in the response callback. When it
                            // returns true the same request is sent again, and its response runs
                            // through this callback once more.
                            if (HttpLogin.login(SubmitOrderOkActivity.this)){
                                initGet_order_detail_list();
                            }
                            break;
                        case 205:
                            ToastUtil.showShort(SubmitOrderOkActivity.this,"此订单不存在");
                            break;
                        case 206:
                            ToastUtil.showShort(SubmitOrderOkActivity.this,"这不是你的订单");
                            break;
                    }
                }
            }
            // The three remaining callbacks are empty, so network failures and cancellation change
            // nothing on screen.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void initView()
    {
        tvBack = (TextView) findViewById(R.id.text_title_back);
        // The back view shows the close string instead of its layout text.
        tvBack.setText(getResources().getString(R.string.close));
        tvService = (TextView) findViewById(R.id.text_title_service);
        tvBack.setOnClickListener(this);
        tvService.setOnClickListener(this);
        //====================================
        tv24 = (TextView) findViewById(R.id.text_title_two_button_24);
        tvOk24 = (TextView) findViewById(R.id.text_submit_ok_24);
        // tv24 is shown on Lollipop and later and tvOk24 on older versions; exactly one of the two
        // is visible.
        if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            tv24.setVisibility(View.VISIBLE);
            tvOk24.setVisibility(View.GONE);
        }else{
            tv24.setVisibility(View.GONE);
            tvOk24.setVisibility(View.VISIBLE);
        }
        textView_will_get_virtual = (TextView) findViewById(R.id.textView_will_get_virtual);//可获得虚拟币
        textView_will_get_integral = (TextView) findViewById(R.id.textView_will_get_integral);//可获取积分
        text_fragment_shop_pay_money = (TextView) findViewById(R.id.text_fragment_shop_pay_money);//实付款
        btn_fragment_shop_ok = (ButtonRectangle) findViewById(R.id.btn_fragment_shop_ok);//确定按钮
        textview_order_Rewards = (TextView) findViewById(R.id.textview_order_Rewards);//订单奖励
        TableLayout_order_Rewards_content = (TableLayout) findViewById(R.id.TableLayout_order_Rewards_content);//订单奖励布局
        // Confirm opens OrdersCenterActivity with pos set to 1, finishes ShopActivity if its
        // static reference is set, then closes this screen.
        btn_fragment_shop_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SubmitOrderOkActivity.this, OrdersCenterActivity.class);
                intent.putExtra("pos",1);
                startActivity(intent);
                if(ShopActivity.mActivity != null){
                    ShopActivity.mActivity.finish();
                }
                finish();
            }
        });
        textView_order_id = (TextView) findViewById(R.id.textView_order_id);//订单编号
        textView_add_time = (TextView) findViewById(R.id.textView_add_time);//下单时间
        textView_consignee = (TextView) findViewById(R.id.textView_consignee);//收货人
        TextView_Tel = (TextView) findViewById(R.id.TextView_Tel);//号码
        textView_address = (TextView) findViewById(R.id.textView_address);//地址
        textView_postscript = (TextView) findViewById(R.id.textView_postscript);//备注
        //=============== ICONFONT
        tvIconInteral = (TextView) findViewById(R.id.text_submit_order_ok_icon_interal);
        tvIconAuxiliaryMaoney = (TextView) findViewById(R.id.text_submit_order_ok_icon_virmoney);
        tvIconWithdraw = (TextView) findViewById(R.id.text_submit_order_ok_icon_withdraw);
        tvIconFreight = (TextView) findViewById(R.id.text_submit_order_ok_icon_freight);
        tvIconPeople = (TextView) findViewById(R.id.text_submit_order_ok_icon_people);
        tvIconPhone = (TextView) findViewById(R.id.text_submit_order_ok_icon_phonenumber);
        tvIconLocation = (TextView) findViewById(R.id.text_submit_order_ok_icon_location);
        tvIconMessage = (TextView) findViewById(R.id.text_submit_order_ok_icon_message);
        //=============
        if (!String.valueOf(MyPreferenceManager.getSupplier_id(this)).equals("0"))
        {
            textview_order_Rewards.setVisibility(View.GONE);
            TableLayout_order_Rewards_content.setVisibility(View.GONE);
        }
         else
        {
            textview_order_Rewards.setVisibility(View.VISIBLE);
            TableLayout_order_Rewards_content.setVisibility(View.VISIBLE);
        }
        //=============== ICONFONT SETTING
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvIconInteral.setTypeface(iconfont);
        tvIconAuxiliaryMaoney.setTypeface(iconfont);
        tvIconWithdraw.setTypeface(iconfont);
        tvIconFreight.setTypeface(iconfont);
        tvIconPeople.setTypeface(iconfont);
        tvIconPhone.setTypeface(iconfont);
        tvIconLocation.setTypeface(iconfont);
        tvIconMessage.setTypeface(iconfont);
        tvBack.setTypeface(iconfont);
        tvService.setTypeface(iconfont);
    }

    @Override
    public void onClick(View v)
    {
        // Close mirrors the back key: the referenced ShopActivity is finished, a new one is
        // started, and this screen closes. The service view opens the call prompt from CallPhone.
        switch (v.getId())
        {
            case R.id.text_title_back:
                if(ShopActivity.mActivity != null){
                    ShopActivity.mActivity.finish();
                }
                Intent intent = new Intent(SubmitOrderOkActivity.this, ShopActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.text_title_service:
                CallPhone.inputPhone(SubmitOrderOkActivity.this);//弹出呼叫电话提示框
                break;
        }
    }

    /**
     * 返回键退出
     */
    @Override
    public void onBackPressed()
    {
        // The default back handling already finishes this activity. The lines after it still run,
        // so the referenced ShopActivity is finished and a new one is started as the user leaves.
        super.onBackPressed();
        if(ShopActivity.mActivity != null){
            ShopActivity.mActivity.finish();
        }
        Intent itsend = new Intent(SubmitOrderOkActivity.this,ShopActivity.class);
        startActivity(itsend);
        finish();
    }
}
