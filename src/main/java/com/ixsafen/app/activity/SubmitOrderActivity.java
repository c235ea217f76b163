/*
 * Runs the checkout screen: it loads the delivery areas for the current region, selects the first
 * address, then asks the server to price the cart and shows the returned totals. Each user choice
 * (delivery style, floor, area dialog, wallet switch, coupon) first updates a field such as
 * shipping_area_id, floor, bonus_id or switchButton_isChecked, then calls initDataCheckout again,
 * so the server always recomputes the price from these shared fields. Submitting checks name,
 * phone and address, then posts placeOrder with the same field set. After that it either opens the
 * payment popup or goes straight to order details. onActivityResult handles three things: a picked
 * contact, a Ping++ payment result and a chosen coupon. The static instance and handler are
 * public, so other code can reach this screen.
 */
package com.ixsafen.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.gc.materialdesign.views.ButtonFlat;
import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixsafen.app.R;
import com.ixsafen.app.adapter.ChangeFloorAdapter;
import com.ixsafen.app.adapter.SubmitAddressListAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.AbstractBaseAlert;
import com.ixsafen.app.dialog.DialogHasTitle;
import com.ixsafen.app.dialog.ProgressDialog;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.CheckConsignee;
import com.ixsafen.app.domin.City;
import com.ixsafen.app.domin.Coupon;
import com.ixsafen.app.domin.DeliveryAreaToChoose;
import com.ixsafen.app.domin.Order;
import com.ixsafen.app.domin.Payment;
import com.ixsafen.app.domin.Total;
import com.ixsafen.app.fragment.ShopActivity;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.popupwindow.ShowConfirmOrderPopupWindows;
import com.ixsafen.app.popupwindow.ShowPayPopUpWindows;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.AddSendMsgUtils;
import com.ixsafen.app.utils.CallPhone;
import com.ixsafen.app.utils.CityUtil;
import com.ixsafen.app.utils.PhoneNumberUtils;
import com.ixsafen.app.utils.ToastUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("ResourceAsColor")
public class SubmitOrderActivity extends BaseActivity implements
        OnClickListener, OnEditorActionListener   {

	/**
	 * Set at the start of onCreate; dialogs, toasts, popups and request callbacks use it as their
	 * Context.
	 */
	public static SubmitOrderActivity submitOrderActivity;
	private TextView tvBack, tvService, tvTitle;
	private TextView tvIconPerson, tvIconLocation, tvIconCity, tvIconCart,
			tvIconSendCheck, tvIconGetCheck, tvIconMoveGoods, tvSend, tvGet;
	private TextView text_submit_order_floor_send;
	private MaterialEditText editName, editPhone;
	private EditText editAddress, editMessage;
	private RelativeLayout RelativeLayout_shop_icon_shopping;
	private TextView tvTotalNumber, tvPaymoney;
	private LinearLayout linearLayout_checkout_floor;
	private TextView ButtonRectangle_address_book;
	private TextView ButtonRectangle_address, getBtnNext, btnNext, button_add_msg;
	private LinearLayout layoutSend, layoutGet;
	/**
	 * One dialog instance is shared by every request. It is shown before loading or submitting and
	 * dismissed in the request callbacks.
	 */
	private ProgressDialog progressDialog = new ProgressDialog();
	private TextView textView_arrow_right;
	private LinearLayout linearLayout_number_floor;
	private TextView editStairNumber;
	/**
	 * username is filled from a picked contact; tel is overwritten from the placeOrder response.
	 */
	private String username, tel;
	/**
	 * Phone numbers of the most recently picked contact; cleared before each pick is read.
	 */
	private List<String> usernumber = new ArrayList<>();
	/**
	 * Holds the strings "1" to "40", added in onCreate and listed in the floor popup.
	 */
	private List<String> stair_floor = new ArrayList<>();
	/**
	 * Groups built from the shippingArea response. Each group holds the addresses of one inner
	 * JSON array, and entries are only ever appended.
	 */
	private List<DeliveryAreaToChoose> deliveryAreaToChooseList = new ArrayList<>();
	private ImageView image_more_address, SwitchButton_virtual_money;
	private SubmitAddressListAdapter listViewonesendAdapter;
	// 商品列表总价
	private TextView textView_goods_price;
	// 送货费
	private TextView textView_shipping_fee;
	// 订单最终价格、优惠券金额
	private TextView TextView_market_price, textView_Coupons_for_now;
	private TextView textView_goods_move_name, textView_goods_move;
	private TableRow table_Disbursements, TableRow_virtual_money_money;
	private LinearLayout LinearLayout_coupon;
	/**
	 * Created in initView. what 1 sets progressBar to msg.arg1 as a percentage; what 2 puts the
	 * "address" value of a JSONObject in msg.obj into editAddress.
	 */
	public static Handler handler;
	private TextView textView_Disbursements;
	private TextView button_coupon;
	private DeliveryAreaToChoose deliveryAreaToChoose;
	/**
	 * Latest totals from checkOrder; replaced on every successful pricing response.
	 */
	private Total total = new Total();
	/**
	 * Order parsed from the placeOrder response. It keeps its previous value if parsing fails.
	 */
	private Payment order_payment = new Payment();
	/**
	 * Static; built only on the path that opens the payment popup.
	 */
	public static Order order;
	private TextView textView_pay_goods_price;
	private TableRow tableRow_coupon, tableRow_activity;
	private LinearLayout LinearLayout_image_all_price;
	private TextView textView_virtual_money;
	private ProgressBar progressBar;
	private TextView textView_no1_address;
	/**
	 * shipping_area_id and shipping_region_id stay 0 until an address is loaded, and both are sent
	 * to checkOrder and placeOrder.
	 */
	private int shipping_area_id;
	private int shipping_region_id;
	private TextView textView_coupon_money;
	private LinearLayout linearLayout_virtual_money_money;
	/**
	 * Coupon last returned by CouponActivity; its bonus_id is passed back when the coupon screen
	 * is opened again.
	 */
	private Coupon coupon;
	private CheckConsignee checkConsignee = new CheckConsignee();

	/**
	 * True only after style 3 in ChangeShippingMethod. While it is false, every request sends
	 * floor "1".
	 */
	private boolean ischeckatairs = false;

	/**
	 * True only after style 2. While it is set, the fixed shipping id 21 is sent instead of
	 * shipping_id.
	 */
	private boolean isorder_get = false;

	/**
	 * The can_virtual_money string from the last pricing response. It is sent only while
	 * switchButton_isChecked is true, and "0" is sent otherwise.
	 */
	private String virtual_money;

	/**
	 * Toggled by tapping the switch, and overwritten on each pricing response from the server's
	 * virtual_money_used.
	 */
	private boolean switchButton_isChecked = false;


	/**
	 * Sent until the first address from initCheckoutAddress, or an address picked in the dialog,
	 * replaces it.
	 */
	private int shipping_id = 22;

	private String order_id;

	/**
	 * Holds the checkOrder total first, then the placeOrder order_amount.
	 */
	private double amount;

	private String orderNo;

	private String consignee;

	/**
	 * Set to "7" or "0" in initPlace_order and read back in its response to choose the next
	 * screen.
	 */
	private String payment;

	private String shipping_name;

	// 不限尺寸的测量规格
	private int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

	/**
	 * parent_id of the city whose id equals MyApplication.regionId; stays "" when no city matches.
	 */
	private String province = "";

	/**
	 * Floor number as text, sent to checkOrder only while ischeckatairs is true.
	 */
	private String floor = "1";

	/**
	 * "0" is sent when no coupon has been applied.
	 */
	private String bonus_id = "0";

	// 保留两位小数
	private DecimalFormat df = new DecimalFormat("0.00");


    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Assigned before super.onCreate, so the static instance is already set when initView and
    	// the request callbacks use it.
    	submitOrderActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		MyApplication.getInstance().addActivity(this);

		// i runs from 1 to 40 inclusive, giving 40 floor choices.
		for (int i = 1; i < 41; i++) {
			stair_floor.add(String.valueOf(i));
		}

		initView();

		// Dismissed by the initCheckoutAddress callbacks; initDataCheckout shows it again for
		// pricing.
		progressDialog.show(submitOrderActivity);
		// Only this chain passes true to initDataCheckout (through the code 90 branch), which is
		// why name, phone and address are filled from the server just once.
		initCheckoutAddress();

	}

	/**
	 * 视图初始化
	 */
	private void initView() {

		tvBack = (TextView) findViewById(R.id.text_title_back);
		tvService = (TextView) findViewById(R.id.text_title_service);
		tvTitle = (TextView) findViewById(R.id.text_title);
		tvIconPerson = (TextView) findViewById(R.id.text_submit_order_icon_person);
		editName = (MaterialEditText) findViewById(R.id.edit_submit_order_name);
		editPhone = (MaterialEditText) findViewById(R.id.edit_submit_order_phoneNumber);
		tvIconLocation = (TextView) findViewById(R.id.text_submit_order_icon_location);
		tvIconCity = (TextView) findViewById(R.id.text_submit_order_icon_city);
		editMessage = (EditText) findViewById(R.id.edit_submit_order_remark);
		RelativeLayout_shop_icon_shopping = (RelativeLayout) findViewById(R.id.RelativeLayout_shop_icon_shopping);
		tvIconCart = (TextView) findViewById(R.id.text_fragment_shop_icon_shopping_cart);
		tvTotalNumber = (TextView) findViewById(R.id.text_fragment_shop_total_numbers);
		tvPaymoney = (TextView) findViewById(R.id.text_fragment_shop_pay_money);
		ButtonRectangle_address_book = (TextView) findViewById(R.id.ButtonRectangle_address_book);
		ButtonRectangle_address = (TextView) findViewById(R.id.ButtonRectangle_address);
		btnNext = (TextView) findViewById(R.id.btn_fragment_shop_ok);
		button_add_msg = (TextView) findViewById(R.id.button_add_msg);
		linearLayout_checkout_floor = (LinearLayout) findViewById(R.id.linearLayout_checkout_floor);
		tvIconSendCheck = (TextView) findViewById(R.id.text_submit_order_icon_send_check);
		tvIconGetCheck = (TextView) findViewById(R.id.text_submit_order_icon_get_check);
		tvIconMoveGoods = (TextView) findViewById(R.id.text_submit_order_icon_move_goods);
		tvSend = (TextView) findViewById(R.id.text_submit_order_send);
		tvGet = (TextView) findViewById(R.id.text_submit_order_get);
		text_submit_order_floor_send = (TextView) findViewById(R.id.text_submit_order_floor_send);
		layoutSend = (LinearLayout) findViewById(R.id.layout_submit_order_send);
		layoutGet = (LinearLayout) findViewById(R.id.layout_submit_order_get);
		textView_arrow_right = (TextView) findViewById(R.id.textView_arrow_right);
		linearLayout_number_floor = (LinearLayout) findViewById(R.id.linearLayout_number_floor);
		editStairNumber = (TextView) findViewById(R.id.editStairNumber);
		image_more_address = (ImageView) findViewById(R.id.image_more_address);
		SwitchButton_virtual_money = (ImageView) findViewById(R.id.SwitchButton_virtual_money);
		editAddress = (EditText) findViewById(R.id.editAddress);
		textView_Disbursements = (TextView) findViewById(R.id.textView_Disbursements);
		textView_pay_goods_price = (TextView) findViewById(R.id.textView_pay_goods_price);
		textView_goods_price = (TextView) findViewById(R.id.textView_goods_price);
		textView_shipping_fee = (TextView) findViewById(R.id.textView_shipping_fee);
		textView_virtual_money = (TextView) findViewById(R.id.textView_virtual_money);
		textView_Coupons_for_now = (TextView) findViewById(R.id.textView_Coupons_for_now);
		textView_goods_move_name = (TextView) findViewById(R.id.textView_goods_move_name);
		textView_goods_move = (TextView) findViewById(R.id.textView_goods_move);
		TextView_market_price = (TextView) findViewById(R.id.TextView_market_price);

		button_coupon = (TextView) findViewById(R.id.button_coupon);
		LinearLayout_image_all_price = (LinearLayout) findViewById(R.id.LinearLayout_image_all_price);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		textView_coupon_money = (TextView) findViewById(R.id.textView_coupon_money);

		linearLayout_virtual_money_money = (LinearLayout) findViewById(R.id.linearLayout_virtual_money_money);
		LinearLayout_coupon = (LinearLayout) findViewById(R.id.LinearLayout_coupon);
		table_Disbursements = (TableRow) findViewById(R.id.table_Disbursements);
		TableRow_virtual_money_money = (TableRow) findViewById(R.id.TableRow_virtual_money_money);
		tableRow_coupon = (TableRow) findViewById(R.id.tableRow_coupon);
		tableRow_activity = (TableRow) findViewById(R.id.tableRow_activity);
		textView_no1_address = (TextView) findViewById(R.id.textView_no1_address);

		// Every city is compared; if several share the region id, the last match sets the label
		// and province.
		List<City> city = CityUtil.getCity(submitOrderActivity);
		for (int i = 0; i < city.size(); i++) {
			if (city.get(i).getRegion_id() == Integer.valueOf(MyApplication.regionId)) {
				textView_no1_address.setText(city.get(i).getRegion_name());
				province = city.get(i).getParent_id();
			}
		}

		tvTitle.setText("提交订单");

		// The label agrees with the payment value in initPlace_order: preference "1" sends payment
		// 7, and anything else sends 0.
		if (MyPreferenceManager.getCompanyPay(this).equals("1")) {
			btnNext.setText("企业支付");
		} else {
			btnNext.setText("提交订单");
		}

		// Any supplier id other than "0" hides the activity, coupon, wallet and payable rows,
		// along with the discount texts.
		if (!String.valueOf(MyPreferenceManager.getSupplier_id(this)).equals("0")) {
			tableRow_activity.setVisibility(View.GONE);
			tableRow_coupon.setVisibility(View.GONE);
			TableRow_virtual_money_money.setVisibility(View.GONE);
			table_Disbursements.setVisibility(View.GONE);
			LinearLayout_image_all_price.setVisibility(View.GONE);
			LinearLayout_coupon.setVisibility(View.GONE);
			linearLayout_virtual_money_money.setVisibility(View.GONE);
			textView_goods_move_name.setVisibility(View.GONE);
			textView_goods_move.setVisibility(View.GONE);
		}

		// The badge copies the cart count text from ShopActivity's static view; an empty count
		// hides it.
		if (ShopActivity.tvTotalNumber.getText().toString().trim().equals("")) {
			tvTotalNumber.setVisibility(View.GONE);
		} else {
			tvTotalNumber.setVisibility(View.VISIBLE);
			tvTotalNumber.setText(ShopActivity.tvTotalNumber.getText().toString().trim());
		}

		// The activity itself is the click listener for all of these views, and onClick dispatches
		// by view id.
		RelativeLayout_shop_icon_shopping.setOnClickListener(this);
		linearLayout_checkout_floor.setOnClickListener(this);
		tvTotalNumber.setOnClickListener(this);
		tvIconCart.setOnClickListener(this);

		ButtonRectangle_address_book.setOnClickListener(this);
		ButtonRectangle_address.setOnClickListener(this);
		button_add_msg.setOnClickListener(this);
		btnNext.setOnClickListener(this);

		layoutSend.setOnClickListener(this);
		layoutGet.setOnClickListener(this);

		editPhone.setOnEditorActionListener(this);
		editName.setOnEditorActionListener(this);
		tvBack.setOnClickListener(this);
		tvService.setOnClickListener(this);
		image_more_address.setOnClickListener(this);
		SwitchButton_virtual_money.setOnClickListener(this);
		LinearLayout_coupon.setOnClickListener(this);
		button_coupon.setOnClickListener(this);

		// The icon views show glyphs from this asset font, including the checked and unchecked
		// marks that ChangeShippingMethod sets.
		Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		tvBack.setTypeface(iconfont);
		tvService.setTypeface(iconfont);
		tvIconPerson.setTypeface(iconfont);
		textView_arrow_right.setTypeface(iconfont);
		tvIconLocation.setTypeface(iconfont);
		tvIconCity.setTypeface(iconfont);
		tvIconCart.setTypeface(iconfont);
		tvIconSendCheck.setTypeface(iconfont);
		tvIconGetCheck.setTypeface(iconfont);
		tvIconMoveGoods.setTypeface(iconfont);

		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					int ms = msg.arg1; // 将 int 类的 msg.arg1 字段的值赋给 ms
					progressBar.setProgress(ms);
					break;
				case 2:

					// msg.obj must be a JSONObject; optString gives "" when "address" is missing,
					// which clears the field.
					JSONObject obj = (JSONObject) msg.obj;
					editAddress.setText(obj.optString("address")); 

					break;
				}
				// Runs after both cases and for any other what value.
				super.handleMessage(msg);
			};
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonRectangle_address_book:
			// 返回手机通讯录
			Intent it = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// Request code 0 is the one onActivityResult matches for a picked contact.
			startActivityForResult(it, 0);

			break;
		case R.id.ButtonRectangle_address:
			ShowPopAddress();
			break;
		case R.id.image_more_address:// 老地址
			// Started without a result, so this screen gets nothing back from it.
			Intent intent = new Intent(submitOrderActivity, OldAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_submit_order_send:
			// Passing false reprices without overwriting the name, phone and address the user may
			// have edited.
			ChangeShippingMethod(1);
			initDataCheckout(false);
			break;
		case R.id.layout_submit_order_get:
			ChangeShippingMethod(2);
			initDataCheckout(false);
			break;
		case R.id.linearLayout_checkout_floor:
			// floor is read from the floor label before the request, so the price uses the floor
			// currently shown.
			ChangeShippingMethod(3);
			floor = editStairNumber.getText().toString().trim();
			initDataCheckout(false);

			// Measuring with an unspecified spec gives the row's natural width, and the floor
			// popup uses that width.
			linearLayout_checkout_floor.measure(spec, spec);
			int floorLayoutWidth = linearLayout_checkout_floor.getMeasuredWidth();
			// 在控件下面显示,第二个参数填控件
			showPop(this, linearLayout_checkout_floor, floorLayoutWidth, stair_floor);
			break;

		case R.id.button_add_msg:
			AddSendMsgUtils.initshowPopAddMsg(submitOrderActivity, editMessage);
			break;
		case R.id.SwitchButton_virtual_money:
			// The flag and background are flipped together: setBackground on API 16 and up,
			// setBackgroundDrawable below. The pricing response may then reset both from
			// virtual_money_used.
			if (switchButton_isChecked) {
				switchButton_isChecked = false;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					SwitchButton_virtual_money.setBackground(getResources().getDrawable(R.drawable.button_off));
				} else {
					SwitchButton_virtual_money.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_off));
				}
				initDataCheckout(false);
			} else {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					SwitchButton_virtual_money.setBackground(getResources().getDrawable(R.drawable.button_on));
				} else {
					SwitchButton_virtual_money.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_on));
				}
				switchButton_isChecked = true;
				initDataCheckout(false);
			}
			break;
		// Both views open CouponActivity with request code 99. They pass the current coupon's
		// bonus_id, or "0" when there is no coupon or it has no id.
		case R.id.LinearLayout_coupon:
		case R.id.button_coupon:
			Intent itCoupon = new Intent(this, CouponActivity.class);
			if (coupon != null) {
				if (coupon.getBonus_id() != null) {
					itCoupon.putExtra("bonus_id", coupon.getBonus_id());
				} else {
					itCoupon.putExtra("bonus_id", "0");	
				}
			} else {
				itCoupon.putExtra("bonus_id", "0");
			}
		
			startActivityForResult(itCoupon, 99);
			break;
		case R.id.RelativeLayout_shop_icon_shopping:
			ShowShopList();
			break;
		case R.id.text_fragment_shop_icon_shopping_cart:
			ShowShopList();
			break;
		case R.id.text_fragment_shop_total_numbers:
			ShowShopList();
			break;
		// Made unclickable here and clickable again only when validation fails, placeOrder reports
		// failure, or the retry after -203 does not happen.
		case R.id.btn_fragment_shop_ok:
			btnNext.setClickable(false);
			progressDialog.show(SubmitOrderActivity.this);
			GoSubmitOrderOK();
			break;
		case R.id.text_title_back:
			finish();
			break;
		case R.id.text_title_service:
			CallPhone.inputPhone(this);
			break;
		default:
			break;
		}
	}


	private void initCheckoutAddress() {
		// Posts region_id to shippingArea to get the address groups and their shipping fee
		// settings.
		RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(this, "https://api.shop.example/Service/GoodsCart/shippingArea"));
		params.addBodyParameter("region_id", MyApplication.regionId);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				// Dismissed as soon as the response arrives; initDataCheckout shows it again if
				// pricing follows.
				progressDialog.dismiss();
				// Gson turns the untyped data field into a Map, which is wrapped in a JSONObject
				// to read "code". A response that is not a success shows nothing.
				HttpResult result = new Gson().fromJson(s, HttpResult.class);
				if (result.isSuccess()){
					JSONObject j = new JSONObject((Map) result.getData());
					int code =  j.optInt("code");
					switch (code){
						// Code 90 carries data.data as an array of arrays; each inner array
						// becomes one DeliveryAreaToChoose group.
						case 90:
							try {
								// The raw string is parsed again because the nested arrays are
								// needed as JSONArray objects, not as Gson maps.
								JSONArray jsonArray = new JSONObject(s).getJSONObject("data").getJSONArray("data");

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONArray jsonArray2 = jsonArray.getJSONArray(i);
									DeliveryAreaToChoose.Address address = new DeliveryAreaToChoose.Address();
									List<DeliveryAreaToChoose.Address> addressList = new ArrayList<>();
									for (int j1 = 0; j1 < jsonArray2.length(); j1++) {
										JSONObject jsonObject3 = jsonArray2.getJSONObject(j1);
										address = new Gson().fromJson(jsonObject3.toString(), DeliveryAreaToChoose.Address.class);
										address.setIschecked(false);

										addressList.add(address);
									}

									deliveryAreaToChoose = new DeliveryAreaToChoose();
									deliveryAreaToChoose.setAddresses(addressList);

									// Each inner array must hold at least one address, since its
									// first entry supplies the group heading. For example,
									// base_fee 5 and free_money 99 give "以下地区运费5元" and
									// "（满99元免运费)".
									deliveryAreaToChoose.setDelivery_name("以下地区运费" + addressList.get(0).getShippingConfig().getBase_fee() + "元");
									deliveryAreaToChoose.setDelivery_name2("（满" + addressList.get(0).getShippingConfig().getFree_money() + "元免运费)");

									deliveryAreaToChooseList.add(deliveryAreaToChoose);
								}

								// The first address of the first group becomes the default
								// selection. Its ids go into the shared fields and its region name
								// goes onto the address button.
								shipping_area_id = Integer.valueOf(deliveryAreaToChooseList.get(0).getAddresses().get(0).getShipping_area_id());
								shipping_id= Integer.valueOf(deliveryAreaToChooseList.get(0).getAddresses().get(0).getShipping_id());

								ButtonRectangle_address.setText(deliveryAreaToChooseList.get(0).getAddresses().get(0).getRegion_name());
								shipping_region_id = Integer.valueOf(deliveryAreaToChooseList.get(0).getAddresses().get(0).getRegion_id());
								deliveryAreaToChooseList.get(0).getAddresses().get(0).setIschecked(true);
								// First pricing call, with isfrist true, so the consignee fields
								// are filled from the response.
								initDataCheckout(true);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						// Code 91 shows a fixed toast and leaves the address list empty.
						case 91:
							ToastUtil.showShort(submitOrderActivity,"获取地区送货上楼费用列表失败");
							break;
						default:
							ToastUtil.showjsonError(submitOrderActivity);
							break;
					}
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				ToastUtil.showError(submitOrderActivity);
				progressDialog.dismiss();
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
				progressDialog.dismiss();
			}

			// onFinished follows the other callbacks, so the dialog is dismissed whatever the
			// outcome.
			@Override
			public void onFinished() {
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * 初始化列表页
	 */
	private void initDataCheckout(final boolean isfrist) {
		// Shown on every pricing call. The 100902, default and error paths dismiss it; the -203
		// and -202 branches do not dismiss it here.
		progressDialog.show(submitOrderActivity);

		RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(this, "https://api.shop.example/Service/GoodsCart/checkOrder"));
		// The body is rebuilt from the current fields on every call, so each selection change only
		// needs to update a field before calling this.
		params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
		params.addBodyParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(this)));
		params.addBodyParameter("region_id", MyApplication.regionId);
		params.addBodyParameter("shipping_region_id", String.valueOf(shipping_region_id));

		params.addBodyParameter("shipping_area_id", String.valueOf(shipping_area_id));

		// When the "get" option is active the fixed id 21 is sent; otherwise the selected
		// address's shipping_id is sent.
		if (isorder_get) {
			params.addBodyParameter("shipping_id", String.valueOf(21));
		} else {
			params.addBodyParameter("shipping_id", String.valueOf(shipping_id));
		}

		// For example, style 3 with floor "5" sends "5", while style 1 sends "1" even if floor
		// still holds "5".
		if (ischeckatairs) {
			params.addBodyParameter("floor", String.valueOf(floor));
		} else {
			params.addBodyParameter("floor", String.valueOf(1));
		}

		if (switchButton_isChecked) {
			params.addBodyParameter("virtual_money",virtual_money);
		} else {
			params.addBodyParameter("virtual_money", "0");
		}
		params.addBodyParameter("bonus_id", bonus_id);

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				HttpResult result = new Gson().fromJson(s, HttpResult.class);
				if (result.isSuccess()){
					JSONObject j = new JSONObject((Map) result.getData());
					int code =  j.optInt("code");
					switch (code){
						// 100902 is the only code that reads the body and updates the screen.
						case  100902:
							progressDialog.dismiss();
							SetNamePhoneAddress(s,isfrist);
							break;
						// If HttpLogin.login returns true, the same request is repeated with the
						// same isfrist value.
						case -203:
							if (HttpLogin.login(SubmitOrderActivity.this)) {
								initDataCheckout(isfrist);
							}
							break;
						case  -202:
							ShowDialogToLogin.show(SubmitOrderActivity.this);
							break;

						default:
							ToastUtil.showjsonError(submitOrderActivity);
							progressDialog.dismiss();
							break;
					}
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				ToastUtil.showError(submitOrderActivity);
				progressDialog.dismiss();
			}

			// Both are empty, so the dialog is handled only by onSuccess and onError.
			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onFinished() {
			}
		});

	}


	/**
	 * Only the first load copies name, phone and address from the server; both first and later
	 * loads update the coupon count and totals. A JSONException is caught here and printed.
	 */
	private void SetNamePhoneAddress(String s, boolean isfrist) {
		try {
			if (isfrist) {


				// data.data is the checkout object holding bonus_list_info, consignee and total.
				JSONObject jsonObject2 = new JSONObject(s).optJSONObject("data").optJSONObject("data");

				// optString turns a JSON null into the text "null", which is what this check
				// compares. For example, three coupons give "3张可用".
				if (!jsonObject2.optString("bonus_list_info").equals("null")) {
					JSONArray jsonArray = jsonObject2.optJSONArray("bonus_list_info");
					button_coupon.setText(String.valueOf(jsonArray.length()) + "张可用");

				}else {
					button_coupon.setText("0张可用");
				}

				JSONObject jsonObject3 = jsonObject2.optJSONObject("consignee");
				// The consignee object is mapped to CheckConsignee. An empty value, or the text
				// "null", clears the matching field.
				checkConsignee = new Gson().fromJson(jsonObject3.toString().trim(), CheckConsignee.class);
				if (checkConsignee.getConsignee().toString().trim().equals("") || checkConsignee.getConsignee().toString().toString().trim().equals("null")) {
					editName.setText("");
				} else {
					editName.setText("" + checkConsignee.getConsignee());
				}

				if (checkConsignee.getMobile().toString().trim().equals("") || checkConsignee.getMobile().toString().trim().equals("null")) {
					editPhone.setText("");
				} else {
					editPhone.setText( "" + checkConsignee.getMobile().toString().trim());
					
				}

				// 加入地址
				if (checkConsignee.getAddress().toString().trim().equals("") || checkConsignee.getAddress().toString().trim().equals("null")) {
					editAddress.setText("");
				} else {
					editAddress.setText("" + checkConsignee.getAddress());
				}
			}

			// Called on every successful pricing response, not only the first.
			setTextVirtualMoney(s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	private void setTextVirtualMoney(String s) throws JSONException {

		// data.data.total must exist; getJSONObject throws JSONException otherwise, and the caller
		// catches it.
		JSONObject jsonObject = new JSONObject(s).getJSONObject("data").getJSONObject("data").getJSONObject("total");
		total = null;
		total = new Gson().fromJson(jsonObject.toString(), Total.class);


// 是否包含零钱
		if (total.getVirtual_money_used() == 1) {
			textView_virtual_money.setText("-" +"￥"+ total.getVirtual_money_cost());
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				SwitchButton_virtual_money.setBackground(getResources().getDrawable(R.drawable.button_on));
			} else {
				SwitchButton_virtual_money.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_on));
			}
			switchButton_isChecked = true;
		} else {
			textView_virtual_money.setText("-" +"￥"+ "0.00");
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				SwitchButton_virtual_money.setBackground(getResources().getDrawable(R.drawable.button_off));
			} else {
				SwitchButton_virtual_money.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_off));
			}
			switchButton_isChecked = false;
		}

		// 可用零钱
		virtual_money =total.getCan_virtual_money().toString().trim();

		// Only the exact text "0.00" makes the switch unclickable.
		if (virtual_money.equals("0.00")) {
			SwitchButton_virtual_money.setClickable(false);
		} else {
			SwitchButton_virtual_money.setClickable(true);
		}

		// 总打折
		if (!total.getDiscount().toString().trim().equals("0.00")) {
			JSONObject jsonObject2 = jsonObject.getJSONObject("discount_list");
			textView_goods_move_name.setText(jsonObject2.optString("act_name").trim());
			textView_goods_move.setText("- ￥ " + jsonObject2.optString("discount_item").trim());
		} else {
			textView_goods_move_name.setVisibility(View.GONE);
			textView_goods_move.setVisibility(View.GONE);
		}

		// 商品总价
		textView_goods_price.setText("￥" + total.getGoods_price());
		// 快递费
		textView_shipping_fee.setText( "￥" + total.getShipping_floor_fee());
		// 订单总共最终价格
		TextView_market_price.setText("￥" + total.getAmount());

		tvPaymoney.setText("实付款：￥" + total.getAmount());

		// 使用优惠券
		textView_Coupons_for_now.setText(" - ￥"+total.getBonus());

		// Double.valueOf requires the amount text to be numeric.
		amount = Double.valueOf(total.getAmount());

		textView_Disbursements.setText("实付款：￥" + total.getAmount());
		// Savings are goods price plus floor fee minus amount, shown to two places. For example,
		// 100.00 + 10.00 - 85.50 shows "优惠：￥24.50".
		textView_pay_goods_price.setText("优惠：￥" + df.format(Double.valueOf(Double.valueOf(total.getGoods_price()) + Double.valueOf(total.getShipping_floor_fee()) - Double.valueOf(total.getAmount()))));
		
		// Amount divided by goods price plus floor fee, rounded half up to two places. For
		// example, 85.50 / 110.00 = 0.777… becomes 0.78 and then progress 78. A zero divisor makes
		// div throw ArithmeticException.
		double payRatio = div(Double.valueOf(total.getAmount()), Double.valueOf(total.getGoods_price()) + Double.valueOf(total.getShipping_floor_fee()), 2);
		// Progress goes through the handler as what 1, which sets progressBar to arg1.
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = (int) (100 * payRatio);
		handler.sendMessage(msg);
	}


	/**
	 * 确认并提交数据至服务器
	 */
	private void GoSubmitOrderOK() {
		// The checks run in order and stop at the first failure. A failure marks the field,
		// dismisses the dialog and re-enables btnNext. Only when all pass does initPlace_order
		// run.
		if (editName.getText().toString().trim().equals("")) {
			editName.setError("请输入收货人姓名");
			editName.setFocusable(true);
			editName.setBottomTextSize(20);
			progressDialog.dismiss();
			btnNext.setClickable(true);
		} else if (editPhone.getText().toString().trim().equals("")) {
			editPhone.setError("收货人电话为空");
			editPhone.setFocusable(true);
			editPhone.setBottomTextSize(20);
			progressDialog.dismiss();
			btnNext.setClickable(true);
		} else if (!editPhone.getText().toString().trim().matches(PhoneNumberUtils.telRegex)) {
			editPhone.setError("手机号码不正确");
			editPhone.setFocusable(true);
			editPhone.setBottomTextSize(20);
			progressDialog.dismiss();
			btnNext.setClickable(true);
		} else if (editAddress.getText().toString().trim().equals("")) {
			editAddress.setFocusable(true);
			editAddress.setError("收货人地址不能为空");
			ToastUtil.showShort(submitOrderActivity, "收货人地址不能为空");
			progressDialog.dismiss();
			btnNext.setClickable(true);
		} else {
			initPlace_order();
		}

	}

	/**
	 * 收货手机号捆绑选择列表
	 */
	private void initshowPopPhone(final List<String> data) {
		// Lists a contact's numbers in a dialog. Picking one removes dashes and spaces, so
		// "123-4567 890" becomes "1234567890".
		View contentView = LayoutInflater.from(this).inflate(R.layout.select_phonenumber, null);
		ListView listView = (ListView) contentView.findViewById(R.id.select_phone_number);

		ChangeFloorAdapter adapter = new ChangeFloorAdapter(data, this);
		listView.setAdapter(adapter);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(contentView).show();

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editPhone.setText("" + data.get(position).replaceAll("-", "").replaceAll(" ", "").trim());
				dialog.dismiss();
			}
		});

	}

	/**
	 * 显示确认订单东西信息
	 */
	private void ShowShopList() {
		// Builds the popup from ShopActivity's static goods list and the current count, payable
		// and button texts. Its confirm button closes the popup and goes straight to validation
		// and submit.
		getBtnNext = ShowConfirmOrderPopupWindows.showConfirmOrderPopupWindows(RelativeLayout_shop_icon_shopping, submitOrderActivity, ShopActivity.goodsListModelList, tvTotalNumber.getText().toString().trim(), tvPaymoney.getText().toString().trim(), btnNext.getText().toString().trim());
		getBtnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowConfirmOrderPopupWindows.popupWindow.dismiss();
				progressDialog.show(SubmitOrderActivity.this);
				GoSubmitOrderOK();
			}
		});
	}

	/**
	 * 改变送货方式
	 * 
	 * @param style
	 */

	@SuppressLint("ResourceAsColor")
	private void ChangeShippingMethod(int style) {

		// All three options are first reset to unchecked gray and the floor picker is hidden, so
		// only the chosen option ends up checked.
		tvIconMoveGoods.setText(getResources().getString(R.string.radio_button_unchecked));
		tvIconMoveGoods.setTextColor(getResources().getColor(R.color.gray_send));
		text_submit_order_floor_send.setTextColor(getResources().getColor(R.color.gray_send));

		tvIconSendCheck.setText(getResources().getString(R.string.radio_button_unchecked));
		tvIconSendCheck.setTextColor(getResources().getColor(R.color.gray_send));
		tvSend.setTextColor(getResources().getColor(R.color.gray_send));

		tvIconGetCheck.setText(getResources().getString(R.string.radio_button_unchecked));
		tvIconGetCheck.setTextColor(getResources().getColor(R.color.gray_send));
		tvGet.setTextColor(getResources().getColor(R.color.gray_send));
		linearLayout_number_floor.setVisibility(View.GONE);
		text_submit_order_floor_send.setVisibility(View.VISIBLE);

		// Style 1 clears both flags, style 2 sets isorder_get, and style 3 sets ischeckatairs and
		// shows the floor picker. Any other value leaves all options unchecked and both flags
		// unchanged.
		switch (style) {
		case 1:
			isorder_get = false;
			ischeckatairs = false;

			tvIconSendCheck.setText(getResources().getString(R.string.radio_button_checked));
			tvIconSendCheck.setTextColor(getResources().getColor(R.color.base_color));
			tvSend.setTextColor(getResources().getColor(R.color.base_color));
			break;
		case 2:
			isorder_get = true;
			ischeckatairs = false;

			tvIconGetCheck.setText(getResources().getString(R.string.radio_button_checked));
			tvIconGetCheck.setTextColor(getResources().getColor(R.color.base_color));
			tvGet.setTextColor(getResources().getColor(R.color.base_color));
			break;
		case 3:
			isorder_get = false;
			ischeckatairs = true;

			linearLayout_number_floor.setVisibility(View.VISIBLE);
			text_submit_order_floor_send.setVisibility(View.GONE);

			tvIconMoveGoods.setText(getResources().getString(R.string.radio_button_checked));
			tvIconMoveGoods.setTextColor(getResources().getColor(R.color.base_color));
			break;
		default:
			break;
		}
	}

	/**
	 * 上楼pop
	 */
	public void showPop(Context context, View parent, int w, final List<String> list) {
		// Shows a dropdown list of list under parent with width w. Tapping an entry updates the
		// floor label and floor, reprices, then closes the popup.
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_ten_notes, null);
		ListView listView = (ListView) view.findViewById(R.id.list_pop_ten_notes);
		ChangeFloorAdapter adapter = new ChangeFloorAdapter(list, context);
		listView.setAdapter(adapter);
		final PopupWindow popupWindow = new PopupWindow(view, w, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// Returning false lets every touch reach the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// closes the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(parent);

		/**
		 * 给listview设置监听
		 */
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The label and floor field are set together, so the floor click path and
				// initPlace_order read the same value.
				editStairNumber.setText("" + list.get(position));
				floor = list.get(position);
				initDataCheckout(false);
				popupWindow.dismiss();
			}
		});
	}

    /**
     * API 9 and up opens the application details settings for this package; API 8 and below opens
     * the InstalledAppDetails screen directly. Together the two branches cover every API level.
     */
    private Intent getAppDetailSettingIntent(Context context)  {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return localIntent;
    }

	/**
	 * 获取从联系人里返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 means a contact pick, Pingpp.REQUEST_CODE_PAYMENT a payment, and 99 with
		// result 1 a coupon.
		super.onActivityResult(requestCode, resultCode, data);
		// 得到用户选择了一个联系人，我们去请求contacts provider拿到数据
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			// When the picked contact yields no row, a dialog offers to open the app's settings so
			// contact access can be granted.
			if (cursor.moveToFirst()) {
				username = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				// Phone rows are fetched by the contact's _ID, which is placed directly in the
				// selection.
				Cursor phone = contentResolver
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + contactId, null, null);
				usernumber.clear();
				while (phone.moveToNext()) {
					usernumber
							.add(phone
									.getString(phone
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
				}
				phone.close();
				// No number shows a toast. One number fills name and phone. Several numbers fill
				// the name and open the chooser for the phone.
				if (usernumber.size() == 0) {
					ToastUtil.showShort(this, "没有手机号");
				} else if (usernumber.size() == 1) {
					editName.setText("" + username);
					editPhone.setText("" + usernumber.get(0) .replaceAll("-", "").replaceAll(" ", "").trim());
				} else {
					editName.setText("" + username);
					initshowPopPhone(usernumber);
				}
				cursor.moveToNext();
			} else {
                new DialogHasTitle(SubmitOrderActivity.this, "无法使用通讯录导入", "请前往“权限”中，选择“示例应用”，并允许其读取联系人。", "取消", "前往设置", new AbstractBaseAlert.OnPressOKButtonListener() {
                    @Override
                    public void onOKButtonPressed() {
                        // Wraps the settings intent, adding the default category and a package
                        // extra.
                        Intent intent = new Intent(getAppDetailSettingIntent(submitOrderActivity));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("packageName", "com.ixsafen.app");
                        // Any exception from startActivity is printed, and the toast is not shown.
                        try{
                            startActivity(intent);
                            ToastUtil.showShort(submitOrderActivity, "请打开“权限管理”>“读取联系人信息”");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).show();
			}

			// 支付宝微信支付返回码
		} else if (requestCode == Pingpp.REQUEST_CODE_PAYMENT
				&& resultCode == Activity.RESULT_OK) {
			// The pay_result extra picks one of the four cases below; any other value matches no
			// case and leaves the screen open.
			String result = data.getExtras().getString("pay_result");
			// 处理返回值
			/* 支付结果通知
					 * "success"- 支付成功 "fail"- 支付失败 "cancel"- 取消支付 "invalid"- 支付插件未安装
					 */

			switch (result) {
				// Success opens the order details for order_id, marked as coming from submit, and
				// closes this screen.
				case "success":
					result = "支付成功";
					ToastUtil.showShort(submitOrderActivity, result);
					// 跳转到订单详情
					Intent itsend = new Intent(submitOrderActivity, OrderDetailActivity.class);
					itsend.putExtra("orderId", order_id);
					itsend.putExtra("from", "submit");
					startActivity(itsend);
					finish();
					break;
				// fail, cancel and invalid each show a toast, send order position 0 to
				// MainActivity_clear and close this screen.
				case "fail":
					result = "支付失败";
					ToastUtil.showShort(submitOrderActivity, result);
					sendMsgGotoOrderCenter(0); // 跳转到订单中心去支付
					finish();
					break;
				case "cancel":
					result = "取消支付";
					ToastUtil.showShort(submitOrderActivity, result);
					sendMsgGotoOrderCenter(0); // 跳转到订单中心去支付
					finish();
					break;
				case "invalid":
					result = "支付插件未安装";
					ToastUtil.showShort(submitOrderActivity, result);
					sendMsgGotoOrderCenter(0); // 跳转到订单中心去支付
					finish();
					break;
			}
		} else if (requestCode == 99 && resultCode == 1) {// 使用优惠券
			// A null coupon leaves bonus_id and the coupon text unchanged and skips repricing.
			coupon = (Coupon) data.getSerializableExtra("data");

			if (coupon != null) {
				if (coupon.getBonus_id() != null) {
					// The new bonus_id takes effect only through the pricing request that follows.
					bonus_id = coupon.getBonus_id();
					initDataCheckout(false);
				} else {
					bonus_id = "0";
					initDataCheckout(false);
				}

				if (coupon.getType_money() != null) {
					String type_money = coupon.getType_money();
					textView_coupon_money.setText("- ￥ " + type_money);
				} else {
					// Blank spaces replace the amount when the coupon has no type_money.
					textView_coupon_money.setText("    ");
				}
			}
		}
	}

	/**
	 * 显示收货地址
	 */
	@SuppressLint("InlinedApi")
	private void ShowPopAddress() {
		// Single-element arrays let the anonymous listeners below change the selected group and
		// child positions.
		final int[] finalGroupPosition = new int[1];
		final int[] finalChildPosition = new int[1];

		View view = LayoutInflater.from(this).inflate(R.layout.deliveryareatochoose, null);
		ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.elistView_pop_cart);
		ButtonFlat finish_dialog = (ButtonFlat) view.findViewById(R.id.finish_dialog);
		ButtonFlat add_address = (ButtonFlat) view.findViewById(R.id.add_address);

		// All checks are cleared, then the entry whose region name equals the button text is
		// marked. If several match the last wins; if none match, the positions stay 0 and 0.
		for (int i = 0; i < deliveryAreaToChooseList.size(); i++) {
			for (int j = 0; j < deliveryAreaToChooseList.get(i).getAddresses().size(); j++) {
				deliveryAreaToChooseList.get(i).getAddresses().get(j).setIschecked(false);
			}
		}

		for (int i = 0; i < deliveryAreaToChooseList.size(); i++) {
			for (int j = 0; j < deliveryAreaToChooseList.get(i).getAddresses().size(); j++) {

				if (ButtonRectangle_address.getText().toString().trim().equals(deliveryAreaToChooseList.get(i).getAddresses().get(j).getRegion_name())) {
					deliveryAreaToChooseList.get(i).getAddresses().get(j).setIschecked(true);
					finalGroupPosition[0] = i;
					finalChildPosition[0] = j;
				} 
			}
		}

		// A new adapter is built over the shared list on every opening.
		listViewonesendAdapter = new SubmitAddressListAdapter(deliveryAreaToChooseList, submitOrderActivity);
		expandableListView.setAdapter(listViewonesendAdapter);

		// Every group is expanded, because group clicks are blocked and could not expand them.
		for (int i = 0; i < listViewonesendAdapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}

		expandableListView.setGroupIndicator(null);

		// 设置禁止操作
		expandableListView
				.setOnGroupClickListener(new OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes group clicks, so groups never collapse.
						return true;
					}
				});

		expandableListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				// Records the tapped position, then clears every check and marks only the tapped
				// entry, so only one address shows as selected.
				finalGroupPosition[0] = groupPosition;
				finalChildPosition[0] = childPosition;

				for (int i = 0; i < deliveryAreaToChooseList.size(); i++) {
					for (int j = 0; j < deliveryAreaToChooseList.get(i)
							.getAddresses().size(); j++) {
						deliveryAreaToChooseList.get(i).getAddresses().get(j)
								.setIschecked(false);
					}
				}

				deliveryAreaToChooseList.get(groupPosition).getAddresses()
						.get(childPosition).setIschecked(true);
				listViewonesendAdapter.notifyDataSetChanged();
				return true;
			}
		});

		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.show();

		// Closes the dialog without applying the selection.
		finish_dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		add_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Applies the recorded position to the button text and the three shipping ids,
				// then reprices. An empty list shows a toast instead. Both paths close the dialog.
				if (deliveryAreaToChooseList.size() == 0) {
					ToastUtil.showShort(submitOrderActivity, "地址数据错误，请重新提交订单");
				} else {
					ButtonRectangle_address
							.setText(deliveryAreaToChooseList
									.get(finalGroupPosition[0])
									.getAddresses()
									.get(finalChildPosition[0])
									.getRegion_name());
					shipping_area_id = Integer
							.valueOf(deliveryAreaToChooseList
									.get(finalGroupPosition[0])
									.getAddresses().get(finalChildPosition[0])
									.getShipping_area_id());

					shipping_region_id = Integer
							.valueOf(deliveryAreaToChooseList
									.get(finalGroupPosition[0])
									.getAddresses().get(finalChildPosition[0])
									.getRegion_id());
					
					shipping_id = Integer
							.valueOf(deliveryAreaToChooseList
									.get(finalGroupPosition[0])
									.getAddresses().get(finalChildPosition[0])
									.getShipping_id());

					initDataCheckout(false);
				}

				dialog.dismiss();
			}
		});
	}

	/**
	 * 监听手机输入框,输入完成,隐藏输入框和键盘
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// On the IME done action the view loses focus and the keyboard is hidden. Returning false
		// leaves the action to default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			v.clearFocus();
			InputMethodManager imm = (InputMethodManager) v
					.getContext().getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(
						v.getApplicationWindowToken(), 0);
			}
		}
		return false;
	}

	/**
	 * 支付
	 */
	private void initPlace_order() {

		// Posts placeOrder with the same pricing fields as checkOrder, plus the consignee, address
		// and mobile as typed.
		RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(this, "https://api.shop.example/Service/GoodsCart/placeOrder"));
		params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(getApplication())));
		params.addBodyParameter("shipping_area_id", String.valueOf(shipping_area_id));
		params.addBodyParameter("shipping_region_id", String.valueOf(shipping_region_id));
		params.addBodyParameter("supplier_id", String.valueOf(MyPreferenceManager.getSupplier_id(this)));
		params.addBodyParameter("region_id", MyApplication.regionId);
		params.addBodyParameter("consignee", String.valueOf(editName.getText()));
		// province comes from initView, city is MyApplication.regionId and district is
		// shipping_region_id.
		params.addBodyParameter("province", province);
		params.addBodyParameter("city", MyApplication.regionId);
		params.addBodyParameter("district", String.valueOf(shipping_region_id));
		params.addBodyParameter("address", String.valueOf(editAddress.getText()));
		params.addBodyParameter("mobile", String.valueOf(editPhone.getText()));
		params.addBodyParameter("bonus_id", bonus_id);

		if (isorder_get) {
			params.addBodyParameter("shipping_id", String.valueOf(21));
		} else {
			params.addBodyParameter("shipping_id", String.valueOf(shipping_id));
		}

		if (switchButton_isChecked) {
			params.addBodyParameter("virtual_money",virtual_money);
		} else {
			params.addBodyParameter("virtual_money", "0");
		}

		// Payment 7 goes with the company-pay preference "1" and 0 with anything else. It is
		// stored so the response can decide the next screen.
		if (MyPreferenceManager.getCompanyPay(this).equals("1")) {
			payment = String.valueOf(7);
			params.addBodyParameter("payment", payment);
		} else {
			payment = String.valueOf(0);
			params.addBodyParameter("payment", payment);
		}

		// An empty remark is replaced with the fixed text "暂无订单备注".
		if (editMessage.getText().toString().trim().equals("")) {
			params.addBodyParameter("postscript", "暂无订单备注");
		} else {
			params.addBodyParameter("postscript", editMessage.getText().toString().trim());
		}
		
		// The floor is read from the floor label; outside stairs delivery "1" is sent.
		if (ischeckatairs) {
			params.addBodyParameter("floor",editStairNumber.getText().toString().trim());
		} else {
			params.addBodyParameter("floor", "1");
		}

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				HttpResult result = new Gson().fromJson(s, HttpResult.class);
				if (result.isSuccess()){
					JSONObject j = new JSONObject((Map) result.getData());
					int code =  j.optInt("code");
					switch (code){
						// 100978 is the only code that creates an order. It first zeroes every
						// cart count in ShopActivity.goodsLists.
						case 100978:
							for (int i = 0; i < ShopActivity.goodsLists.size(); i++) {
								ShopActivity.goodsLists.get(i).setCart_num(0);
							}

							// If parsing fails, order_payment keeps its previous value, which
							// starts as an empty Payment.
							try {
								JSONObject jsonObject = new JSONObject(s).getJSONObject("data").getJSONObject("data").getJSONObject("order");
								order_payment = new Gson().fromJson(jsonObject.toString().trim(), Payment.class);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							order_id = order_payment.getOrder_id();
							orderNo = order_payment.getOrderNo();
							consignee = order_payment.getConsignee();
							tel = order_payment.getTel();
							amount = Double.valueOf(order_payment.getOrder_amount());
							shipping_name = order_payment.getShipping_name();

							// The popup opens when payment is not "7" and order_amount is not
							// "0.00". For example, payment "0" with "58.00" opens it, while
							// payment "7" or amount "0.00" goes to details.
							if (!payment.equals("7") && !order_payment.getOrder_amount().equals("0.00")) {
								progressDialog.dismiss();
								order = new Order();
								// order_id must be numeric for Integer.valueOf.
								order.setOrder_id(Integer.valueOf(order_id));
								order.setOrderNo(orderNo);
								order.setConsignee(consignee);
								order.setTel(tel);
								// String.valueOf of the double drops trailing zeros, so 58.00 is
								// passed on as "58.0".
								order.setOrder_amount(String.valueOf(amount));
								order.setShipping_name(shipping_name);
								ShowPayPopUpWindows.showPopupWindow(true, SubmitOrderActivity.this, order);
							} else {
								Intent itsend = new Intent(SubmitOrderActivity.this, OrderDetailActivity.class);
								itsend.putExtra("orderId", order_id);
								itsend.putExtra("from", "submit");
								startActivity(itsend);
								finish();
							}
							break;
						// After a successful HttpLogin.login the order is placed again; otherwise
						// the dialog is closed and the button re-enabled.
						case -203:
								if (HttpLogin.login(SubmitOrderActivity.this)) {
									initPlace_order();
								} else {
									progressDialog.dismiss();
									btnNext.setClickable(true);
								}
							break;
						case  -202:
							progressDialog.dismiss();
							ShowDialogToLogin.show(SubmitOrderActivity.this);
							break;
						// An unknown code shows a failure toast and closes the screen.
						default:
							progressDialog.dismiss();
							ToastUtil.showShort(SubmitOrderActivity.this,"提交订单失败");
							finish();
							break;
					}
				} else {
					progressDialog.dismiss();
					ToastUtil.showShort(SubmitOrderActivity.this,"提交订单失败");
					btnNext.setClickable(true);
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				// A network error closes the screen after a toast pointing the user to the order
				// list.
				progressDialog.dismiss();
				ToastUtil.showShort(SubmitOrderActivity.this, "数据异常，请重新下单或去代付款页面支付");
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
	 * 发送更新订单列表的消息
	 */
	private void sendMsgGotoOrderCenter(int pos) {
		// Sends what MainActivity_clear.ORDER_POS with a JSONObject {"pos": pos} to
		// MainActivity_clear's static handler; every caller here passes 0.
		Message msg = new Message();
		msg.what = MainActivity_clear.ORDER_POS;
		JSONObject obj = new JSONObject();
		try {
			obj.put("pos", pos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.obj = obj;
		MainActivity_clear.handler.sendMessage(msg);
	}

	/**
	 * 提供(相对)精确的除法运算。当发生除不尽的情况时，由scale参数指定精度，以后的数字四舍五入。
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @param scale
	 *            表示表示需要精确到小数点以后几位。
	 * @return 两个参数的商
	 */
	public static Double div(Double v1, Double v2, int scale) {
		// A negative scale is rejected before any division.
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		// Building from toString keeps the short decimal form, so 0.1 becomes exactly 0.1 rather
		// than its binary expansion.
		BigDecimal b1 = new BigDecimal(v1.toString());
		BigDecimal b2 = new BigDecimal(v2.toString());
		// Rounds half up at scale, so 2 / 3 at scale 2 gives 0.67. A zero divisor throws
		// ArithmeticException.
		return new Double(b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP)
				.doubleValue());
	}

}
