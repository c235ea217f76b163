/*
 * Starts payment of an order on a given channel by showing a shared progress dialog, posting order
 * and user data, and turning the server's result code into a toast and navigation. Code 2008 opens
 * the Ping++ PaymentActivity with the returned charge through startActivityForResult, so the
 * calling Activity gets the outcome under Pingpp.REQUEST_CODE_PAYMENT. The other codes go through
 * isBalancePay, which, after an order submit, finishes the caller and may switch to the order
 * center. context must be an Activity, since it is cast for the user id, for finishing and for the
 * result launch.
 */
package com.ixsafen.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.google.gson.Gson;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.OrderCenterActivity;
import com.ixsafen.app.activity.OrderDetailActivity;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ProgressDialog;
import com.ixsafen.app.domin.Order;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PayMent {
	/**
	 * One dialog instance is shared by all calls; it is shown on start and dismissed on error or
	 * on a successful response.
	 */
	public static ProgressDialog progressDialog = new ProgressDialog();
	public static void initPayment(final boolean issubmitOrder, final Context context,
			String channel, final Order order) {
		progressDialog.show(context);
		RequestParams params = new RequestParams(
				ApiUtils.getApiUtils("https://api.shop.example/Service/Pay/payment"));
		params.addBodyParameter("user_id", MyPreferenceManager
				.getUserId(((Activity) context).getApplication()));
		params.addBodyParameter("channel", channel);
		// Balance payments send the amount as given; other channels send it multiplied by 100 and
		// truncated to an int, so "12.5" becomes 1250.
		if (channel.equals("balance"))
			params.addBodyParameter("amount", order.getOrder_amount());
		else
			params.addBodyParameter("amount", String
					.valueOf((int) (float) (Double.valueOf(order.getOrder_amount()) * 100)));
		params.addBodyParameter("orderNo", order.getOrderNo());
		params.addBodyParameter("consignee", order.getConsignee());
		params.addBodyParameter("tel", order.getTel());
		params.addBodyParameter("shipping_name", order.getShipping_name());
		params.addBodyParameter("region_id", MyApplication.regionId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String response) {
                // Records the order id on MainActivity_clear before the result is checked.
                MainActivity_clear.order_id=String.valueOf(order.getOrder_id());
				HttpResult result = new Gson().fromJson(response, HttpResult.class);
				if (result.isSuccess()) {
					int code = new JSONObject((Map) result.getData())
							.optInt("code");
					progressDialog.dismiss();
					// Most failure codes show a toast and, after a submit, close the page and open
					// the order center.
					switch (code) {
					case 24:
						ToastUtil.showShort(context, "参数缺少");
						isBalancePay(issubmitOrder, true, context);
						break;
					case 2009: // 请求charge失败
						ToastUtil.showShort(context, "请求charge失败");
						isBalancePay(issubmitOrder, true, context);
						break;
					case 2002: // 订单已经支付
						ToastUtil.showShort(context, "订单已经支付");
						isBalancePay(issubmitOrder, true, context);
						break;
					case 2005:
					// Both codes open the order detail page marked as coming from submit, then
					// close the submitting page without switching to the order center.
					case 2007:
						Intent itsend3=new Intent(context, OrderDetailActivity.class);
						itsend3.putExtra("orderId", String.valueOf(order.getOrder_id()));
						itsend3.putExtra("from","submit");
						context.startActivity(itsend3);
						isBalancePay(issubmitOrder, false, context);
						break;
					case 2008: // 请求charge
						try {
							// The charge object sits at data.data.charge in the raw response and
							// goes to Ping++ as a JSON string.
							JSONObject jsonObject4 = new JSONObject(response)
									.getJSONObject("data");
							JSONObject jsonObject = jsonObject4
									.getJSONObject("data");
							JSONObject jobject = jsonObject
									.getJSONObject("charge");
							String charge = jobject.toString();
							Intent intent = new Intent(context,
									PaymentActivity.class);
							intent.putExtra(
									"com.pingplusplus.android.PaymentActivity.CHARGE",
									charge);
							((Activity) context).startActivityForResult(intent,
									Pingpp.REQUEST_CODE_PAYMENT);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 2006: // 余额支付失败
						ToastUtil.showShort(context, "余额支付失败");
						isBalancePay(issubmitOrder, true, context);
						break;
					case 2001: // 请求参数不全
						ToastUtil.showShort(context, "请求参数不全");
						isBalancePay(issubmitOrder, true, context);
						break;
					case 2003: // 余额不足支付部分
						ToastUtil.showShort(context, "余额不足部分支付成功");
						isBalancePay(issubmitOrder, true, context);
						break;
					case 2004: // 余额不足支付部分失败
						ToastUtil.showShort(context, "余额不足部分支付失败");
						isBalancePay(issubmitOrder, true, context);
						break;
					case 100995:
						ToastUtil.showShort(context, "订单和用户不匹配");
						isBalancePay(issubmitOrder, true, context);
						break;
					default:
						ToastUtil.showShort(context, "支付失败");
						isBalancePay(issubmitOrder, true, context);
						break;
					}
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				progressDialog.dismiss();
				// Network errors close the submitting page and open the order center, just like a
				// failure code.
				isBalancePay(issubmitOrder, true, context);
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
 * With MainActivity_clear.canBack set, moves OrderCenterActivity's pager straight to page 1
 * whatever pos is. Otherwise it asks MainActivity_clear's handler to switch to the order center,
 * with pos wrapped in a JSON object.
 */
private static void sendMsgGotoOrderCenter(int pos){
	if (MainActivity_clear.canBack) {
		OrderCenterActivity.viewPager.setCurrentItem(1);
	}
	else
	{
		Message msg = new Message();
		msg.what = MainActivity_clear.ORDER_POS;//切换到订单中心
		JSONObject object = new JSONObject();
		try {
			object.put("pos", pos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.obj = object;
		MainActivity_clear.handler.sendMessage(msg);
	}
}
	/**
	 * Does nothing unless payment began from order submission. In that case it finishes the
	 * activity and, when the second flag is true, opens the order center at position 0.
	 */
	private static void isBalancePay(boolean isSubmitOrder,boolean isBalancePay,Context context){
		if (isSubmitOrder) {
			((Activity) context).finish();
			if(isBalancePay)
			sendMsgGotoOrderCenter(0);


		}
	}
}
