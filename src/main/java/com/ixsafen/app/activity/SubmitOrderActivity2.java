/*
 * Runs the second order-submission step: it checks the user's account balance, loads the checkout
 * totals and the cart contents grouped by top category, places the order, and collects payment
 * when money is still owed. onCreate reads the intent extras and calls getBalance, whose success
 * branch starts initDataCheckout, initView and initData. Fields such as payment, virtual_money,
 * integral, amount, order_id and orderNo are shared state: the reply callbacks write them and
 * later requests read them. Orders go through initPlace_order or initSupplier_Place_order,
 * depending on the stored supplier id. Channel payments continue through initPayment, then
 * Ping++'s PaymentActivity, then onActivityResult.
 */
package com.ixsafen.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.gson.Gson;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.ixsafen.app.R;
import com.ixsafen.app.adapter.GoodsListAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.domin.Get_cart_list_Object;
import com.ixsafen.app.domin.GoodsArray;
import com.ixsafen.app.domin.Payment;
import com.ixsafen.app.domin.Total;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.GoodsListModel;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.utils.CallPhone;
import com.ixsafen.app.dialog.ProgressDialog;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @describe :提交订单界面
 */
public class SubmitOrderActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * The tv*Icon views show glyphs from the iconfont typeface that initView applies. tvOnline's
     * text also acts as a flag: when it reads "企业支付", submission sends payment code 7.
     */
    private TextView tvIconBack, tvTitle, tvIconBankCard, tvIconAuxiliary, tvIconOnlineCheck, tvIconOfflineCheck, tvOnline, tvOffline, tvIconCoupon;
    private TextView tvIconShopCart;  //shopping cart image
    private TextView tvToltalNumber;  //cart goods total number
    /**
     * Holds the "实付款" line built from the checkout total; showConfirmOrderPopupWindows copies its
     * text into the cart popup.
     */
    private TextView tvPayMoney;      //pay money
    private TextView tvIconService, textView_virtual_money, textView_integral_money, textView_integral_money_text;
    /**
     * Its label decides how submission goes: "提交订单" means offline or company payment (codes 6 or
     * 7), and any other label means online payment (code 0).
     */
    private ButtonRectangle btnNext;  //shopping cart button
    private LinearLayout layoutOnline, layoutOffline;
    /**
     * Payment code sent to the order and payment requests: 0 online, 4 "alipay", 5 balance, 6
     * offline, 7 company, 8 "wx". It is set in the click handlers just before each request.
     */
    private String payment;  //支付方式
    /**
     * Starts as "0". Each checkout reply replaces it with the user's available coin count. Submit
     * handlers reset it to "0" when the toggle is off, so no coins are used for the order.
     */
    private String virtual_money=String.valueOf(0); //是否使用财币
    /**
     * Stays null until the checkout reply fills it from Total.getIntegral(). It is then sent
     * unchanged with each order request.
     */
    private String integral; //需要抵购的积分
    /**
     * Only assigned here, so every order request in this class sends bonus "0".
     */
    private String bonus="0"; //使用的红包id
    private String postscript; //订单附言
    /**
     * shipping, shipping_area_id and floor come from the starting intent's extras and fall back to
     * 1 when an extra is absent.
     */
    private int shipping; //配送方式
    private int shipping_area_id;
    private int floor;
    /**
     * total_number comes from the cart-list reply and is shown on the bottom bar. shipping_name
     * comes from the placed order and is passed on to the payment request.
     */
    private String total_number, shipping_name;
    /**
     * One dialog instance is shared by every request. It is shown before order placement and
     * dismissed in the reply callbacks or by showPopupWindow.
     */
    private ProgressDialog progressDialog = new ProgressDialog();
    /**
     * Grouped cart contents, rebuilt by initData. showConfirmOrderPopupWindows hands this same
     * list to GoodsListAdapter.
     */
    private List<GoodsListModel> goodsListModelList = new ArrayList<>();
    private TextView textView_goods_price, textView_shipping_fee, TextView_market_price, textView_goods_move_name, textView_goods_move;
    private RelativeLayout RelativeLayout_shop_icon_shopping;
    private LinearLayout layoutCart;
    /**
     * Replaced by the order parsed from a successful placement reply. Until then it is an empty
     * instance.
     */
    private Payment order_payment = new Payment();
    private Total total;
    /**
     * order_id is passed to SubmitOrderOkActivity. orderNo holds the order's out_trade_no and is
     * sent as "orderNo" to the payment request, together with consignee and tel.
     */
    private String order_id, orderNo, consignee, tel;
    private ImageView switchButton;
    /**
     * Mirrors the coin-deduction toggle. Taps on switchButton flip it, and each checkout reply
     * overwrites it from total.getVirtual_money_used().
     */
    private boolean switchButton_isChecked;
    /**
     * Only set to true, when showPopupWindow builds the payment popup, and only set back to false
     * by that popup's cancel button. onKeyDown reads it to tell whether an order is already
     * placed.
     */
    private PopupWindow popupWindowPay;
    /**
     * Amount due in yuan. It is parsed from the checkout total, may be replaced by the
     * order_amount of a 2004 payment reply, and is compared with userMoney for balance payment.
     */
    private double amount;
    private LinearLayout linearLayout_virtual_money_money, linearLayout_coupons;
    /**
     * Payment channel sent to initPayment: "alipay", "balance" or "wx", set by the rows of the
     * payment popup.
     */
    private String channel;
    private boolean popupWindowPayisShow = false;
    private TableRow TableRow_virtual_money_money, TableRow_integral;
    /**
     * Balance string from the getBalance reply. The balance row parses it with Double.valueOf
     * before comparing it with amount.
     */
    private String userMoney;
    /**
     * Always gives two decimals, e.g. 6.5 formats as "6.50". It is used for the shipping-fee row.
     */
    DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order2);
        MyApplication.getInstance().addActivity(this);
        // These reads use defaults, so missing extras become 1 rather than failing.
        shipping = getIntent().getIntExtra("shipping_id", 1);
        //楼层
        floor = getIntent().getIntExtra("floor", 1);
        //配送地区id
        shipping_area_id = getIntent().getIntExtra("shipping_area_id", 1);
        //订单附言
        postscript = getIntent().getStringExtra("postscript");
        // An empty note is replaced by the "暂无订单备注" placeholder before it is sent with the order.
        if (postscript.equals("")) {
            postscript = "暂无订单备注";
        }
        // Views are not bound here. initView runs only inside getBalance's success branch, so the
        // screen stays unbound until a 305 reply arrives.
        getBalance();
    }

    //主要传参数userMoney的值
    private void getBalance() {
        // The request URL goes through ApiUtils.getUserTokenUrl, like every request here except
        // initPayment. type_t is always "1".
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(this, "https://api.shop.example/Service/Asset/user_money"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(this));
        params.addBodyParameter("type_t", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Each reply is read in two passes. Gson maps it to HttpResult for the success
                // flag and the data map, whose "code" picks the branch. The raw string is then
                // reparsed with org.json to reach the nested fields.
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    // optInt gives 0 when "code" is absent. No case matches 0, so such a reply
                    // does nothing.
                    int code = new JSONObject((Map) result.getData()).optInt("code");
                    switch (code) {
                        // 305 is the success code here. It reads data.money_info.user_money.
                        case 305:
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(s).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONObject object = jsonObject.optJSONObject("money_info");
                            // userMoney is stored before the three calls below. initDataCheckout
                            // is sent before initView, but its reply is handled in a later
                            // callback, after initView in this same pass has bound the views it
                            // writes to.
                            userMoney = object.optString("user_money");
                            //获取购物车订单支付信息
                            initDataCheckout();
                            //初始化控件以及绑定数据
                            initView();
                            //获取购物车的商品数据
                            initData();
                            break;
                        // -202 opens the login dialog. Every request in this class except
                        // initPayment handles -202 this way.
                        case -202:
                            ShowDialogToLogin.show(SubmitOrderActivity2.this);
                            break;
                        // -203 tries HttpLogin.login and repeats the same request only when it
                        // returns true. The other token-based requests use the same retry.
                        case -203:
                            if (HttpLogin.login(SubmitOrderActivity2.this)) {
                                getBalance();
                            }
                            break;
                        // 302 only shows the expired-login toast. The screen stays, with no views
                        // bound.
                        case 302:
                            ToastUtil.showShort(SubmitOrderActivity2.this, "登录账户已失效，请重新登录");
                            break;
                    }
                }
            }

            // Nothing is set up before the balance reply arrives, so a network error closes the
            // screen.
            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showError(SubmitOrderActivity2.this);
                finish();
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
     * Sends orderNo, amount, consignee, tel and shipping_name on the chosen channel, then reacts
     * to the reply code. 2002 opens the charge. 2001 and 2003 go to the order center. 2004 keeps
     * the popup and updates amount. 2005 opens the success screen.
     */
    private void initPayment() {
        progressDialog.show(this);
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://api.shop.example/Service/Common/payment"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(getApplication()));
        params.addBodyParameter("channel", channel);
        // Balance payment sends amount in yuan. Every other channel sends whole fen: amount times
        // 100, cast to float and then to int, which drops any fraction. For example, amount 25.5
        // sends "25.5" for balance and "2550" otherwise.
        if (channel.equals("balance")) {
            /*Warning:
            使用余额必须传入原金额*/
            params.addBodyParameter("amount", String.valueOf(amount));
        } else {
            params.addBodyParameter("amount", String.valueOf((int) (float) (amount * 100.0)));
        }
        params.addBodyParameter("orderNo", orderNo);
        params.addBodyParameter("consignee", consignee);//收货人姓名
        params.addBodyParameter("tel", tel);//收货人电话号码
        params.addBodyParameter("shipping_name", shipping_name);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    JSONObject object = new JSONObject((Map) result.getData());
                    int code = object.optInt("code");
                    // The dialog is dismissed before branching, so every code, including unknown
                    // ones, clears it.
                    progressDialog.dismiss();
                    switch (code) {
                        // 2002 reads the charge at data.data.charge and starts PaymentActivity
                        // with Pingpp.REQUEST_CODE_PAYMENT, so its result comes back to
                        // onActivityResult.
                        case 2002:
                            ToastUtil.showShort(SubmitOrderActivity2.this, "请求参数成功");
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                                JSONObject jsonObject3 = jsonObject2.getJSONObject("data");
                                String charge = jsonObject3.getJSONObject("charge").toString();
                                Intent intent = new Intent(SubmitOrderActivity2.this, PaymentActivity.class);
                                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
                                startActivityForResult(intent, Pingpp.REQUEST_CODE_PAYMENT);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // The order already exists in the 2001 and 2003 cases, so the user is sent
                        // to the order center's first tab. Both submission screens are closed.
                        case 2001:
                            ToastUtil.showShort(SubmitOrderActivity2.this, "请求参数失败");
                            goToOrderPay();
                            finish();
                            SubmitOrderActivity.submitOrderActivity.finish();
                            break;
                        case 2003:
                            ToastUtil.showShort(SubmitOrderActivity2.this, "余额不足部分支付成功");
                            goToOrderPay();
                            finish();
                            SubmitOrderActivity.submitOrderActivity.finish();
                            break;
                        // 2004 leaves the popup open and replaces amount with
                        // data.data.order_amount, so the next channel chosen is charged the
                        // remaining sum.
                        case 2004:
                            ToastUtil.showShort(SubmitOrderActivity2.this, "余额不足部分支付失败");
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                                amount = jsonObject2.getDouble("order_amount");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // 2005 means the balance covered the order, so it goes straight to
                        // SubmitOrderOkActivity with order_id.
                        case 2005:
                            ToastUtil.showShort(SubmitOrderActivity2.this, "余额支付成功");
                            //支付成功跳转到交易状态和商品信息页面
                            Intent itsend = new Intent(SubmitOrderActivity2.this, SubmitOrderOkActivity.class);
                            itsend.putExtra("order_id", order_id);
                            startActivity(itsend);
                            finish();
                            SubmitOrderActivity.submitOrderActivity.finish();
                            break;
                    }
                } else {
                    // When the HttpResult flag is false, this branch runs whatever channel was
                    // chosen. It shows the balance-failure toast and exits to the order center.
                    ToastUtil.showShort(SubmitOrderActivity2.this, "余额支付失败");
                    goToOrderPay();
                    finish();
                    SubmitOrderActivity.submitOrderActivity.finish();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network error the dialog is cleared and the payment popup stays open, so
                // another channel can be tried.
                progressDialog.dismiss();
                ToastUtil.showError(SubmitOrderActivity2.this);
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
     * Places a normal, non-supplier order from the current field values. Callers show the progress
     * dialog before calling it. A 100978 reply stores the order fields and then either ends at the
     * success screen or opens the payment popup.
     */
    private void initPlace_order() {
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(this, "https://api.shop.example/Service/Goodscart/place_order"));
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
        params.addBodyParameter("shipping", String.valueOf(shipping));
        params.addBodyParameter("payment", payment);
        params.addBodyParameter("floor", String.valueOf(floor));
        // At this point it holds either the coin count from the last checkout reply or the "0" set
        // by the submit handler when the toggle was off.
        params.addBodyParameter("virtual_money", virtual_money);
        params.addBodyParameter("integral", integral);
        params.addBodyParameter("bonus", bonus);
        params.addBodyParameter("postscript", postscript);
        params.addBodyParameter("shipping_area_id", String.valueOf(shipping_area_id));
        // onClick and the cart popup send requests here only when the stored supplier id is 0 or
        // less.
        params.addBodyParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(this)));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    int code = new JSONObject((Map) result.getData()).optInt("code");
                    switch (code) {
                        // 100978 parses data.data.order into Payment with Gson. The fields copied
                        // below drive the rest of the flow.
                        case 100978:
                            progressDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(s).getJSONObject("data").getJSONObject("data").getJSONObject("order");
                                order_payment = new Gson().fromJson(jsonObject.toString(), Payment.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //要使用的给服务器端的订单id
                            order_id = order_payment.getOrder_id();
                            //要使用的给Ping++的订单id
                            orderNo = order_payment.getOut_trade_no();
                            //收货人
                            consignee = order_payment.getConsignee();
                            //收货人电话号码
                            tel = order_payment.getTel();
                            //取货地点
                            shipping_name = order_payment.getShipping_name();
                            // Codes "6" (offline) and "7" (company) need no payment in the app, so
                            // the order ends at the success screen right away.
                            if (payment.equals("6")) {
                                //线下支付成功跳转到交易状态和商品信息页面
                                Intent itsend = new Intent(SubmitOrderActivity2.this, SubmitOrderOkActivity.class);
                                itsend.putExtra("order_id", order_id);
                                startActivity(itsend);
                                finish();
                                SubmitOrderActivity.submitOrderActivity.finish();
                            } else if (payment.equals("7")) {
                                //企业支付成功跳转到交易状态和商品信息页面
                                Intent itsend = new Intent(SubmitOrderActivity2.this, SubmitOrderOkActivity.class);
                                itsend.putExtra("order_id", order_id);
                                startActivity(itsend);
                                finish();
                                SubmitOrderActivity.submitOrderActivity.finish();
                            } else {
                                // This is an exact string match. Only "0.00" counts as nothing to
                                // pay, and any other text opens the payment popup.
                                if (order_payment.getOrder_amount().equals("0.00")) {
                                    //无需支付，跳转到交易状态和商品信息页面
                                    Intent itsend = new Intent(SubmitOrderActivity2.this, SubmitOrderOkActivity.class);
                                    itsend.putExtra("order_id", order_id);
                                    startActivity(itsend);
                                    finish();
                                    SubmitOrderActivity.submitOrderActivity.finish();
                                } else {
                                    // The dialog is shown again here; showPopupWindow dismisses it
                                    // once the popup is built.
                                    progressDialog.show(SubmitOrderActivity2.this);
                                    showPopupWindow(btnNext);
                                }
                            }
                            break;
                        case -202:
                            ShowDialogToLogin.show(SubmitOrderActivity2.this);
                            break;
                        case -203:
                            if (HttpLogin.login(SubmitOrderActivity2.this)) {
                                initPlace_order();
                            }
                            break;
                        // 100901 means the cart is empty, so the user goes back to ShopActivity
                        // and both submission screens close.
                        case 100901:
                            ToastUtil.showShort(SubmitOrderActivity2.this, "您的购物车没有商品");
                            Intent itsend2 = new Intent(SubmitOrderActivity2.this, ShopActivity.class);
                            startActivity(itsend2);
                            finish();
                            SubmitOrderActivity.submitOrderActivity.finish();
                            break;
                        // 100909 returns the user to SubmitOrderActivity to complete the receiver
                        // details. Only this screen finishes.
                        case 100909:
                            ToastUtil.showShort(SubmitOrderActivity2.this, "收货人信息不完整");
                            Intent itsend = new Intent(SubmitOrderActivity2.this, SubmitOrderActivity.class);
                            startActivity(itsend);
                            finish();
                            break;
                        case 100911:
                            break;
                        // Any other code, including 0 when the code is missing, clears the dialog
                        // and exits to ShopActivity with a failure toast.
                        default:
                            progressDialog.dismiss();
                            ToastUtil.showShort(SubmitOrderActivity2.this, "提交订单失败");
                            Intent intent = new Intent(SubmitOrderActivity2.this, ShopActivity.class);
                            startActivity(intent);
                            finish();
                            SubmitOrderActivity.submitOrderActivity.finish();
                    }
                }
            }

            // The order's state is unknown after a network error, so the toast tells the user to
            // order again or pay from the pending list. The screen then exits to ShopActivity.
            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.dismiss();
                ToastUtil.showShort(SubmitOrderActivity2.this, "数据异常，请重新下单或去代付款页面支付");
                Intent intent = new Intent(SubmitOrderActivity2.this, ShopActivity.class);
                startActivity(intent);
                finish();
                SubmitOrderActivity.submitOrderActivity.finish();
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
     * 供应商订单提交
     */
    private void initSupplier_Place_order() {
        // Same fields and reply handling as initPlace_order, but sent to the supplier order
        // service. Unlike initPlace_order, this method shows the progress dialog itself.
        progressDialog.show(this);
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(this, "https://api.shop.example/Service/Supplier/supplier_place_order"));
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
        params.addBodyParameter("shipping", String.valueOf(shipping));
        params.addBodyParameter("payment", payment);
        params.addBodyParameter("floor", String.valueOf(floor));
        params.addBodyParameter("virtual_money", virtual_money);
        params.addBodyParameter("integral", integral);
        params.addBodyParameter("bonus", bonus);
        params.addBodyParameter("postscript", postscript);
        params.addBodyParameter("shipping_area_id", String.valueOf(shipping_area_id));
        params.addBodyParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(this)));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    int code = new JSONObject((Map) result.getData()).optInt("code");
                    switch (code) {
                        case 100978:
                            //下单成功
                            try {
                                JSONObject jsonObject = new JSONObject(s).getJSONObject("data").getJSONObject("data").getJSONObject("order");
                                order_payment = new Gson().fromJson(jsonObject.toString(), Payment.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //要使用的给服务器端的订单id
                            order_id = order_payment.getOrder_id();
                            //要使用的给Ping++的订单id
                            orderNo = order_payment.getOut_trade_no();
                            //收货人
                            consignee = order_payment.getConsignee();
                            //收货人电话号码
                            tel = order_payment.getTel();
                            //取货地点
                            shipping_name = order_payment.getShipping_name();
                            // Same rule as the normal order: payment "6" or "7" ends at the
                            // success screen without payment.
                            if (payment.equals("6")) {
                                //线下支付成功跳转到交易状态和商品信息页面
                                Intent itsend = new Intent(SubmitOrderActivity2.this, SubmitOrderOkActivity.class);
                                itsend.putExtra("order_id", order_id);
                                startActivity(itsend);
                                finish();
                                SubmitOrderActivity.submitOrderActivity.finish();
                            } else if (payment.equals("7")) {
                                //企业支付成功跳转到交易状态和商品信息页面
                                Intent itsend = new Intent(SubmitOrderActivity2.this, SubmitOrderOkActivity.class);
                                itsend.putExtra("order_id", order_id);
                                startActivity(itsend);
                                finish();
                                SubmitOrderActivity.submitOrderActivity.finish();
                            } else {
                                // Again only the exact text "0.00" skips the payment popup.
                                if (order_payment.getOrder_amount().equals("0.00")) {
                                    //无需支付，跳转到交易状态和商品信息页面
                                    Intent itsend = new Intent(SubmitOrderActivity2.this, SubmitOrderOkActivity.class);
                                    itsend.putExtra("order_id", order_id);
                                    startActivity(itsend);
                                    finish();
                                    SubmitOrderActivity.submitOrderActivity.finish();
                                } else {
                                    // The dialog is dismissed and shown again; showPopupWindow
                                    // then dismisses it after building the popup.
                                    progressDialog.dismiss();
                                    progressDialog.show(SubmitOrderActivity2.this);
                                    showPopupWindow(btnNext);
                                }
                            }
                            break;
                        case -202:
                            ShowDialogToLogin.show(SubmitOrderActivity2.this);
                            break;
                        case -203:
                            if (HttpLogin.login(SubmitOrderActivity2.this)) {
                                initSupplier_Place_order();
                            }
                            break;
                        case 100901:
                            ToastUtil.showShort(SubmitOrderActivity2.this, "您的购物车没有商品");
                            Intent itsend2 = new Intent(SubmitOrderActivity2.this, ShopActivity.class);
                            startActivity(itsend2);
                            finish();
                            SubmitOrderActivity.submitOrderActivity.finish();
                            break;
                        // Only this screen finishes, so SubmitOrderActivity opens again for the
                        // receiver details.
                        case 100909:
                            ToastUtil.showShort(SubmitOrderActivity2.this, "收货人信息不完整");
                            Intent itsend = new Intent(SubmitOrderActivity2.this, SubmitOrderActivity.class);
                            startActivity(itsend);
                            finish();
                            break;
                        case 100911:
                            break;
                        default:
                            ToastUtil.showShort(SubmitOrderActivity2.this, "提交订单失败");
                            Intent intent = new Intent(SubmitOrderActivity2.this, ShopActivity.class);
                            startActivity(intent);
                            finish();
                            SubmitOrderActivity.submitOrderActivity.finish();
                    }
                }
            }

            // Any network error counts as a failed order and exits to ShopActivity.
            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showShort(SubmitOrderActivity2.this, "提交订单失败");
                Intent intent = new Intent(SubmitOrderActivity2.this, ShopActivity.class);
                startActivity(intent);
                finish();
                SubmitOrderActivity.submitOrderActivity.finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /*CHANGE VIRTUAL MONEY 辅材币抵价金额改变的处理*/
    private void initChange_virtual_money(final String virtual_money) {
        // Tells the server to apply or drop the coin deduction. The parameter hides the field of
        // the same name and is final so the -203 retry can resend it.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(this, "https://api.shop.example/Service/Goodscart/change_virtual_money"));
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
        params.addBodyParameter("virtual_money", virtual_money);
        params.addBodyParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(this)));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    int code = new JSONObject((Map) result.getData()).optInt("code");
                    switch (code) {
                        // 100992 reloads the checkout totals, so the price rows, the toggle image
                        // and switchButton_isChecked follow the server's view rather than the
                        // local tap.
                        case 100992:
                            initDataCheckout();
                            break;
                        case -203:
                            if (HttpLogin.login(SubmitOrderActivity2.this)) {
                                initChange_virtual_money(virtual_money);
                            }
                            break;
                        case -202:
                            ShowDialogToLogin.show(SubmitOrderActivity2.this);
                            break;
                    }
                }
            }

            // Errors are ignored, so the toggle keeps the state set by the tap until a later
            // checkout reply.
            @Override
            public void onError(Throwable throwable, boolean b) {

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
     * Binds views and listeners, then changes the layout for company payment and supplier orders.
     * It runs once, from getBalance's success branch.
     */
    private void initView() {
        textView_goods_price = (TextView) findViewById(R.id.textView_goods_price);
        textView_shipping_fee = (TextView) findViewById(R.id.textView_shipping_fee);
        textView_virtual_money = (TextView) findViewById(R.id.textView_virtual_money);
        textView_integral_money = (TextView) findViewById(R.id.textView_integral_money);
        TextView_market_price = (TextView) findViewById(R.id.TextView_market_price);
        textView_goods_move_name = (TextView) findViewById(R.id.textView_goods_move_name);
        textView_goods_move = (TextView) findViewById(R.id.textView_goods_move);
        tvIconBack = (TextView) findViewById(R.id.text_title_common_back);
        tvIconBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.text_title_common);
        tvTitle.setText("提交订单");
        tvIconService = (TextView) findViewById(R.id.text_title_common_service);
        tvIconService.setOnClickListener(this);
        tvIconBankCard = (TextView) findViewById(R.id.text_submit_order2_icon_bank_card);
        tvIconAuxiliary = (TextView) findViewById(R.id.text_submit_order2_icon_auxiliary);
        tvIconCoupon = (TextView) findViewById(R.id.text_submit_order2_icon_coupon);
        tvIconOnlineCheck = (TextView) findViewById(R.id.text_submit_order2_icon_online_check);
        tvIconOfflineCheck = (TextView) findViewById(R.id.text_submit_order2_icon_offline_check);
        layoutOnline = (LinearLayout) findViewById(R.id.layout_submit_order2_online);
        layoutOnline.setOnClickListener(this);
        layoutOffline = (LinearLayout) findViewById(R.id.layout_submit_order2_offline);
        layoutOffline.setOnClickListener(this);
        tvOnline = (TextView) findViewById(R.id.text_submit_order2_online);
        tvOffline = (TextView) findViewById(R.id.text_submit_order2_offline);
        tvIconShopCart = (TextView) findViewById(R.id.text_fragment_shop_icon_shopping_cart);
        tvIconShopCart.setOnClickListener(this);
        tvToltalNumber = (TextView) findViewById(R.id.text_fragment_shop_total_numbers);
        tvToltalNumber.setOnClickListener(this);
        tvPayMoney = (TextView) findViewById(R.id.text_fragment_shop_pay_money);
        btnNext = (ButtonRectangle) findViewById(R.id.btn_fragment_shop_ok);
        // The default label is "在线支付". onClick treats any label other than "提交订单" as online
        // payment.
        btnNext.getTextView().setText("在线支付");
        btnNext.setOnClickListener(this);
        layoutCart = (LinearLayout) findViewById(R.id.layout_include_cart);
        RelativeLayout_shop_icon_shopping = (RelativeLayout) findViewById(R.id.RelativeLayout_shop_icon_shopping);
        RelativeLayout_shop_icon_shopping.setOnClickListener(this);
        linearLayout_virtual_money_money = (LinearLayout) findViewById(R.id.linearLayout_virtual_money_money);
        linearLayout_coupons = (LinearLayout) findViewById(R.id.linearLayout_coupons);
        TableRow_virtual_money_money = (TableRow) findViewById(R.id.TableRow_virtual_money_money);
        TableRow_integral = (TableRow) findViewById(R.id.TableRow_integral);
        textView_integral_money_text = (TextView) findViewById(R.id.textView_integral_money_text);
        //企业支付
        if (MyPreferenceManager.getCompanyPay(this).equals("1")) {
            layoutOffline.setVisibility(View.GONE);
            tvOnline.setText("企业支付");
            btnNext.getTextView().setText("提交订单");
        }
        // Any supplier id other than "0" hides the coin, coupon, integral and discount rows, since
        // supplier orders show no deductions.
        if (!String.valueOf(MyPreferenceManager.getSupplier_id(this)).equals("0")) {
            linearLayout_virtual_money_money.setVisibility(View.GONE);
            linearLayout_coupons.setVisibility(View.GONE);
            TableRow_virtual_money_money.setVisibility(View.GONE);
            TableRow_integral.setVisibility(View.GONE);
            textView_goods_move_name.setVisibility(View.GONE);
            textView_goods_move.setVisibility(View.GONE);
        }
        // An ImageView serves as the toggle, with its background swapped between the on and off
        // drawables. The pre-Jelly Bean branch uses setBackgroundDrawable because setBackground
        // exists only from API 16.
        switchButton = (ImageView) findViewById(R.id.SwitchButton_virtual_money);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchButton_isChecked) {
                    switchButton_isChecked = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        switchButton.setBackground(getResources().getDrawable(R.mipmap.off));
                    } else {
                        switchButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.off));
                    }
                    // Turning the toggle off sends "0" and also sets the field to "0". Turning it
                    // on sends whatever the field holds, normally the count restored by the last
                    // checkout reply.
                    virtual_money = String.valueOf(0);
                    initChange_virtual_money(virtual_money);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        switchButton.setBackground(getResources().getDrawable(R.mipmap.on));
                    } else {
                        switchButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.on));
                    }
                    switchButton_isChecked = true;
                    initChange_virtual_money(virtual_money);
                }
            }
        });
        // The icon views hold glyph characters, so they need this asset typeface to draw as icons.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvIconBack.setTypeface(iconfont);
        tvIconService.setTypeface(iconfont);
        tvIconBankCard.setTypeface(iconfont);
        tvIconAuxiliary.setTypeface(iconfont);
        tvIconCoupon.setTypeface(iconfont);
        tvIconOnlineCheck.setTypeface(iconfont);
        tvIconOfflineCheck.setTypeface(iconfont);
        tvIconShopCart.setTypeface(iconfont);
    }


    /**
     * Handles the title bar, the payment radio rows, the submit button and the three cart views.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_title_common_back:
                finish();
                break;
            case R.id.text_title_common_service:
                CallPhone.inputPhone(SubmitOrderActivity2.this);
                break;
            // The button label follows the selection, because submission reads the label. It shows
            // "提交订单" when company payment is on and "在线支付" otherwise.
            case R.id.layout_submit_order2_online:
                selectOnline();
                if (MyPreferenceManager.getCompanyPay(this).equals("1")) {
                    btnNext.getTextView().setText("提交订单");
                } else {
                    btnNext.getTextView().setText("在线支付");
                }
                break;
            case R.id.layout_submit_order2_offline:
                selectOffline();
                btnNext.getTextView().setText("提交订单");
                break;
            case R.id.btn_fragment_shop_ok:
                // ShopActivity exposes a static instance. It is closed first, when set, so the
                // user does not return to it after the order.
                if (null != ShopActivity.mActivity) {
                    ShopActivity.mActivity.finish();
                }
                // The label picks the payment code. "提交订单" maps to 7 when tvOnline reads "企业支付"
                // and to 6 otherwise. Any other label maps to 0, online payment.
                if (btnNext.getTextView().getText().equals("提交订单")) {
                    if (tvOnline.getText().toString().trim().equals("企业支付")) {
                        payment = String.valueOf(7);
                    } else {
                        payment = String.valueOf(6);
                    }
                    // A supplier id above 0 uses the supplier request, which shows its own dialog.
                    // Otherwise the dialog is shown here before initPlace_order. In both paths a
                    // toggle that is off forces virtual_money to "0".
                    if (MyPreferenceManager.getSupplier_id(this) > 0) {
                        if (switchButton_isChecked) {
                            initSupplier_Place_order();
                        } else {
                            //0不使用辅材币抵扣
                            virtual_money = String.valueOf(0);
                            initSupplier_Place_order();
                        }
                    } else {
                        if (switchButton_isChecked) {
                            //下单
                            progressDialog.show(this);
                            initPlace_order();
                        } else {
                            //0不使用辅材币抵扣
                            virtual_money = String.valueOf(0);
                            //下单
                            progressDialog.show(this);
                            initPlace_order();
                        }
                    }
                } else {
                    //在线支付
                    payment = String.valueOf(0);
                    // Same routing for online payment. Once the order is placed, the payment popup
                    // asks for a channel.
                    if (MyPreferenceManager.getSupplier_id(this) > 0) {
                        if (switchButton_isChecked) {
                            initSupplier_Place_order();
                        } else {
                            //0不使用辅材币抵扣
                            virtual_money = String.valueOf(0);
                            initSupplier_Place_order();
                        }
                    } else {
                        if (switchButton_isChecked) {
                            //下单
                            progressDialog.show(this);
                            initPlace_order();
                        } else {
                            //0不使用辅材币抵扣
                            virtual_money = String.valueOf(0);
                            //下单
                            progressDialog.show(this);
                            initPlace_order();
                        }
                    }
                }
                break;
            // The three cart views open the same cart popup, anchored at the view that was tapped.
            case R.id.RelativeLayout_shop_icon_shopping:
                showConfirmOrderPopupWindows(RelativeLayout_shop_icon_shopping);
                break;
            case R.id.text_fragment_shop_icon_shopping_cart:
                showConfirmOrderPopupWindows(tvIconShopCart);
                break;
            case R.id.text_fragment_shop_total_numbers:
                showConfirmOrderPopupWindows(tvToltalNumber);
                break;
        }
    }

    //获取购物车订单支付信息
    private void initDataCheckout() {
        // Loads the checkout summary. A 100902 reply reads data.data_list.total into Total and
        // data.data_list.user for the coin figures, then fills the price rows, the toggle and
        // amount.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(this, "https://api.shop.example/Service/Goodscart/checkout"));
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
        params.addBodyParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(this)));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    JSONObject object = new JSONObject((Map) result.getData());
                    int code = object.optInt("code");
                    switch (code) {
                        case 100902:
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                JSONObject jsonObject2 = jsonObject1.getJSONObject("data_list");
                                JSONObject jsonObject4 = jsonObject2.getJSONObject("total");
                                // The consignee object is only fetched, not used. getJSONObject
                                // throws when it is absent, which skips the rest of this block.
                                jsonObject2.getJSONObject("consignee");
                                JSONObject jsonObject5 = jsonObject2.getJSONObject("user");
                                total = new Gson().fromJson(jsonObject4.toString(), Total.class);
                                // virtual_money is overwritten with the user's available coin
                                // count, which a later order sends when the toggle is on.
                                virtual_money = jsonObject5.optString("virtual_money");
                                integral = String.valueOf(total.getIntegral());
                                // Only the exact text "0" shows "暂无可用辅材币". Any other value shows
                                // the count and its cash value, virtual_money_cost.
                                if (jsonObject5.optString("virtual_money").equals("0")) {
                                    textView_integral_money_text.setText("暂无可用辅材币");
                                } else {
                                    textView_integral_money_text.setText("最多可使用" + jsonObject5.optString("virtual_money") + "个辅材币抵消￥" + jsonObject5.optString("virtual_money_cost"));
                                }
                                // A server flag of 1 means coins are applied: the deduction shows
                                // virtual_money_cost and the toggle is set on. Any other value
                                // shows "-￥0.00" and sets it off, so switchButton_isChecked
                                // follows the server.
                                if (total.getVirtual_money_used() == 1) {
                                    textView_virtual_money.setText("-￥" + jsonObject5.optString("virtual_money_cost"));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        switchButton.setBackground(getResources().getDrawable(R.mipmap.on));
                                    } else {
                                        switchButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.on));
                                    }
                                    switchButton_isChecked = true;
                                } else {
                                    textView_virtual_money.setText("-￥0.00");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        switchButton.setBackground(getResources().getDrawable(R.mipmap.off));
                                    } else {
                                        switchButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.off));
                                    }
                                    switchButton_isChecked = false;
                                }
                                // A discount other than "0.00" shows the name and amount of the
                                // first discount_list entry. A discount of "0.00" hides both rows.
                                if (!total.getDiscount().toString().trim().equals("0.00")) {
                                    textView_goods_move_name.setText(total.getDiscount_list().get(0).getAct_name() + "");
                                    textView_goods_move.setText("-￥" + total.getDiscount_list().get(0).getDiscount_item());
                                } else {
                                    textView_goods_move_name.setVisibility(View.GONE);
                                    textView_goods_move.setVisibility(View.GONE);
                                }
                                //商品总价
                                textView_goods_price.setText("￥" + total.getGoods_price());
                                //运费
                                textView_shipping_fee.setText("￥" + df.format(Double.valueOf(total.getShipping_floor_fee()) + Double.valueOf(total.getIntegral_money())));
                                // The shipping row above adds shipping_floor_fee and
                                // integral_money and formats the sum with df; for example, "3" and
                                // "1.5" give "￥4.50". This row shows integral_money as a
                                // deduction.
                                textView_integral_money.setText("-￥" + total.getIntegral_money());
                                TextView_market_price.setText("￥" + total.getAmount());
                                tvPayMoney.setText("实付款：￥"+total.getAmount());
                                // The total amount becomes the due sum used by initPayment and by
                                // the balance check in the payment popup.
                                amount = Double.parseDouble(total.getAmount());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case -202:
                            ShowDialogToLogin.show(SubmitOrderActivity2.this);
                            break;
                        case -203:
                            if (HttpLogin.login(SubmitOrderActivity2.this)) {
                                initDataCheckout();
                            }
                            break;
                        // An empty cart opens ShopActivity but does not finish this screen.
                        case 100901:
                            ToastUtil.showShort(SubmitOrderActivity2.this, "购物车中没有商品");
                            Intent intent = new Intent(SubmitOrderActivity2.this, ShopActivity.class);
                            startActivity(intent);
                            break;
                    }
                }
            }

            // Checkout errors are ignored, so the rows keep their earlier values.
            @Override
            public void onError(Throwable throwable, boolean b) {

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
     * Draws the online option as the checked radio and the offline option as unchecked black at
     * 0.87 alpha. It only changes appearance; payment is chosen at submit time.
     */
    private void selectOnline() {
        tvIconOnlineCheck.setText(getResources().getString(R.string.radio_button_checked));
        tvIconOnlineCheck.setTextColor(getResources().getColor(R.color.radioButton_checked));
        tvOnline.setTextColor(getResources().getColor(R.color.radioButton_checked));
        tvIconOfflineCheck.setText(getResources().getString(R.string.radio_button_unchecked));
        tvIconOfflineCheck.setTextColor(getResources().getColor(R.color.black));
        tvIconOfflineCheck.setAlpha(0.87f);
        tvOffline.setTextColor(getResources().getColor(R.color.black));
        tvOffline.setAlpha(0.87f);
    }

    /**
     * Mirror of selectOnline, with the offline option checked.
     */
    private void selectOffline() {
        tvIconOnlineCheck.setText(getResources().getString(R.string.radio_button_unchecked));
        tvIconOnlineCheck.setTextColor(getResources().getColor(R.color.black));
        tvIconOnlineCheck.setAlpha(0.87f);
        tvOnline.setTextColor(getResources().getColor(R.color.black));
        tvOnline.setAlpha(0.87f);
        tvIconOfflineCheck.setText(getResources().getString(R.string.radio_button_checked));
        tvIconOfflineCheck.setTextColor(getResources().getColor(R.color.radioButton_checked));
        tvOffline.setTextColor(getResources().getColor(R.color.radioButton_checked));
    }

    //获取购物车的商品数据
    private void initData() {
        //清空集合
        goodsListModelList.clear();
        // Loads the cart. A 100997 reply groups its goods by top_cat_id into GoodsListModel
        // entries, each named after its top category with "料单" appended.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(this, "https://api.shop.example/Service/Goodscart/get_cart_list"));
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
        params.addBodyParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(this)));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    JSONObject object = new JSONObject((Map) result.getData());
                    int code = object.optInt("code");
                    switch (code) {
                        case 100997:
                            //创建集合，集合的特点是不会存储重复的值
                            Set<Integer> set = new HashSet<>();
                            List<GoodsArray> goodsArrays = new ArrayList<>();
                            try {
                                JSONObject jsonobject = new JSONObject(s);
                                // The reply is parsed twice: Gson for the total count, and
                                // org.json to walk the goods_list array.
                                Get_cart_list_Object get_cart_list_object = new Gson().fromJson(s, Get_cart_list_Object.class);
                                JSONObject jsonobject1 = jsonobject.getJSONObject("data");
                                JSONObject jsonobject2 = jsonobject1.getJSONObject("data");
                                // ---------------获取全部商品总数--------------
                                total_number = get_cart_list_object.getData().getData().getTotal().getTotal_number();
                                tvToltalNumber.setText(total_number);
                                // ---------------获取商品信息--------------
                                JSONArray jsonArray = jsonobject2.getJSONArray("goods_list");
                                int len = jsonArray.length();
                                goodsArrays.clear();
                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    GoodsArray goodsArray = new Gson().fromJson(jsonObject.toString(), GoodsArray.class);
                                    goodsArrays.add(goodsArray);
                                }
                                //-----根据top_cat_id(顶级ID)进行分组显示------
                                //1.添加
                                for (int i = 0; i < goodsArrays.size(); i++) {
                                    // top_cat_id is parsed as an int. The HashSet keeps each id
                                    // once, and its iteration order is unspecified, so groups need
                                    // not follow the list order.
                                    set.add(Integer.parseInt(goodsArrays.get(i).getTop_cat_id()));
                                }
                                //2.遍历set集合
                                for (int top_cat_id : set) {
                                    // For goods with top_cat_id 3, 1, 3, the set is {1, 3} and two
                                    // groups are built; group 3 holds two items. goods.get(0)
                                    // always exists because every id in the set came from at least
                                    // one item.
                                    List<GoodsArray> goods = new ArrayList<>();
                                    for (int i = 0; i < goodsArrays.size(); i++) {
                                        if (top_cat_id == Integer.parseInt(goodsArrays.get(i).getTop_cat_id())) {
                                            goods.add(goodsArrays.get(i));
                                        }
                                    }
                                    GoodsListModel model = new GoodsListModel();
                                    model.setCat_id(top_cat_id);
                                    model.setCat_name(goods.get(0).getTop_cat_name() + "料单");
                                    model.setGoodsArrays(goods);
                                    //把组装后的集合添加到总集合中
                                    goodsListModelList.add(model);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case -202:
                            ShowDialogToLogin.show(SubmitOrderActivity2.this);
                            break;
                        case -203:
                            if (HttpLogin.login(SubmitOrderActivity2.this)) {
                                initData();
                            }
                            break;
                        // 100998 reports that the cart list could not be loaded and leaves the
                        // list as cleared.
                        case 100998:
                            ToastUtil.showShort(SubmitOrderActivity2.this, "获得购物车商品清单失败");
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*显示支付方式的PopupWindow*/
    private void showPopupWindow(View view) {
        // Builds the full-screen payment-channel popup, shown once the order is placed and money
        // is still owed. Each row sets payment and channel and then calls initPayment; the balance
        // row may send the user to recharge instead.
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popupwindow_pay_money, null);
        TextView TextView_alipay_image = (TextView) contentView.findViewById(R.id.TextView_alipay_image);
        TextView TextView_balance_image = (TextView) contentView.findViewById(R.id.TextView_balance_image);
        TextView TextView_weixin_image = (TextView) contentView.findViewById(R.id.textView_weixin_image);
        TextView TextView_alipay = (TextView) contentView.findViewById(R.id.TextView_alipay);
        TextView TextView_balance = (TextView) contentView.findViewById(R.id.TextView_balance);
        TextView TextView_weixin = (TextView) contentView.findViewById(R.id.textView_weixin);
        TextView cancel_payMoney = (TextView) contentView.findViewById(R.id.cancel_payMoney);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        TextView_alipay_image.setTypeface(iconfont);
        TextView_balance_image.setTypeface(iconfont);
        TextView_weixin_image.setTypeface(iconfont);
        RelativeLayout LinearLayout_alipay = (RelativeLayout) contentView.findViewById(R.id.LinearLayout_alipay);
        RelativeLayout LinearLayout_balance = (RelativeLayout) contentView.findViewById(R.id.LinearLayout_balance);
        RelativeLayout LinearLayout_weixin = (RelativeLayout) contentView.findViewById(R.id.LinearLayout_weixin);
        // The popup is not focusable, so the back key still reaches onKeyDown.
        // popupWindowPayisShow records that this popup was opened.
        popupWindowPay = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindowPayisShow = true;
        // Clears the dialog that the placement callback showed just before calling this method.
        progressDialog.dismiss();
        // Cancel keeps the placed order unpaid and sends the user to the order center's first tab.
        // ShopActivity, this screen and SubmitOrderActivity are closed.
        cancel_payMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowPayisShow = false;
                popupWindowPay.dismiss();
                goToOrderPay();
                if (null != ShopActivity.mActivity) {
                    ShopActivity.mActivity.finish();
                }
                finish();
                SubmitOrderActivity.submitOrderActivity.finish();
            }
        });
        LinearLayout_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView_alipay_image.setTextColor(getResources().getColor(R.color.radioButton_checked));
                TextView_alipay.setTextColor(getResources().getColor(R.color.radioButton_checked));
                TextView_balance_image.setTextColor(getResources().getColor(R.color.black));
                TextView_balance.setTextColor(getResources().getColor(R.color.black));
                TextView_weixin_image.setTextColor(getResources().getColor(R.color.black));
                TextView_weixin.setTextColor(getResources().getColor(R.color.black));
                /**
                 * 编号	支付方式
                 * 4	支付宝-APP
                 * 5	余额账户
                 * 6	线下支付
                 * 7	企业支付
                 * 8	微信-APP
                 */
                payment = String.valueOf(4);
                // The "alipay" channel goes with payment code 4.
                channel = "alipay";
                initPayment();
            }
        });
        LinearLayout_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView_alipay_image.setTextColor(getResources().getColor(R.color.black));
                TextView_alipay.setTextColor(getResources().getColor(R.color.black));
                TextView_balance_image.setTextColor(getResources().getColor(R.color.radioButton_checked));
                TextView_balance.setTextColor(getResources().getColor(R.color.radioButton_checked));
                TextView_weixin_image.setTextColor(getResources().getColor(R.color.black));
                TextView_weixin.setTextColor(getResources().getColor(R.color.black));
                // The "balance" channel goes with payment code 5.
                payment = String.valueOf(5);
                channel = "balance";
                /*WARNING:
                当余额大于或等于需要支付金额时，就直接支付，否则需要先充值*/
                if (Double.valueOf(userMoney) >= amount) {
                    initPayment();
                } else {
                    finish();
                    SubmitOrderActivity.submitOrderActivity.finish();
                    Intent itRecharge = new Intent(SubmitOrderActivity2.this, RechargeActivity.class);
                    itRecharge.putExtra("amount", String.valueOf(amount - Double.valueOf(userMoney)));
                    itRecharge.putExtra("style", 1);
                    startActivity(itRecharge);

                }
            }
        });
        LinearLayout_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView_alipay_image.setTextColor(getResources().getColor(R.color.black));
                TextView_alipay.setTextColor(getResources().getColor(R.color.black));
                TextView_balance_image.setTextColor(getResources().getColor(R.color.black));
                TextView_balance.setTextColor(getResources().getColor(R.color.black));
                TextView_weixin_image.setTextColor(getResources().getColor(R.color.radioButton_checked));
                TextView_weixin.setTextColor(getResources().getColor(R.color.radioButton_checked));
                payment = String.valueOf(8);
                // The "wx" channel goes with payment code 8.
                channel = "wx";
                initPayment();
            }
        });
        // Returning false lets every touch pass on to the popup's normal handling.
        popupWindowPay.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The popup sits at the bottom centre. The window behind it is dimmed to 0.7 alpha, and
        // the dismiss listener restores 1.0.
        popupWindowPay.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        popupWindowPay.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results for Pingpp.REQUEST_CODE_PAYMENT with RESULT_OK. Any other result,
        // or any pay_result value not listed below, does nothing.
        String result = "";

        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The payment activity reports one of the strings handled below under the
                // "pay_result" extra.
                result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - payment succeed
                 * "fail" - payment failed
                 * "cancel" - user canceld
                 * "invalid" - payment plugin not installed
                 */
                switch (result) {
                    // "success" opens SubmitOrderOkActivity with the placed order's id and closes
                    // both submission screens.
                    case "success":
                        result = "支付成功";
                        ToastUtil.showShort(this, result);
                        //支付成功跳转到交易状态和商品信息页面
                        Intent itsend = new Intent(SubmitOrderActivity2.this, SubmitOrderOkActivity.class);
                        itsend.putExtra("order_id", order_id);
                        startActivity(itsend);
                        finish();
                        SubmitOrderActivity.submitOrderActivity.finish();
                        break;
                    // "fail", "cancel" and "invalid" each show their toast and send the user to
                    // the order center's first tab, where the unpaid order can be paid later.
                    case "fail":
                        result = "支付失败";
                        ToastUtil.showShort(this, result);
                        Intent itsend1 = new Intent(SubmitOrderActivity2.this, OrdersCenterActivity.class);
                        itsend1.putExtra("pos", 0);
                        startActivity(itsend1);
                        finish();
                        SubmitOrderActivity.submitOrderActivity.finish();
                        break;
                    case "cancel":
                        result = "取消支付";
                        ToastUtil.showShort(this, result);
                        Intent itsend2 = new Intent(SubmitOrderActivity2.this, OrdersCenterActivity.class);
                        itsend2.putExtra("pos", 0);
                        startActivity(itsend2);
                        finish();
                        SubmitOrderActivity.submitOrderActivity.finish();
                        break;
                    case "invalid":
                        result = "支付插件未安装";
                        ToastUtil.showShort(this, result);
                        Intent itsend3 = new Intent(SubmitOrderActivity2.this, OrdersCenterActivity.class);
                        itsend3.putExtra("pos", 0);
                        startActivity(itsend3);
                        finish();
                        SubmitOrderActivity.submitOrderActivity.finish();
                        break;
                }
            }
        }
    }

    /*显示购物车中的所有商品PopupWindow*/
    private void showConfirmOrderPopupWindows(View view) {
        // Shows the cart popup with the grouped goods fully expanded. Its bar copies the count,
        // pay text and button label from the bottom bar, and its button repeats the submit routing
        // from onClick.
        View contentView = LayoutInflater.from(this).inflate(R.layout.confirm_order_popupwindow, null);
        ExpandableListView listView = (ExpandableListView) contentView.findViewById(R.id.elistView_pop_cart);
        TextView textnum_confirm = (TextView) contentView.findViewById(R.id.text_fragment_shop_total_numbers);
        RelativeLayout layout = (RelativeLayout) contentView.findViewById(R.id.RelativeLayout_shop_icon_shopping);
        TextView textpaymoney_confirm = (TextView) contentView.findViewById(R.id.text_fragment_shop_pay_money);
        final ButtonRectangle btnOk_confirm = (ButtonRectangle) contentView.findViewById(R.id.btn_fragment_shop_ok);
        // Copying btnNext's label makes this button choose the same payment code path as btnNext.
        btnOk_confirm.getTextView().setText(btnNext.getTextView().getText().toString().trim());
        TextView tvIconShoppingCart_confirm = (TextView) contentView.findViewById(R.id.text_fragment_shop_icon_shopping_cart);
        tvIconShoppingCart_confirm.setTextColor(getResources().getColor(R.color.black));
        textnum_confirm.setText(tvToltalNumber.getText().toString().trim());
        textpaymoney_confirm.setText(tvPayMoney.getText().toString().trim());
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvIconShoppingCart_confirm.setTypeface(iconfont);
        GoodsListAdapter adapter = new GoodsListAdapter(goodsListModelList, this);
        listView.setAdapter(adapter);
        // Every group is expanded, and the group click listener returns true, so groups cannot be
        // collapsed.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        LinearLayout layout1 = (LinearLayout) contentView.findViewById(R.id.layout_pop_cart_list);
        // Unlike the payment popup this one is focusable, so the back key and outside touches
        // close it rather than reaching onKeyDown.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置好参数之后再show
        popupWindow.setOutsideTouchable(true);
        // Tapping the list container area also closes the popup.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        btnOk_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Same mapping and routing as onClick: 7 or 6 for "提交订单", 0 otherwise, and the
                // supplier or normal request by supplier id. Unlike onClick, it does not finish
                // ShopActivity.
                if (btnOk_confirm.getTextView().getText().equals("提交订单")){
                    if (tvOnline.getText().equals("企业支付")) {
                        payment = String.valueOf(7);
                    } else {
                        payment = String.valueOf(6);
                    }
                    if (MyPreferenceManager.getSupplier_id(SubmitOrderActivity2.this) > 0) {
                        if (switchButton_isChecked) {
                            initSupplier_Place_order();
                        } else {
                            //0不使用辅材币抵扣
                            virtual_money = String.valueOf(0);
                            initSupplier_Place_order();
                        }
                    } else {
                        if (switchButton_isChecked) {
                            //下单
                            progressDialog.show(SubmitOrderActivity2.this);
                            initPlace_order();
                        } else {
                            //0不使用辅材币抵扣
                            virtual_money = String.valueOf(0);
                            //下单
                            progressDialog.show(SubmitOrderActivity2.this);
                            initPlace_order();
                        }
                    }
                }else {
                    //在线支付
                    payment = String.valueOf(0);
                    if (MyPreferenceManager.getSupplier_id(SubmitOrderActivity2.this) > 0) {
                        if (switchButton_isChecked) {
                            initSupplier_Place_order();
                        } else {
                            //0不使用辅材币抵扣
                            virtual_money = String.valueOf(0);
                            initSupplier_Place_order();
                        }
                    } else {
                        if (switchButton_isChecked) {
                            //下单
                            progressDialog.show(SubmitOrderActivity2.this);
                            initPlace_order();
                        } else {
                            //0不使用辅材币抵扣
                            virtual_money = String.valueOf(0);
                            //下单
                            progressDialog.show(SubmitOrderActivity2.this);
                            initPlace_order();
                        }
                    }
                }
            }
        });
    }

    /**
     * Only the back key is handled here; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Once the payment popup has been shown, the order exists, so back goes to the order
        // center and closes SubmitOrderActivity, ShopActivity when set, and this screen. Otherwise
        // back only closes this screen.
        if (popupWindowPayisShow) {
            goToOrderPay();
            SubmitOrderActivity.submitOrderActivity.finish();
            if (null != ShopActivity.mActivity) {
                ShopActivity.mActivity.finish();
            }
            finish();
        } else {
            finish();
        }
        return false;
    }

    /**
     * 跳转到订单中心的第一个tab
     */
    private void goToOrderPay() {
        // Only starts the order center on tab 0 ("pos" 0). Callers finish the screens themselves.
        Intent itsend = new Intent(SubmitOrderActivity2.this, OrdersCenterActivity.class);
        itsend.putExtra("pos", 0);
        startActivity(itsend);
    }

}
