/*
 * Lets the user pick a payment method for an order and starts that payment. It fetches the
 * available methods and shows them in a non-cancelable dialog. On selection it records the pay id
 * and channel in static fields, then hands the order to PayMent. The balance option first asks the
 * server for the user's balance, then either pays directly or opens RechargeActivity for the
 * shortfall. When the caller has just submitted the order, failure and cancel paths finish the
 * calling activity and route to the order center through sendMsgGotoOrderCenter, which relies on
 * contexta holding that activity.
 */
package com.ixsafen.app.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.OrderCenterActivity;
import com.ixsafen.app.activity.RechargeActivity;
import com.ixsafen.app.adapter.ListPaymentAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ProgressDialog;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.Order;
import com.ixsafen.app.domin.PayListObject;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.PayMent;
import com.ixsafen.app.utils.ToastUtil;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 选择支付方式的弹出窗口
 * */
public class ShowPayPopUpWindows {
    /**
     * Context of the latest showPopupWindow call. sendMsgGotoOrderCenter casts it to Activity and
     * finishes it, so callers must pass an Activity whenever issubmitOrder is true.
     */
    public static Context contexta;
    /**
     * Balance text from the last changeSurplus reply. It is parsed as a double for the comparison
     * and as a BigDecimal for the shortfall.
     */
    public static String userMoney;
    /**
     * Pay id of the last chosen method, kept as a string. It is overwritten on each selection
     * together with channel.
     */
    public static String payment;
    public static String channel;
    /**
     * issubmitOrder decides what happens on cancel or failure: true sends the user to the order
     * center, false leaves the current screen as it is. A progress dialog stays up until the
     * payment list arrives or the request fails.
     */
    public static void showPopupWindow(final boolean issubmitOrder, final Context context, final Order order) {
        ProgressDialog.show(context);
        // Single-element arrays let the nested callbacks fill in views and the parsed list after
        // this method has already returned.
        final ListView[] listViews = new ListView[1];
        final TextView[] cancel_payMoney = new TextView[1];
        final PayListObject[] payListObject = new PayListObject[1];
        contexta=context;
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(context, "https://sv2.shopapi.example/Service/GoodsCart/paymentList"));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String s) {

                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    JSONObject jsonObject = new JSONObject((Map) result.getData());

                    int code = jsonObject.optInt("code");
                    switch (code) {
                        // Only this code means the method list came back; any other code is
                        // handled as a failure below.
                        case 100923:

                            payListObject[0] =new PayListObject();
                            // The whole raw response is parsed again into the typed model the
                            // adapter needs, and the instance created just above is discarded.
                            payListObject[0] =  new Gson().fromJson(s, PayListObject.class);
                            View contentView = LayoutInflater.from(context.getApplicationContext()).inflate(
                                    R.layout.pay_popupwindows,null);
                            listViews[0] = (ListView)contentView.findViewById(R.id.list_pay);
                            ListPaymentAdapter listPaymentAdapter=new ListPaymentAdapter(payListObject[0],context);
                            listViews[0].setAdapter(listPaymentAdapter);
                            cancel_payMoney[0] = (TextView) contentView.findViewById(R.id.cancel_payMoney);
                            ProgressDialog.dismiss();
                            // Not cancelable, so the dialog closes only through the cancel text or
                            // a method selection.
                            final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).setView(contentView)
                                    .show();
                            cancel_payMoney[0].setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    dialog.dismiss();
                                    if(issubmitOrder){
                                        sendMsgGotoOrderCenter(0);
                                    }
                                }
                            });
                            listViews[0].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The tapped position indexes the same nested list the adapter
                                    // displays, and the branch is chosen by the row's pay id
                                    // rather than by its position.
                                    switch (payListObject[0].getData().getData().get(position).getPay_id()) {
                                        // Balance payment needs the current balance first, so the
                                        // dialog stays open until that request replies.
                                        case 5:
                                            payment=String.valueOf(5);
                                            channel="balance";
                                            RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(context, "https://sv2.shopapi.example/Service/GoodsCart/changeSurplus"));
                                            params.addBodyParameter("user_id", MyPreferenceManager.getUserId(context));
                                            params.addBodyParameter("region_id", MyApplication.regionId);
                                            x.http().post(params, new Callback.CommonCallback<String>(){
                                                @Override
                                                public void onSuccess(String s) {
                                                    HttpResult result = new Gson().fromJson(s, HttpResult.class);
                                                    if (result.isSuccess()) {
                                                        JSONObject jsonObject = new JSONObject((Map) result.getData());
                                                        int code = jsonObject.optInt("code");
                                                        JSONObject jsonObject1;
                                                        switch (code) {
                                                            case 100905:
                                                                jsonObject1=null;
                                                                try {
                                                                    // The balance is read as a string from the nested
                                                                    // data field of the raw response.
                                                                    jsonObject1=new JSONObject(s).getJSONObject("data");
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                userMoney = jsonObject1.optString("data");
                                                                dialog.dismiss();
                                                                // Pays from balance when it covers the order amount;
                                                                // otherwise it opens recharge for the difference.
                                                                // For example, an order of 100.50 with a balance of
                                                                // 30.20 passes "70.30" as the amount. BigDecimal
                                                                // keeps that difference exact, where subtracting
                                                                // doubles can leave long binary fractions.
                                                                if (Double.valueOf(userMoney)>=Double.valueOf(order.getOrder_amount())){
                                                                    PayMent.initPayment(issubmitOrder, context, channel, order);

                                                                }else{
                                                                    Intent itRecharge=new Intent(context, RechargeActivity.class);
                                                                    itRecharge.putExtra("amount",new BigDecimal(order.getOrder_amount()).subtract(new BigDecimal(userMoney)).toPlainString());
                                                                    itRecharge.putExtra("style",1);
                                                                    itRecharge.putExtra("user_money",userMoney);
                                                                    // The order is handed over through a static field
                                                                    // instead of the Intent, so RechargeActivity can
                                                                    // read the whole object.
                                                                    RechargeActivity.order = order;
                                                                    context.startActivity(itRecharge);
                                                                    // After a fresh submission the calling activity is
                                                                    // finished as soon as recharge starts.
                                                                    if(issubmitOrder){
                                                                        ((Activity)context).finish();
                                                                    }
                                                                }
                                                                break;
                                                            case -203:
                                                                // After a successful re-login the whole flow
                                                                // restarts, beginning with a new fetch of the
                                                                // payment list.
                                                                if (HttpLogin.login(context)) {
                                                                    showPopupWindow(issubmitOrder,context, order);
                                                                }
                                                                break;
                                                            case -202:
                                                                ShowDialogToLogin.show(context);
                                                                break;
                                                            default:
                                                                // Any other balance reply counts as a failure. For a
                                                                // fresh submission the user is routed to the order
                                                                // center; otherwise nothing further happens.
                                                                if(issubmitOrder){
                                                                    sendMsgGotoOrderCenter(0);
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable throwable, boolean b) {
                                                    if(issubmitOrder){
                                                        sendMsgGotoOrderCenter(0);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(Callback.CancelledException e) {

                                                }

                                                @Override
                                                public void onFinished() {

                                                }
                                            });

                                            break;
                                        // Pay ids 6, 4 and 8 map to the channels "cod", "alipay"
                                        // and "wx". They need no extra lookup, so the dialog
                                        // closes and PayMent starts the chosen channel straight
                                        // away.
                                        case 6:
                                            payment=String.valueOf(6);
                                            channel="cod";
                                            dialog.dismiss();
                                            PayMent.initPayment(issubmitOrder, context,channel, order);
                                            break;
                                        case 4:
                                            payment=String.valueOf(4);
                                            channel="alipay";
                                            dialog.dismiss();
                                            PayMent.initPayment(issubmitOrder, context,channel, order);
                                            break;
                                        case 8:
                                            payment=String.valueOf(8);
                                            channel="wx";
                                            dialog.dismiss();
                                            PayMent.initPayment(issubmitOrder, context,channel, order);
                                            break;
                                        // An unrecognised pay id does nothing and leaves the
                                        // dialog open.
                                        default:
                                            break;
                                    }
                                }
                            });
                            break;
                        default:
                            ProgressDialog.dismiss();
                            ToastUtil.showjsonError(context);
                            if(issubmitOrder){
                                sendMsgGotoOrderCenter(0);
                            }
                            break;
                    }
                } else {
                    // A failed envelope is handled the same way as an unexpected code: the
                    // progress dialog is dismissed, an error toast is shown, and a fresh
                    // submission is routed to the order center.
                    ProgressDialog.dismiss();
                    ToastUtil.showjsonError(context);
                    if(issubmitOrder){
                        sendMsgGotoOrderCenter(0);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // No method dialog was shown on this path, so only the progress dialog has to be
                // dismissed before routing.
                ProgressDialog.dismiss();
                ToastUtil.showError(context);
                if(issubmitOrder){
                    sendMsgGotoOrderCenter(0);
                }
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
     * Finishes the activity held in contexta. If MainActivity_clear.canBack is true, it switches
     * the existing order center's pager to page 1. Otherwise it posts ORDER_POS to
     * MainActivity_clear's handler with the page packed as {"pos": pos}. Every caller in this
     * class passes 0.
     */
    private static void sendMsgGotoOrderCenter(int pos){
        ((Activity)contexta).finish();
        if(MainActivity_clear.canBack){
            OrderCenterActivity.viewPager.setCurrentItem(1);
        }else{
        Message msg = new Message();
        msg.what = MainActivity_clear.ORDER_POS;
        JSONObject object = new JSONObject();
        try {
            object.put("pos",pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.obj = object ;
        MainActivity_clear.handler.sendMessage(msg);}
    }
}
