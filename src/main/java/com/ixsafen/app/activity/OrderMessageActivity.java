/*
 * Lists the user's order messages in a pull-to-refresh list, fetched ten per page from the
 * userMessageList endpoint with type 1. Pulling down resets page to 1 and clears the list before
 * requesting. Pulling up, and the first load started from initView, append the next page. Before
 * each received message is added, it gets a message_type computed from its pay_id, pay_status,
 * order_status and shipping_status. Tapping a row opens OrderDetailActivity for that row's order
 * id. page, orderMessageList and the adapter are shared between the refresh listeners and the
 * network callback.
 */
package com.ixsafen.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.adapter.OrderMessageAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.OrderMessage;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.views.PullToRefreshListView.PullToRefreshBase;
import com.ixsafen.app.views.PullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderMessageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The next page to request: starts at 1, goes back to 1 on pull-down, and goes up by one after
	 * each parsed successful response.
	 */
	private int page = 1;
	private OrderMessageAdapter orderMessageAdapter;
	private PullToRefreshListView list_order_message;
	private LinearLayout linear_no_message;
	/**
	 * Owned by this activity and passed to the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<OrderMessage> orderMessageList;
	private TextView text_title_coupon_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_order_message);
		initView();
	}
		
	private void initView() {
		text_title_coupon_back = (TextView) findViewById(R.id.text_title_coupon_back);
		text_title_coupon_back.setOnClickListener(this);
		linear_no_message = (LinearLayout) findViewById(R.id.linear_no_message);
		list_order_message = (PullToRefreshListView) findViewById(R.id.list_order_message);
		orderMessageList = new ArrayList<OrderMessage>();
		orderMessageAdapter = new OrderMessageAdapter(orderMessageList,OrderMessageActivity.this);
		list_order_message.setAdapter(orderMessageAdapter);
		// BOTH turns on pull-down refresh and pull-up loading, which map to initData(false) and
		// initData(true) below.
		list_order_message.setMode(PullToRefreshBase.Mode.BOTH);
		list_order_message.getLoadingLayoutProxy(false,true)
		.setPullLabel(getString(R.string.pull_to_load));
		list_order_message.getLoadingLayoutProxy(false,true)
		.setRefreshingLabel(getString(R.string.loading));
		list_order_message.getLoadingLayoutProxy(false,true)
		.setReleaseLabel(getString(R.string.release_to_load));
		list_order_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// page is reset before the call because initData(false) clears the list and needs
				// the first page again.
				page = 1 ;
				initData(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				initData(true);
			}
		});
		list_order_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent itsend = new Intent(OrderMessageActivity.this,OrderDetailActivity.class);
				// The clicked position is reduced by one to index orderMessageList, so row
				// positions are treated as starting at 1.
				itsend.putExtra("orderId",orderMessageList.get(position - 1).getOrder_id());
				startActivity(itsend);
			}
		});
		Typeface type = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		text_title_coupon_back.setTypeface(type);
		// The first load uses isadd true with page 1 on an empty list, so it behaves as an append.
		initData(true);
	}
	private void initData(final boolean isadd) {
		
			// Clearing happens before the request is sent, so a pull-down empties the list at once
			// even if the request later fails.
			if (!isadd) {
				orderMessageList.clear();
				orderMessageAdapter.notifyDataSetChanged();
			}

		RequestParams params = new RequestParams(
				ApiUtils.getUserTokenUrl(OrderMessageActivity.this,
						"https://sv2.shop.example/Service/UsersPrivate/userMessageList"));
		params.addBodyParameter("user_id",
				MyPreferenceManager.getUserId(OrderMessageActivity.this)
						+ "");
		// All values are sent as strings: type 1, the current page, and num 10 items per page.
		params.addBodyParameter("type", 1+ "");
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("num", 10 + "");
		params.addBodyParameter("region_id", MyApplication.regionId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				HttpResult httpResult = new Gson().fromJson(result, HttpResult.class);
				if (httpResult.isSuccess()) {
					int code = new JSONObject((Map) httpResult.getData()).optInt("code");
					switch (code) {
					case -203:
						// The retry passes the same isadd, and since page has not advanced, the
						// same page is requested again.
						if (HttpLogin.login(OrderMessageActivity.this)) {
							initData(isadd);
						}
						break;
					case -202:
						ShowDialogToLogin.show(OrderMessageActivity.this);
						break;
					case 100122:
						try {
							// On 100122, data.data is walked and each element is mapped to an
							// OrderMessage.
							JSONObject jsonObeject = new JSONObject(result);
							JSONObject dataJsonObject = jsonObeject.optJSONObject("data");
							JSONArray jsonArray = dataJsonObject.optJSONArray("data");
							for(int i = 0 ;i < jsonArray.length();i++){
								JSONObject jsonObject2 = jsonArray.optJSONObject(i);
								OrderMessage orderMessage = new Gson().fromJson(jsonObject2.toString(), OrderMessage.class);

								// 根据支付方式、支付状态、订单状态和配送状态计算消息类型
								int changeStatus = 0;
								// Two rule sets split on pay_id. Any value other than 6 or 7 uses
								// the first, where pay_status picks the path. 6 or 7 use the
								// second, where pay_status is tested inside each rule. pay_id is
								// parsed as an integer; the other fields are compared as strings.
								if (!(Integer.parseInt(orderMessage.getPay_id()) == 6||Integer.parseInt(orderMessage.getPay_id()) == 7)) {
									// With pay_status "0", only order_status "99" gives type 5;
									// any other order status stays 0. A pay_status other than "0"
									// or "2" also stays 0.
									if (orderMessage.getPay_status().equals("0")&&!(Integer.parseInt(orderMessage.getPay_id()) == 6||Integer.parseInt(orderMessage.getPay_id()) == 7)) {
										if (orderMessage.getOrder_status().equals("99")) {
											changeStatus = 5;
										}
									} else if (orderMessage.getPay_status().equals("2")) {
										// With pay_status "2": order 0 with shipping 0 stays 0.
										// Because && binds tighter than ||, type 1 covers (order 1
										// with shipping 0 or 3) or (order 5 with shipping 5).
										// Order 5 with shipping 1 gives 2, and order 5 or 1 with
										// shipping 2 gives 3. Example: pay_id "3", pay "2", order
										// "5", shipping "1" gives 2.
										if (orderMessage.getOrder_status().equals(
												"0")
												&& orderMessage
														.getShipping_status()
														.equals("0")) {
											// 保持默认类型 0
										} else if (orderMessage
														.getOrder_status()
														.equals("1")
												&& (orderMessage
														.getShipping_status()
														.equals("0") || orderMessage
														.getShipping_status()
														.equals("3"))
												|| orderMessage
														.getOrder_status()
														.equals("5")
												&& orderMessage
														.getShipping_status()
														.equals("5")) {
											changeStatus = 1;
										} else if (orderMessage
														.getOrder_status()
														.equals("5")
												&& orderMessage
														.getShipping_status()
														.equals("1")) {
											changeStatus = 2;
										} else if ((orderMessage
												.getOrder_status().equals("5")
												|| orderMessage
														.getOrder_status()
														.equals("1"))
												&& orderMessage
														.getShipping_status()
														.equals("2")) {
											changeStatus = 3;
										}
									}
								} else {
									// For pay_id 6 or 7 the order and shipping pairs match the
									// first set, but types 1 and 2 also need pay_status "0", while
									// type 3 accepts "2" or "0". Example: pay_id "6", pay "0",
									// order "1", shipping "3" gives 1; the same with pay "2"
									// matches no rule and stays 0. Order "99" stays 0 here, unlike
									// in the first set.
									if (orderMessage.getOrder_status().equals("0")
											&& orderMessage.getShipping_status()
													.equals("0")
											&& (orderMessage.getPay_status().equals(
													"2") || orderMessage
													.getPay_status().equals("0"))) {
										// 保持默认类型 0
									} else if (orderMessage.getOrder_status().equals("1")
											&& (orderMessage.getShipping_status()
													.equals("0")|| orderMessage.getShipping_status().equals("3"))
											&& orderMessage.getPay_status().equals("0")
											||orderMessage
											.getOrder_status()
											.equals("5")
											&& orderMessage
													.getShipping_status()
													.equals("5")&& orderMessage.getPay_status()
													.equals("0")) {
										changeStatus = 1;
									} else if (orderMessage.getOrder_status().equals(
											"5")
											&& orderMessage.getShipping_status()
													.equals("1") && orderMessage.getPay_status()
											.equals("0")) {
										changeStatus = 2;
									} else if (orderMessage.getShipping_status()
											.equals("2")
											&& (orderMessage.getOrder_status()
													.equals("5")|| orderMessage
													.getOrder_status().equals("1"))
											&& (orderMessage.getPay_status().equals("2") || orderMessage
													.getPay_status().equals("0"))) {
										changeStatus = 3;
									} else if (orderMessage.getOrder_status()
											.equals("99")) {
									}
								}
								
								// The type is set on every message, including those left at 0.
								orderMessage.setMessage_type(changeStatus);
								orderMessageList.add(orderMessage);
							}
							// page advances once per parsed response, even when the array held no
							// items.
							page++;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// The empty-state view depends on the whole accumulated list, so an empty
						// later page keeps the existing rows visible.
						if (orderMessageList.size() == 0) {
							linear_no_message.setVisibility(View.VISIBLE);
						} else {
							linear_no_message.setVisibility(View.GONE);
						}
						orderMessageAdapter.notifyDataSetChanged();
						break;
						
					case 100123:
						// 100123 adds nothing and only updates the empty-state view from the
						// current list size.
						if (orderMessageList.size() == 0) {
							linear_no_message.setVisibility(View.VISIBLE);
						} else {
							linear_no_message.setVisibility(View.GONE);
						}
						break;
					}
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				// Closes the pull indicator so a failed request does not leave it spinning.
				list_order_message.onRefreshComplete();
			}

			@Override
			public void onCancelled(CancelledException e) {
				list_order_message.onRefreshComplete();
			}

			@Override
			public void onFinished() {
				// Also closes the indicator after a successful response, which the success path
				// does not do itself.
				list_order_message.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_title_coupon_back:
			finish();
			break;

		default:
			break;
		}
	}
}
