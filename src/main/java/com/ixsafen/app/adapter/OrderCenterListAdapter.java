/*
 * Binds a list of Order objects to rows of an order-center ListView and runs the order actions
 * those rows offer. getView inflates or recycles a row and stores its views in the shared holder
 * field. getStatus then picks a status code, badge image and button set from pay_id, pay_status,
 * order_status and shipping_status, and onClick wires the row's buttons. Each button handler posts
 * to the order service through xUtils, parses the reply with Gson and updates the list in place.
 * Confirm-receipt and cancel remove the row. Modify and reorder go through getCompanyPay or
 * getCityList, which store the chosen shop or city site in preferences and call sendMsgGotoShop to
 * switch the main screen to the shop and close the order center.
 */
package com.ixsafen.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.OrderCenterActivity;
import com.ixsafen.app.activity.OrderDetailActivity;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.AbstractBaseAlert;
import com.ixsafen.app.dialog.DialogHasTitle;
import com.ixsafen.app.dialog.DialogNoTitle;
import com.ixsafen.app.dialog.ProgressDialog;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.CitySite;
import com.ixsafen.app.domin.Order;
import com.ixsafen.app.domin.ShopSite;
import com.ixsafen.app.domin.ShopSiteDetail;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.popupwindow.ShowPayPopUpWindows;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.DateUtil;
import com.ixsafen.app.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @desc:订单中心列表 适配器
 */
public class OrderCenterListAdapter extends BaseAdapter {
	/**
	 * 展示list数据
	 */
	private List<Order> data;
	/**
	 * Used for inflation, resources, preferences and toasts, and cast to Activity for every
	 * dialog, so the adapter must be built with an Activity context or opening a dialog throws
	 * ClassCastException.
	 */
	private Context context;

	/**
	 * Holds the views of the row most recently bound by getView; getStatus, the show methods and
	 * onClick read this field instead of taking a holder argument, so they must run inside getView
	 * after it has been assigned.
	 */
	viewHolder holder = null;

