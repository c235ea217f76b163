/*
 * Runs a balance top-up screen. The order total ("amount"), the mode ("style") and the current
 * balance arrive in the intent; preset top-up offers load into a grid; the user picks a channel
 * and an amount, and a charge request is posted. The returned charge JSON goes to the Ping++
 * PaymentActivity, and its answer comes back in onActivityResult. The recharge button is disabled
 * on tap and re-enabled on each path that ends an attempt. With style 1 the top-up must cover the
 * order, and a successful top-up goes on to pay the static order from the balance.
 */
package com.ixsafen.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.ixsafen.app.R;
import com.ixsafen.app.adapter.RechargeMoneyAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.domin.Order;
import com.ixsafen.app.domin.RechargeMoney;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.PayMent;
import com.ixsafen.app.utils.ToastUtil;
import com.ixsafen.app.utils.UpMarqueeTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private TextView text_title_shop_fragment_back,text_title_shop_fragment;

    private TextView TextView_Recharge_amount_2;// 充值额
    private TextView TextView_account_balance;// 帐户余额
    private TextView TextView_activity_draw;//领取优惠券标题
    private RelativeLayout RelativeLayout_weixin_popupWindow,RelativeLayout_alipay_popupWindow;
    private LinearLayout LinearLayout_charge_money,linearLayout_agree_recharge;
    private TextView TextView_alipay_popupWindow;//支付宝支付标题
    private TextView TextView_alipay_image_popupWindow;// 支付宝支付文字图标
    private TextView TextView_alipay_popupWindow_checked;// 选中的支付宝
    private TextView textView_weixin_popupWindow;// 微信支付标题
    private TextView textView_weixin_image_popupWindow;// 微信支付文字图标
    private TextView TextView_weixin_popupWindow_checked;// 选中的微信

    private TextView TextView_promptly_recharge; //立即充值

    private GridView gridview_fragment_main_hot; //GridView

    private EditText editText_Recharge_amount_num;

    /**
     * Holds "alipay" or "wx". It starts as "alipay" in initView, is switched by the two option
     * rows, and is sent as the channel parameter of the charge request.
     */
    private String channel; //支付渠道
    /**
     * Gets the name of each loaded activity added to it when the activity list arrives.
     */
    private List<String> names = new ArrayList<String>();
    private RechargeMoneyAdapter adapter;
    /**
     * Parsed activity list, shared by the grid adapter and the item click listener, so the
     * background flags set on its items are what the adapter redraws.
     */
    private RechargeMoney Recharge ;//充值活动
    /**
     * amount is the order total from the intent, with "" turned into "0.00". userMoney is the
     * balance text, replaced by GetUserMoney and sent back to the main screen on back press.
     */
    private String amount,userMoney;
    /**
     * Mode from the intent, 0 when absent. With 1 the amount must cover the order, the order is
     * paid after a successful top-up, and back sends ORDER_POS. With 2 back sends nothing. Any
     * other value makes back send BALANCE_POS.
     */
    private int style;
    /**
     * Text of the "charge" object from a 2008 response, handed to the payment activity as its
     * charge extra.
     */
    private String charge_string;
    /**
     * The amount last submitted, kept as typed rather than in cents.
     */
    private String amount_charge;
    private DecimalFormat df = new DecimalFormat("0.00");//保留两位小数
    private TextView tvService;//客服
    private LinearLayout LinearLayout_trumpet;//道具id
    private UpMarqueeTextView mMarqueeTextView;//滚动文案
    /**
     * Static, so it is reachable without this instance; this class only reads it, on a successful
     * top-up in style 1, to pay from the balance.
     */
    public static Order order;//支付窗口打开时的订单
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        MyApplication.getInstance().addActivity(this);
        amount=getIntent().getStringExtra("amount");
        style=getIntent().getIntExtra("style",0);
        userMoney=getIntent().getStringExtra("user_money");
        // An empty amount is normalised to "0.00" so that initView's equality check and
        // Double.valueOf see a number. initView runs before the two requests because their
        // callbacks write into the views it looks up.
        if(amount.equals("")){
            amount="0.00";
        }
        // 初始化控件
        initView();
        //充值活动
        initCharge_activity();
        //获取用户余额
        GetUserMoney();

    }

    private void initView() {
        LinearLayout_charge_money=(LinearLayout)findViewById(R.id.LinearLayout_charge_money);
        TextView_Recharge_amount_2=(TextView)findViewById(R.id.TextView_Recharge_amount_2);
        TextView_account_balance=(TextView)findViewById(R.id.TextView_account_balance);
        TextView_activity_draw=(TextView)findViewById(R.id.TextView_activity_draw);
        TextView_alipay_popupWindow=(TextView)findViewById(R.id.TextView_alipay_popupWindow);
        TextView_alipay_popupWindow_checked=(TextView)findViewById(R.id.TextView_alipay_popupWindow_checked);
        TextView_alipay_image_popupWindow=(TextView)findViewById(R.id.TextView_alipay_image_popupWindow);
        textView_weixin_popupWindow=(TextView)findViewById(R.id.textView_weixin_popupWindow);
        textView_weixin_image_popupWindow=(TextView)findViewById(R.id.textView_weixin_image_popupWindow);
        TextView_weixin_popupWindow_checked=(TextView)findViewById(R.id.TextView_weixin_popupWindow_checked);
        text_title_shop_fragment=(TextView) findViewById(R.id.text_title);
        text_title_shop_fragment_back=(TextView) findViewById(R.id.text_title_back);
        tvService=(TextView)findViewById(R.id.text_title_service);
        RelativeLayout_alipay_popupWindow=(RelativeLayout)findViewById(R.id.RelativeLayout_alipay_popupWindow);
        RelativeLayout_weixin_popupWindow=(RelativeLayout)findViewById(R.id.RelativeLayout_weixin_popupWindow);
        TextView_promptly_recharge=(TextView)findViewById(R.id.TextView_promptly_recharge);
        gridview_fragment_main_hot=(GridView)findViewById(R.id.gridview_fragment_main_hot);
        linearLayout_agree_recharge=(LinearLayout)findViewById(R.id.linearLayout_agree_recharge);
        LinearLayout_trumpet=(LinearLayout)findViewById(R.id.LinearLayout_trumpet);
        editText_Recharge_amount_num=(EditText)findViewById(R.id.editText_Recharge_amount_num);
        // The trumpet row and the service button are hidden on this screen.
        LinearLayout_trumpet.setVisibility(View.GONE);
        tvService.setVisibility(View.INVISIBLE);
        // Shows the balance passed in until GetUserMoney replaces it with the server value.
        TextView_account_balance.setText("￥"+userMoney);
        // "0.00" means there is no order total, so the amount row is hidden and the input is left
        // empty. Otherwise both get two decimals, e.g. "12.5" becomes "12.50".
        if(amount.equals("0.00")){
            LinearLayout_charge_money.setVisibility(View.INVISIBLE);
        }else{
            TextView_Recharge_amount_2.setText(String.format("%.2f",Double.valueOf(amount)));
            editText_Recharge_amount_num.setText(String.format("%.2f",Double.valueOf(amount)));
        }
        text_title_shop_fragment.setText("余额充值");
        // Default channel used when the user submits without tapping either option row.
        channel="alipay";
        TextView_promptly_recharge.setOnClickListener(this);
        RelativeLayout_weixin_popupWindow.setOnClickListener(this);
        RelativeLayout_alipay_popupWindow.setOnClickListener(this);
        text_title_shop_fragment_back.setOnClickListener(this);
        linearLayout_agree_recharge.setOnClickListener(this);
        // The icon font makes the glyph strings in these views, such as the radio marks, render as
        // icons.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(),"iconfont.ttf");
        TextView_activity_draw.setTypeface(typeface);
        TextView_alipay_popupWindow_checked.setTypeface(typeface);
        TextView_alipay_image_popupWindow.setTypeface(typeface);
        textView_weixin_popupWindow.setTypeface(typeface);
        textView_weixin_image_popupWindow.setTypeface(typeface);
        text_title_shop_fragment_back.setTypeface(typeface);
        TextView_weixin_popupWindow_checked.setTypeface(typeface);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Sets the channel and swaps colours and checked/unchecked glyphs so that only one
            // option row looks selected; the wx case below mirrors it.
            case R.id.RelativeLayout_alipay_popupWindow:
                channel="alipay";
                TextView_alipay_popupWindow.setTextColor(getResources().getColor(R.color.black));
                TextView_alipay_popupWindow_checked.setTextColor(getResources().getColor(R.color.base_color));
                TextView_alipay_popupWindow_checked.setText(R.string.radio_button_checked);
                textView_weixin_popupWindow.setTextColor(getResources().getColor(R.color.recharge_image_uncheck));
                TextView_weixin_popupWindow_checked.setTextColor(getResources().getColor(R.color.recharge_image_uncheck));
                TextView_weixin_popupWindow_checked.setText(R.string.radio_button_unchecked);
                break;
            case R.id.RelativeLayout_weixin_popupWindow:
                channel="wx";
                TextView_alipay_popupWindow.setTextColor(getResources().getColor(R.color.recharge_image_uncheck));
                TextView_alipay_popupWindow_checked.setTextColor(getResources().getColor(R.color.recharge_image_uncheck));
                TextView_alipay_popupWindow_checked.setText(R.string.radio_button_unchecked);
                textView_weixin_popupWindow.setTextColor(getResources().getColor(R.color.black));
                TextView_weixin_popupWindow_checked.setTextColor(getResources().getColor(R.color.base_color));
                TextView_weixin_popupWindow_checked.setText(R.string.radio_button_checked);
                break;
            // Tapping the agreement row fetches the recharge terms and shows them in a dialog.
            case R.id.linearLayout_agree_recharge:
                getServiceTerms();
                break;

            case R.id.TextView_promptly_recharge: //立即充值
                // Disabled first so repeated taps can't post several charges. Each branch that
                // starts no request re-enables it here; once a request starts, its callbacks or
                // the payment result re-enable it.
                TextView_promptly_recharge.setClickable(false);
                try {
                    if (!editText_Recharge_amount_num.getText().toString().trim().equals("")) {
                        // Outside style 1 any non-empty amount is submitted, with no check against
                        // the order total.
                        if(style!=1) {
                            initcharge_pay(channel, editText_Recharge_amount_num.getText().toString().trim());
                        }else{
                            //充值金额与订单合计比较
                            if(Double.valueOf(editText_Recharge_amount_num.getText().toString())>=Double.valueOf(amount)){
                                // In style 1 the amount must be at least the order total. With a
                                // total of 12.50, typing 10 gives the "not enough" toast and
                                // typing 20 submits.
                                initcharge_pay(channel, editText_Recharge_amount_num.getText().toString().trim());
                            }else{
                                ToastUtil.showShort(RechargeActivity.this,"充值金额不足以支付此订单，请修改");
                                TextView_promptly_recharge.setClickable(true);
                            }
                        }
                    }else {
                        ToastUtil.showShort(RechargeActivity.this,"充值金额不能为空");
                        TextView_promptly_recharge.setClickable(true);
                    }
                } catch (NumberFormatException e) {
                    //充值金额不是数字（如只输入了“.”）
                    ToastUtil.showShort(RechargeActivity.this,"充值金额不正确，请修改");
                    // Double.valueOf throws for text such as ".", either in the style 1 comparison
                    // or in initcharge_pay's conversion to cents, which runs before the request is
                    // posted and so propagates here.
                    TextView_promptly_recharge.setClickable(true);
                }
                break;
            case R.id.text_title_back:
                onBackPressed();
                break;

        }
    }
    /**
     * 获取充值活动*/
    private void initCharge_activity() {
        // Posts the region; only a success flag with data code 100 fills the grid, 101 shows a
        // toast, and other codes or errors change nothing.
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://api.shop.example/Service/Goods/chargeActivity"));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                // HttpResult gives the success flag, and its data map is wrapped in a JSONObject
                // to read the inner code.
                final HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if(result.isSuccess()){
                    final JSONObject obj = new JSONObject((Map) result.getData());
                    int code = obj.optInt("code");
                    switch (code){
                        case 100:
                            // The same body is parsed a second time into RechargeMoney to get the
                            // typed activity list.
                            Recharge = new Gson().fromJson(s,RechargeMoney.class);
                            //进行列表显示
                            for(int i=0;i<Recharge.getData().getData().size();i++){
                                // Clears every item's highlight flag so that no offer starts
                                // selected.
                                Recharge.getData().getData().get(i).setBackGround(false);
                                names.add(Recharge.getData().getData().get(i).getActivity_name());
                                Recharge.getData().getData().get(i).getCashback();
                            }
                            // The adapter is built on the same Recharge object that the click
                            // listener changes.
                            adapter = new RechargeMoneyAdapter(Recharge,RechargeActivity.this);
                            gridview_fragment_main_hot.setAdapter(adapter);
                            //设置监听器
                            gridview_fragment_main_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Clears every flag, sets the tapped one and redraws, keeping
                                    // one selection. The offer's amount is copied into the input,
                                    // where the user can still edit it.
                                    for(int i=0;i<Recharge.getData().getData().size();i++){
                                        Recharge.getData().getData().get(i).setBackGround(false);
                                    }
                                    Recharge.getData().getData().get(position).setBackGround(true);
                                    adapter.notifyDataSetChanged();
                                    editText_Recharge_amount_num.setText(Recharge.getData().getData().get(position).getAmount());
                                }
                            });

                            break;
                        case 101:
                            //获取充值活动失败
                            ToastUtil.showShort(RechargeActivity.this,"充值活动获取失败");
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

    }
    /**
     * 充值
     * */
    private void initcharge_pay(String channel,String amount) {
        //amount 充值金额
        amount_charge=amount;
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://api.shop.example/Service/Pay/chargePay"));
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
        // The amount is sent in cents, rounded rather than truncated: "12.5" gives 1250, and
        // "19.99" gives 1999 even though 19.99*100 comes out as 1998.99999… in double arithmetic.
        params.addBodyParameter("channel", channel);
        // 金额乘以100后取整提交（单位：分）
        params.addBodyParameter("amount", String.valueOf(Math.round(Double.valueOf(amount)*100)));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String s) {
                final HttpResult result = new Gson().fromJson(s, HttpResult.class);
                // A false success flag, like an unknown data code, ends with the generic failure
                // toast and re-enables the button.
                if(result.isSuccess()){
                    final JSONObject obj = new JSONObject((Map) result.getData());
                    int code = obj.optInt("code");
                    switch (code){
                        // Codes 24, 2001 and 2009 each have their own toast and re-enable the
                        // button.
                        case 24:
                            //请求参数缺少
                            ToastUtil.showShort(RechargeActivity.this,"请求参数缺少");
                            TextView_promptly_recharge.setClickable(true);
                            break;
                        case 2001:
                            //微信id缺少
                            ToastUtil.showShort(RechargeActivity.this,"微信id缺少");
                            TextView_promptly_recharge.setClickable(true);
                            break;
                        case 2008:
                            try {
                                // Code 2008 means a charge was created. The charge object is read
                                // from data.data.charge of the raw body. The button stays disabled
                                // until onActivityResult handles the payment answer.
                                JSONObject jObjectData=new JSONObject( s).getJSONObject("data");
                                JSONObject jsonObject = jObjectData.getJSONObject("data");
                                JSONObject jObjectCharge = jsonObject.getJSONObject("charge");
                                String charge=jObjectCharge.toString();
                                charge_string=charge;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(RechargeActivity.this, PaymentActivity.class);
                            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge_string);
                            // Pingpp.REQUEST_CODE_PAYMENT is the request code onActivityResult
                            // matches before reading the result.
                            startActivityForResult(intent, Pingpp.REQUEST_CODE_PAYMENT);
                            break;

                        case 2009:
                            //请求charge失败
                            ToastUtil.showShort(RechargeActivity.this,"请求charge失败");
                            TextView_promptly_recharge.setClickable(true);
                            break;

                        default:
                            ToastUtil.showShort(RechargeActivity.this,"充值失败");
                            TextView_promptly_recharge.setClickable(true);
                            break;
                    }
                }else{
                    ToastUtil.showShort(RechargeActivity.this,"充值失败");
                    TextView_promptly_recharge.setClickable(true);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network failure shows the error toast and re-enables the button so the user can
                // retry.
                ToastUtil.showError(RechargeActivity.this);
                TextView_promptly_recharge.setClickable(true);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
    //回调支付
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Holds the raw "pay_result" value first, then the toast text for it.
        String result ;
        /** 支付页面返回处理 */
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                // The payment activity reports one of the four strings handled below in its
                // "pay_result" extra.
                result = data.getExtras().getString("pay_result");
                /** 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 * "invalid" - payment plugin not installed
                 */
                switch (result){
                    // Refreshes the balance from the server, then in style 1 pays the stored order
                    // from "balance" through PayMent.
                    case "success":
                        result="支付成功";
                        GetUserMoney();
                        ToastUtil.showShort(RechargeActivity.this,result);
                        //订单支付
                        if (style==1){
                            PayMent.initPayment(true, RechargeActivity.this, "balance", order);
                        }
                        TextView_promptly_recharge.setClickable(true);
                        break;
                    // "fail", "cancel" and "invalid" each re-enable the button, show a toast and
                    // open RechargeFailActivity. That screen only finishes, which returns the user
                    // here.
                    case "fail":
                        result="支付失败";
                        TextView_promptly_recharge.setClickable(true);
                        ToastUtil.showShort(RechargeActivity.this,result);
                        Intent intent = new Intent(RechargeActivity.this,RechargeFailActivity.class);
                        startActivity(intent);
                        break;
                    case "cancel":
                        result="取消支付";
                        TextView_promptly_recharge.setClickable(true);
                        ToastUtil.showShort(RechargeActivity.this,result);
                        Intent intent_cancel = new Intent(RechargeActivity.this,RechargeFailActivity.class);
                        startActivity(intent_cancel);
                        break;
                    case "invalid":
                        result="支付插件未安装";
                        TextView_promptly_recharge.setClickable(true);
                        ToastUtil.showShort(RechargeActivity.this,result);
                        Intent intent_invalid = new Intent(RechargeActivity.this,RechargeFailActivity.class);
                        startActivity(intent_invalid);

                        break;
                }

            }
        }
    }
    //重写返回按钮
    @Override
    public void onBackPressed() {// 回退
        Message msg = new Message();
        JSONObject object = new JSONObject();
        // Style 1 tells the main screen, through its static handler, to move to order position 0.
        if(style==1){
            msg.what = MainActivity_clear.ORDER_POS;
            try {
                object.put("pos", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            msg.obj = object;
            MainActivity_clear.handler.sendMessage(msg);
        }else if(style!=2){
            msg.what = MainActivity_clear.BALANCE_POS;
            try {
                object.put("value", userMoney);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            msg.obj = object;
            MainActivity_clear.handler.sendMessage(msg);
        }

        // Posts the message before closing, so the main screen gets it as this one finishes.
        super.onBackPressed();
        this.finish();
    }
    //充值协议
    private void getServiceTerms() {
        // Shows the response body as-is as the dialog's message, with one confirm button; request
        // errors show nothing.
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://api.shop.example/Service/Validate/rechargeAgreement"));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(RechargeActivity.this, null, null, s,
                        false);
                dialog.addAcceptButton("确认");
                dialog.show();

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
    }

    /**
     *获取用户余额*/
    private void GetUserMoney() {
        // Unlike the other requests, this URL goes through getUserTokenUrl. Called from onCreate
        // and after a successful payment, so the label and the userMoney sent on back press follow
        // the server.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(this,"https://api.shop.example/Service/GoodsCart/changeSurplus"));
        params.addBodyParameter("user_id",MyPreferenceManager.getUserId(this));
        params.addBodyParameter("region_id",MyApplication.regionId);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jObjectData=new JSONObject( s).getJSONObject("data");
                    // optString returns "" when "data" is absent, which leaves the label showing
                    // only "￥".
                    userMoney=jObjectData.optString("data");
                    TextView_account_balance.setText("￥"+userMoney.toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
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

    }
}