	/**
	 * The list is kept by reference, so removals in receive and cancelOrder and the status changes
	 * in getCompanyPay and getCityList also change the caller's list.
	 */
	public OrderCenterListAdapter(List<Order> data, Context context) {
		this.data = data;
		this.context = context;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The row position doubles as the id, so ids are not stable once rows are removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one row: it reuses convertView and its tagged holder when given, fills the text
	 * fields, lets getStatus choose the badge and buttons, then attaches the button and row click
	 * listeners for this position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled row, so the layout is inflated and every
		// child view is looked up once and cached in a new holder.
		if (convertView == null) {
			holder = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order_center_list, null);

			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.text_item_order_center_title);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.text_item_order_center_time);

			holder.tvPeopleIcon = (TextView) convertView
					.findViewById(R.id.text_item_order_center_icon_people);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.text_item_order_center_name);

			holder.tvPhoneNumber = (TextView) convertView
					.findViewById(R.id.text_item_order_center_phonenumber);
			holder.tvAdress = (TextView) convertView
					.findViewById(R.id.text_item_order_center_adress);
			holder.tvCategory = (TextView) convertView
					.findViewById(R.id.text_item_order_center_category);
			holder.tvMoney = (TextView) convertView
					.findViewById(R.id.text_item_order_center_money);
			holder.tvOnline = (TextView) convertView
					.findViewById(R.id.text_item_order_center_pay_online);
			holder.imageStatus = (ImageView) convertView
					.findViewById(R.id.image_item_order_center_status);

			holder.btnChange = (ButtonFlat) convertView
					.findViewById(R.id.btn_item_order_center_change_order);
			holder.btnShippingStatus = (ButtonFlat) convertView
					.findViewById(R.id.btn_item_order_center_shipping_status);
			holder.btnOneMore = (ButtonFlat) convertView
					.findViewById(R.id.btn_item_order_center_one_more);
			holder.btnCancel1 = (ButtonFlat) convertView
					.findViewById(R.id.btn_item_order_center_cancel1);
			holder.btnPay = (TextView) convertView
					.findViewById(R.id.btn_item_order_center_pay);
			holder.btnReceive = (ButtonFlat) convertView
					.findViewById(R.id.btn_item_order_center_has_receive);
			holder.btnCancel = (ButtonFlat) convertView
					.findViewById(R.id.btn_item_order_center_cancel);
			holder.btnGrade = (ButtonFlat) convertView
					.findViewById(R.id.btn_item_order_center_grade);

			// The holder is stored as the tag so the else branch can recover it when this view is
			// recycled, without calling findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// Every field is set on each bind, because a recycled view still shows the previous
		// order's values.
		holder.tvTitle.setText(data.get(position).getSupplier_name());
		// add_time is multiplied by the long literal 1000L, turning seconds into milliseconds in
		// long arithmetic; for example, 1,500,000,000 seconds becomes 1,500,000,000,000 ms, a
		// value that would overflow int.
		String date = DateUtil.getDateHourFromMilliseconds((data.get(position)
				.getAdd_time() * 1000L));
		holder.tvTime.setText(date);

		holder.tvName.setText(data.get(position).getConsignee());
		// The region name and street address are joined with no separator.
		holder.tvAdress.setText(data.get(position).getRegion_name()
				+ data.get(position).getAddress());
		holder.tvPhoneNumber.setText(data.get(position).getTel());
		holder.tvCategory.setText(data.get(position).getTop_name());
		// pay_id 6 shows the cash-on-delivery label and 7 the enterprise-payment label; any other
		// id is shown as online payment, and getStatus uses the same split.
		if (data.get(position).getPay_id() == 6) {
			holder.tvOnline.setText("(货到付款)");
		} else if (data.get(position).getPay_id() == 7) {
			holder.tvOnline.setText("(企业支付)");
		} else {
			holder.tvOnline.setText("(在线支付)");
		}
		// Order status "99" marks an order being modified, so the change button reads as in
		// progress, in black at 54% alpha; otherwise it offers modification in the wathet color at
		// full alpha.
		if (data.get(position).getOrder_status()
				.equals("99")) {
			holder.btnChange.setText("正在修改");
			holder.btnChange.getTextView().setTextColor(
					context.getResources().getColor(R.color.black));
			holder.btnChange.getTextView().setAlpha(.54f);
		} else {
			holder.btnChange.setText("修改订单");
			holder.btnChange.getTextView().setTextColor(
					context.getResources().getColor(R.color.wathet));
			holder.btnChange.getTextView().setAlpha(1f);
		}
		// These three strings come from the server and must not be null, since getStatus calls
		// equals on each of them.
		String order_status = data.get(position).getOrder_status();
		String pay_status = data.get(position).getPay_status();
		String shipping_status = data.get(position).getShipping_status();
		// getStatus sets the order's statusRes, which the row click listener below sends to the
		// detail screen.
		getStatus(position, order_status, shipping_status, pay_status);
		holder.tvMoney.setText("￥" + data.get(position).getTotal_fee());
		// Renders tvPeopleIcon's text with the iconfont.ttf asset font.
		Typeface face = Typeface.createFromAsset(context.getAssets(),
				"iconfont.ttf");
		holder.tvPeopleIcon.setTypeface(face);
		// Attaches a fresh button listener for this position on every bind, replacing the one a
		// recycled row had for its old position.
		onClick(position);
		convertView.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// Tapping a row for an order already being modified restarts the modify request
				// without the confirmation dialog; any other order opens the detail screen with
				// its id as a string, the trimmed supplier name and the statusRes code computed in
				// getStatus.
				if (data.get(position).getOrder_status()
						.equals("99")) {
					initupdate_user_order(data.get(position).getOrder_id(), data
							.get(position).getSupplier_id(), data.get(position)
							.getRegion_id());
				} else {
					Intent it = new Intent(context, OrderDetailActivity.class);
					it.putExtra("orderId", data.get(position).getOrder_id() + "");
					it.putExtra("supplier_name", data.get(position)
							.getSupplier_name().toString().trim());
					it.putExtra("status", data.get(position).getStatusRes());
					context.startActivity(it);
				}
			}
		});

		return convertView;
	}

	/**
	 * 待付款
	 */
	private void showToPay() {
		// Unpaid: the order can be changed, deleted or paid.
		holder.btnChange.setVisibility(View.VISIBLE);
		holder.btnCancel1.setVisibility(View.VISIBLE);
		holder.btnPay.setVisibility(View.VISIBLE);

		holder.btnReceive.setVisibility(View.GONE);
		holder.btnCancel.setVisibility(View.GONE);
		holder.btnOneMore.setVisibility(View.GONE);
	}

	/**
	 * 待配送
	 */
	private void showDistribution() {
		holder.btnChange.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps btnCancel1's space in the layout, so the remaining
		// buttons do not shift.
		holder.btnCancel1.setVisibility(View.INVISIBLE);
		holder.btnPay.setVisibility(View.GONE);

		holder.btnReceive.setVisibility(View.GONE);
		holder.btnCancel.setVisibility(View.VISIBLE);
		holder.btnOneMore.setVisibility(View.GONE);
	}

	/**
	 * 待确认
	 */
	private void showConfirmation() {
		holder.btnChange.setVisibility(View.VISIBLE);
		holder.btnCancel1.setVisibility(View.INVISIBLE);
		holder.btnPay.setVisibility(View.GONE);

		holder.btnReceive.setVisibility(View.GONE);
		holder.btnCancel.setVisibility(View.VISIBLE);
		holder.btnOneMore.setVisibility(View.GONE);
	}

	/**
	 * 配送中
	 */
	private void showSend() {
		// Out for delivery: only the confirm-receipt button is offered.
		holder.btnChange.setVisibility(View.GONE);
		holder.btnCancel1.setVisibility(View.INVISIBLE);
		holder.btnPay.setVisibility(View.GONE);

		holder.btnReceive.setVisibility(View.VISIBLE);
		holder.btnCancel.setVisibility(View.GONE);
		holder.btnOneMore.setVisibility(View.GONE);
	}

	/**
	 * 已结束
	 */
	private void showComplete() {
		// Finished: only the reorder button is offered.
		holder.btnChange.setVisibility(View.GONE);
		holder.btnCancel1.setVisibility(View.INVISIBLE);
		holder.btnPay.setVisibility(View.GONE);

		holder.btnReceive.setVisibility(View.GONE);
		holder.btnCancel.setVisibility(View.GONE);
		holder.btnOneMore.setVisibility(View.VISIBLE);
	}

	// 0待付款 1待配送 2配送中 3已完成 4待确认
	private void getStatus(int pos, String order_status, String shipping_status,
			String pay_status) {
		// Online payments (any pay_id other than 6 or 7) are judged first by pay_status;
		// cash-on-delivery and enterprise orders go to the else branch, where pay_status "0" can
		// still reach the later stages.
		if ((data.get(pos).getPay_id() != 6) && (data.get(pos).getPay_id() != 7)) {
			if ((pay_status.equals("0")) && (data.get(pos).getPay_id() != 6) && (data.get(pos).getPay_id() != 7)) {
				// Unpaid online orders get statusRes 0 and the to-pay background, but the badge is
				// made INVISIBLE so it takes space without showing.
				data.get(pos).setStatusRes(0);
				holder.imageStatus.setVisibility(View.INVISIBLE);
				if (order_status.equals("99")) {
					// API 16 and later use setBackground; older releases fall back to the
					// deprecated setBackgroundDrawable, and every badge change below repeats this
					// split.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						holder.imageStatus.setBackground(context.getResources()
								.getDrawable(R.drawable.order_to_pay));
					} else {
						holder.imageStatus.setBackgroundDrawable(context
								.getResources().getDrawable(
										R.drawable.order_to_pay));
					}
					showToPay();
				} else {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						holder.imageStatus.setBackground(context.getResources()
								.getDrawable(R.drawable.order_to_pay));
					} else {
						holder.imageStatus.setBackgroundDrawable(context
								.getResources().getDrawable(
										R.drawable.order_to_pay));
					}
					showToPay();
				}
			} else if (pay_status.equals("2")) {// 已付款
				// For paid online orders the badge is shown, and order_status with shipping_status
				// choose the stage; for example, order_status "5" with shipping_status "1" gives
				// statusRes 2, the order_send image and showSend.
				holder.imageStatus.setVisibility(View.VISIBLE);
				if (order_status.equals("0") && shipping_status.equals("0")) {// 待确认

					// order_status "0" with shipping_status "0" is awaiting confirmation,
					// statusRes 4.
					data.get(pos).setStatusRes(4);
					// 待确认状态
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

						holder.imageStatus.setBackground(context.getResources()
								.getDrawable(R.drawable.order_confirmation));
					} else {
						holder.imageStatus
								.setBackgroundDrawable(context.getResources()
										.getDrawable(
												R.drawable.order_confirmation));
					}
					showConfirmation();

				} else if ((order_status.equals("1") && (shipping_status
						.equals("0") || shipping_status.equals("3")))
						|| (order_status.equals("5") && shipping_status.equals("5"))) {// 商家已接单
																						// 待商家处理订单

					data.get(pos).setStatusRes(1);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						holder.imageStatus.setBackground(context.getResources()
								.getDrawable(R.drawable.order_distribution));// 待配送
					} else {
						holder.imageStatus
								.setBackgroundDrawable(context.getResources()
										.getDrawable(
												R.drawable.order_distribution));
					}
					showDistribution();
				} else if ((order_status.equals("5") && shipping_status
						.equals("1"))) {// 商家已接单 配送中

					data.get(pos).setStatusRes(2);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						holder.imageStatus.setBackground(context.getResources()
								.getDrawable(R.drawable.order_send));
					} else {
						holder.imageStatus.setBackgroundDrawable(context
								.getResources().getDrawable(
										R.drawable.order_send));
					}
					showSend();

				} else if ((order_status.equals("5") || order_status
						.equals("1")) && shipping_status.equals("2")) {// 商家已接单
					data.get(pos).setStatusRes(3);

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						holder.imageStatus.setBackground(context.getResources()
								.getDrawable(R.drawable.order_complete));// 已完成
					} else {
						holder.imageStatus
								.setBackgroundDrawable(context.getResources()
										.getDrawable(
												R.drawable.order_complete));
					}

					showComplete();
				}
			}
		} else {
			// Offline orders always show the badge, and each stage also checks pay_status; for
			// example, pay_id 6, order_status "1", shipping_status "3" and pay_status "0" gives
			// statusRes 1 and showDistribution.
			holder.imageStatus.setVisibility(View.VISIBLE);
			if (order_status.equals("0") && shipping_status.equals("0")
					&& (pay_status.equals("2") || pay_status.equals("0"))) {// 待确认

				data.get(pos).setStatusRes(4);
				// 待确认状态
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

					holder.imageStatus.setBackground(context.getResources()
							.getDrawable(R.drawable.order_confirmation));
				} else {
					holder.imageStatus
							.setBackgroundDrawable(context.getResources()
									.getDrawable(R.drawable.order_confirmation));
				}
				showConfirmation();

			} else if (((order_status.equals("1") && (shipping_status
					.equals("0") || shipping_status.equals("3"))) && pay_status
					.equals("0"))
					|| ((order_status.equals("5") && shipping_status
							.equals("5")) && pay_status.equals("0"))) {// 商家已接单
				// 待商家处理订单

				data.get(pos).setStatusRes(1);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					holder.imageStatus.setBackground(context.getResources()
							.getDrawable(R.drawable.order_distribution));// 待配送
				} else {
					holder.imageStatus.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.order_distribution));
				}
				showDistribution();
			} else if (((order_status.equals("5") && shipping_status
					.equals("1")) && pay_status.equals("0"))) {// 商家已接单 配送中

				data.get(pos).setStatusRes(2);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					holder.imageStatus.setBackground(context.getResources()
							.getDrawable(R.drawable.order_send));
				} else {
					holder.imageStatus.setBackgroundDrawable(context
							.getResources()
							.getDrawable(R.drawable.order_send));
				}
				showSend();

			} else if ((shipping_status.equals("2"))
					&& (order_status.equals("5") || order_status.equals("1"))
					&& (pay_status.equals("2") || pay_status.equals("0"))) {// 已完成
				data.get(pos).setStatusRes(3);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					holder.imageStatus.setBackground(context.getResources()
							.getDrawable(R.drawable.order_complete));// 已完成
				} else {
					holder.imageStatus
							.setBackgroundDrawable(context.getResources()
									.getDrawable(R.drawable.order_complete));
				}
				showComplete();
			} else if (order_status.equals("99")) {// 正在修改
				data.get(pos).setStatusRes(4);
				// 待确认状态
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

					holder.imageStatus.setBackground(context.getResources()
							.getDrawable(R.drawable.order_confirmation));
				} else {
					holder.imageStatus
							.setBackgroundDrawable(context.getResources()
									.getDrawable(R.drawable.order_confirmation));
				}
				showConfirmation();
			}
		}

	}

	/**
	 * @desc:点击相关
	 * 
	 * @param pos
	 */
	private void onClick(final int pos) {
		// One listener serves all six buttons and uses the clicked view's id to pick the action;
		// pos is captured at bind time, so each click acts on the order at that position.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_item_order_center_pay:
					// Disabling the pay button blocks a second tap until showPopupWindow returns,
					// and every path through this case enables it again.
					holder.btnPay.setClickable(false);
					// An order being modified must be resubmitted before payment, so no payment
					// popup is shown.
					if (data.get(pos).getOrder_status()
							.equals("99")) {
						ToastUtil.showShort(context, "请重新提交订单后付款");
						holder.btnPay.setClickable(true);
						break;
					}
					Order order = data.get(pos);
					ShowPayPopUpWindows.showPopupWindow(false, context, order);
					holder.btnPay.setClickable(true);
					break;
				case R.id.btn_item_order_center_change_order:
					// shipping_status "1" or "4" blocks modification with a toast; otherwise an
					// order already being modified goes straight to the modify request, and any
					// other order first asks for confirmation, warning that the goods return to
					// the cart and any payment is refunded to the balance.
					if (data.get(pos).getShipping_status().equals("1") || data.get(pos).getShipping_status().equals("4")) {
						ToastUtil.showShort(context, "已发货订单，暂不支持修改");
					}else{
						if (data.get(pos).getOrder_status()
								.equals("99")) {// 正在修改
							initupdate_user_order(data.get(pos).getOrder_id(), data
									.get(pos).getSupplier_id(), data.get(pos)
									.getRegion_id());
						} else {
							new DialogHasTitle(
									(Activity) context,
									"修改订单",
									"货物将返回购物车，订单若已支付，货款将退回账户余额",
									"取消", "修改",
									new AbstractBaseAlert.OnPressOKButtonListener() {

										@Override
										public void onOKButtonPressed() {
											initupdate_user_order(
													data.get(pos).getOrder_id(),
													data.get(pos)
															.getSupplier_id(),
													data.get(pos)
															.getRegion_id());
										}

									}).show();
						}
					}
					
					break;
				case R.id.btn_item_order_center_cancel1:
					// btnCancel1 is visible only for unpaid orders, so deletion needs only the
					// dialog confirmation.
					new DialogNoTitle((Activity) context, "是否删除此订单？", "取消",
							"删除", new AbstractBaseAlert.OnPressOKButtonListener() {

								@Override
								public void onOKButtonPressed() {
									cancelOrder(pos);
								}

							}).show();
					break;
				case R.id.btn_item_order_center_cancel:
					// The paid-order cancel button applies the same shipped-order check as
					// modification before asking to confirm.
					if (data.get(pos).getShipping_status().equals("1") || data.get(pos).getShipping_status().equals("4")) {
						ToastUtil.showShort(context, "已发货订单，暂不支持删除");
					}else{
						new DialogNoTitle((Activity) context, "是否删除此订单？", "取消",
								"删除", new AbstractBaseAlert.OnPressOKButtonListener() {

									@Override
									public void onOKButtonPressed() {
										cancelOrder(pos);
									}

								}).show();
					}
						break;
				case R.id.btn_item_order_center_has_receive:
					new DialogNoTitle((Activity) context, "是否确认已收到货物？",
							"取消", "确认",
							new AbstractBaseAlert.OnPressOKButtonListener() {

								@Override
								public void onOKButtonPressed() {
									receive(pos);
								}
							}).show();
					break;
				case R.id.btn_item_order_center_one_more:
					// Reorder sends no confirmation dialog and starts the request right away.
					initagain_order(data.get(pos).getOrder_id(), data.get(pos)
							.getSupplier_id(), data.get(pos).getRegion_id());
					break;
				}
			}
		};
		// btnShippingStatus and btnGrade get no listener here.
		holder.btnChange.setOnClickListener(onClickListener);
		holder.btnCancel1.setOnClickListener(onClickListener);
		holder.btnCancel.setOnClickListener(onClickListener);
		holder.btnPay.setOnClickListener(onClickListener);
		holder.btnReceive.setOnClickListener(onClickListener);
		holder.btnOneMore.setOnClickListener(onClickListener);

	}

	/**
	 * @desc:确认 收货
	 * 
	 * @param pos
	 */
	private void receive(final int pos) {
		// Posts the confirm-receipt request with the order id, stored user id and region id; the
		// reply's data map is read for a numeric code.
		RequestParams params = new RequestParams(
				ApiUtils.getUserTokenUrl(context,
						"https://api.store.example/Service/Order/confirmOrder"));
		params.addBodyParameter("order_id", data.get(pos).getOrder_id() + "");
		params.addBodyParameter("user_id",
				MyPreferenceManager.getUserId(context));
		params.addBodyParameter("region_id", data.get(pos).getRegion_id());
		// The error, cancel and finish callbacks are empty, so a failed request gives no feedback.
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String response) {
				HttpResult httpResult = new Gson()
						.fromJson(response, HttpResult.class);
				JSONObject jsonObject = new JSONObject((Map) httpResult
						.getData());
				int code = jsonObject.optInt("code");
				switch (code) {
				// Code 219 means confirmed: the row is removed from the shared list and the
				// ListView redrawn.
				case 219:
					data.remove(pos);
					notifyDataSetChanged();
					ToastUtil.showShort(context, "确认成功");
					break;
				case 222:
					ToastUtil.showShort(context,
							"请付款后重新尝试");
					break;
				case 217:
					ToastUtil.showShort(context, "订单已经确认");
					break;
				case 218:
					ToastUtil.showShort(context,
							"订单尚未发货，不能确认");
					break;
				case 220:
					ToastUtil.showShort(context, "确认失败，请稍后再试");
					break;					
				case 205:
					ToastUtil.showShort(context, "订单不存在");
					break;
				case 206:
					ToastUtil.showShort(context, "这不是你的订单");
					break;
				// Code -201 is consumed silently, with no toast.
				case -201:
					break;
				case -202:
					ShowDialogToLogin.show(context);
					break;
				// Code -203 triggers a login; when HttpLogin.login returns true the same request
				// is sent again, so repeated -203 replies keep retrying.
				case -203:
					// 重新登录后重试
					if (HttpLogin.login(context)) {
						receive(pos);
					}
					break;
				// Unlisted codes show the server's message field.
				default:
					ToastUtil.showShort(context,
							jsonObject.optString("message"));
					break;
				}
			}
		});
	}

	/**
	 * Caches one row's child views; btnPay is a plain TextView while the other action buttons are
	 * ButtonFlat.
	 */
	class viewHolder {
		TextView tvTitle, tvTime, tvPeopleIcon, tvName, tvPhoneNumber, tvAdress,
				tvCategory, tvMoney, tvOnline, btnPay;
		ImageView imageStatus;
		ButtonFlat btnChange, btnShippingStatus, btnOneMore, btnCancel1,
				btnReceive, btnCancel, btnGrade;
	}

	/**
	 * @desc:取消订单
	 * 
	 * @param pos
	 */
	private void cancelOrder(final int pos) {
		// A progress dialog covers the request and is dismissed on cancel, on error and at the end
		// of onSuccess.
		final ProgressDialog progressDialog = new ProgressDialog();
		progressDialog.show(context);
		RequestParams params = new RequestParams(
				ApiUtils.getUserTokenUrl(context,
						"https://api.store.example/Service/Order/cancelOrder"));
		params.addBodyParameter("user_id",
				MyPreferenceManager.getUserId(context));
		params.addBodyParameter("order_id", data.get(pos).getOrder_id() + "");
		params.addBodyParameter("region_id", data.get(pos).getRegion_id());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException e) {
				progressDialog.dismiss();
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				progressDialog.dismiss();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String response) {
				HttpResult httpResult = new Gson()
						.fromJson(response, HttpResult.class);
				// Only a reply whose isSuccess is true is read for a code, but the dialog is
				// dismissed either way.
				if (httpResult.isSuccess()) {
					JSONObject jsonObject = new JSONObject((Map) httpResult
							.getData());
					int code = jsonObject.optInt("code");
					switch (code) {
					// Code 212 means cancelled: the row is removed and the list redrawn.
					case 212:
						data.remove(pos);
						notifyDataSetChanged();
						ToastUtil.showShort(context, "订单取消成功");
						break;
					case 222:
						ToastUtil
								.showShort(context, "订单已经取消，请勿重复取消");
						break;
					case 205:
						ToastUtil.showShort(context, "订单不存在");
						break;
					case 206:
						ToastUtil
								.showShort(context, "这不是您的订单");
						break;
					case -202:
						ShowDialogToLogin.show(context);
						break;
					case -203:
						// 重新登录后重试
						if (HttpLogin.login(context)) {
							cancelOrder(pos);
						}
						break;
					case 210:
						ToastUtil
								.showShort(context, "不能取消，请和商家联系");
						break;
					case 211:
						ToastUtil.showShort(context, "取消失败，请稍后再试");
						break;
					case 208:
						ToastUtil.showShort(context, "订单已确认，不能取消");
						break;
					case 207:
						ToastUtil.showShort(context, "当前订单不能取消");
						break;
					default:
						break;
					}
				}
				progressDialog.dismiss();
			}

		});
	}

	/**
	 * 修改订单
	 */

	private void initupdate_user_order(final int order_id, final int supplier_id, final String regionId) {
		// Asks the server to turn the order back into a cart; the dialog is dismissed first thing
		// in onSuccess, before the reply is parsed.
		final ProgressDialog progressDialog = new ProgressDialog();
		progressDialog.show(context);

		RequestParams params = new RequestParams(
				ApiUtils.getUserTokenUrl(context,
						"https://api.store.example/Service/Order/updateOrder"));
		params.addBodyParameter("user_id", MyPreferenceManager.getUserId(context));
		params.addBodyParameter("order_id", String.valueOf(order_id));
		params.addBodyParameter("supplier_id", String.valueOf(supplier_id));
		params.addBodyParameter("region_id", regionId);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				HttpResult result = new Gson().fromJson(response, HttpResult.class);
				if (result.isSuccess()) {
					JSONObject object = new JSONObject((Map<String, ?>) result.getData());
					int code = object.optInt("code");
					switch (code) {
					case 101007:
						Toast.makeText(context, "此订单已付款", Toast.LENGTH_SHORT).show();
						break;
					case 101014:
						ToastUtil.showShort(context, "您正在修改其他订单");
						break;
					// Codes 101031 and 101036 both report that the change failed.
					case 101031:
					case 101036:
						ToastUtil.showShort(context, "修改订单失败");
						break;
					case 101032:
						Toast.makeText(context, "已在配送中不可以修改", Toast.LENGTH_SHORT).show();
						break;
					case 101033:
						Toast.makeText(context, "订单不符合修改状态", Toast.LENGTH_SHORT)
								.show();
						break;
					// Codes 100961 and 100993 let the change proceed: a supplier_id of 0 means a
					// city site order handled by getCityList, any other id a shop order handled by
					// getCompanyPay, both with isUpdata true so the row is marked as being
					// modified.
					case 100961:
					case 100993:
						if (supplier_id == 0) {
							getCityList(regionId,true,order_id);
						} else {
							getCompanyPay(supplier_id,order_id,true,regionId);

						}
						break;
					case 100962:
						Toast.makeText(context, "订单物品返回购物车失败", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
			
			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				progressDialog.dismiss();
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
				progressDialog.dismiss();
			}

			@Override
			public void onFinished() {
				
			}
		});
		
		
	}


	/** 再来一单 */
	private void initagain_order(final int order_id, final int supplier_id, final String regionId) {
		// Reorder request; unlike modification it shows no progress dialog, and its error and
		// cancel callbacks do nothing.
		RequestParams params = new RequestParams(
				ApiUtils.getUserTokenUrl(context,
						"https://api.store.example/Service/Order/againOrder"));

		params.addBodyParameter("user_id", MyPreferenceManager.getUserId(context));
		params.addBodyParameter("order_id", String.valueOf(order_id));
		params.addBodyParameter("supplier_id", String.valueOf(supplier_id));
		params.addBodyParameter("region_id", regionId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String response) {
				HttpResult result = new Gson().fromJson(response, HttpResult.class);
				if (result.isSuccess()) {
					JSONObject object = new JSONObject(
							(Map<String, ?>) result.getData());
					int code = object.optInt("code");
					switch (code) {
					case 101013:
						ToastUtil.showShort(context, "此订单不属于该会员");
						break;
					case 100119:
						ToastUtil.showShort(context, "您有正在修改的订单，请完成后再选再来一单");
						break;
					// Code 101037 accepts the reorder and, as in modification, branches on
					// supplier_id 0, but passes isUpdata false so no row status changes.
					case 101037:
						if (supplier_id == 0) {
							getCityList(regionId,false,order_id);
						} else {
							getCompanyPay(supplier_id,order_id,false,regionId);
						}
						break;
					// Any code outside the listed ones reports that the reorder failed.
					default:
						ToastUtil.showShort(context, "再来一单失败");
					}
				}
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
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
	 * 获取装饰公司信息
	 */
	private void getCompanyPay(final int supplier_id, final int order_id, final boolean isUpdata, final String regionId) {
		// Fetches the shop's details; only code 101017 switches screens, after confirming the shop
		// is open.
		RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(context,
				"https://api.store.example/Service/UsersPrivate/supplierDetail"));
		params.addBodyParameter("user_id",
				MyPreferenceManager.getUserId(context));
		params.addBodyParameter("supplier_id",
				supplier_id + "");
		params.addBodyParameter("region_id", regionId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				HttpResult httpResult = new Gson().fromJson(result.toString(),
						HttpResult.class);
				if (httpResult.isSuccess()) {
					JSONObject jsonObject = new JSONObject(
							(Map<String, ?>) httpResult.getData());
					int code = jsonObject.optInt("code");
					switch (code) {
					// A -203 reply logs in again and repeats this lookup with the same arguments.
					case -203:
						// 重新登录后重试
						if (HttpLogin.login(context)) {
							getCompanyPay(supplier_id, order_id, isUpdata, regionId);
						}
						break;
					case -202:
						ShowDialogToLogin.show(context);
						break;
					case 101017: {
						ShopSiteDetail detail = null;
						ShopSite shopSite = null;
						try {
							// The detail object sits two levels down, under data.data of the raw
							// response, and its supplier_info field holds a JSON string that is
							// parsed again into ShopSite.
							JSONObject object = new JSONObject(result)
									.getJSONObject("data").optJSONObject("data");
							detail = new Gson().fromJson(object.toString(),
									ShopSiteDetail.class);
							String supplierInfo = object.optString("supplier_info");
							shopSite = new Gson().fromJson(supplierInfo.toString(),
									ShopSite.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The supplier id is set from the argument instead of being taken from the
						// parsed data.
						shopSite.setSupplier_id(supplier_id);
						// A shop_closed value other than "1" means open; when closed, the server's
						// closing comment is shown and nothing is stored.
						if (!detail.getShop_closed().equals("1")) {//店铺开门
							// For a modification, every row with this order id is set to "99" so
							// it redraws as being modified.
							if (isUpdata) {
								for (int i = 0; i < data.size(); i++) {
									if(data.get(i).getOrder_id() == order_id) {
										data.get(i).setOrder_status("99");
									}
								}
								notifyDataSetChanged();
							}
						// The shop's id, name, payment flag, address, status and phone are saved
						// to preferences, and the region id goes into MyApplication before the
						// screen switch reads them.
						MyPreferenceManager.setSupplier_id(context,shopSite.getSupplier_id());
						MyPreferenceManager.setCompany_name(context,shopSite.getCompany_name());
						MyPreferenceManager.setCompany_pay(context,
								shopSite.getCompany_pay());
						MyPreferenceManager
								.setAddress(context, shopSite.getAddress());
						MyPreferenceManager
								.setStatus(context, shopSite.getStatus());
						MyPreferenceManager
								.setTel(context, shopSite.getTel());
						MyApplication.regionId=regionId;
						sendMsgGotoShop();
						} else {
							ToastUtil.showShort(context,
									detail.getClose_comment() + ",不能修改");
						}
					}
						break;
					case 101018:
						ToastUtil.showShort(context, "获取装饰公司信息失败");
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

	/**
	 * 获取城市分站，isUpdata区分修改订单还是再来一单
	 * 
	 * @param regionId
	 */

	private void getCityList(final String regionId, final boolean isUpdata,	final int order_id) {
		// Fetches the list of city sites; the request posts MyApplication.regionId, while the loop
		// below matches sites against the regionId argument.
		RequestParams params = new RequestParams(ApiUtils.getApiUtils(
				"https://api.store.example/Service/Goods/cityDomain"));
		params.addBodyParameter("region_id", MyApplication.regionId);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				HttpResult httpResult = new Gson().fromJson(result.toString(),
						HttpResult.class);
				if (httpResult.isSuccess()) {
					JSONObject jsonObject = new JSONObject(
							(Map<String, ?>) httpResult.getData());
					int code = jsonObject.optInt("code");
					switch (code) {
					// Code 720 carries the site array in data; sites are compared by turning each
					// numeric region_id into a string, so regionId "12" matches region_id 12.
					case 720: {
						JSONArray jsonArray = jsonObject.optJSONArray("data");
						List<CitySite> sites = new Gson().fromJson(
								jsonArray.toString(),
								new TypeToken<List<CitySite>>() {
								}.getType());
						if (sites != null) {
							for (int i = 0; i < sites.size(); i++) {
								if (regionId.equals(sites.get(i).getRegion_id()
										+ "")) {
									// is_open 1 means the city site is open; otherwise a toast
									// reports it is not open and nothing is stored.
									if (sites.get(i).getIs_open() == 1) {
										if (isUpdata) {
											for (int a = 0; a < data.size(); a++) {
												if (data.get(a).getOrder_id() == order_id) {
													data.get(a).setOrder_status("99");
												}
											}
											notifyDataSetChanged();
										}
										// A city site order is saved as supplier id 0 with
										// company_pay "0", using the site's city and region names.
										MyPreferenceManager.setSupplier_id(
												context, 0);
										MyPreferenceManager.setCompany_name(
												context, sites.get(i)
														.getCity_name());
										MyPreferenceManager.setCity_name(
												context, sites.get(i)
														.getRegion_name());
										MyPreferenceManager.setCompany_pay(
												context, "0");
										MyApplication.regionId=regionId;
										// The loop does not stop after a match, so two sites with
										// the same region id would switch screens twice.
										sendMsgGotoShop();
									} else {
										ToastUtil.showShort(context,
												"当前城市站点未开");
									}
								}
							}
						}
					}
						break;
					case 101:
						ToastUtil.showShort(context, "获取地区分站失败");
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
	/**
	 * 通知主界面切换到商城，并关闭订单中心
	 */
	private void sendMsgGotoShop() {

		// The first message asks the main screen to show its shop page, with a JSON payload whose
		// showpop, style and cat_id_goods_classify values are read by the handler.
		Message msg = new Message();
		msg.what = MainActivity_clear.SHOP_POS;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("showpop", 1);
			jsonObject.put("style", 1);
			jsonObject.put("cat_id_goods_classify", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.obj = jsonObject;
		MainActivity_clear.handler.sendMessage(msg);

		// A second message asks the main screen to refresh its site, using the preferences and
		// region id saved just before this call.
		Message msg1 = new Message();
		msg1.what = MainActivity_clear.REFRESH_SITE;
		MainActivity_clear.handler.sendMessage(msg1);
		// The order center activity is reached through a static field and finished only if it is
		// set, so the main screen's shop page is what remains visible.
		if(OrderCenterActivity.ordersCenterActivity!=null){
			OrderCenterActivity.ordersCenterActivity.finish();
		}
	}
}
