/*
 * Shows the signed-in user's personal center: balances, points, coupon count, head image and
 * nickname, with shortcut rows to orders, assets, rebates, store and settings, plus a slide-out
 * drawer menu. onCreate stores the instance in a static field, registers a connectivity receiver
 * and binds all views. Each onResume fills the screen from cached preferences, then posts to the
 * asset endpoint; a code-301 reply overwrites the fields and writes nickname and head image back
 * to preferences. All clicks go through one switch, and most navigation finishes this screen. Back
 * closes an open drawer; otherwise two presses within 2 seconds end the process.
 */
package com.ixsafen.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.domin.UserDefault;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.utils.CallPhone;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.utils.ToastUtil;
import com.ixsafen.app.views.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * 类说明：个人中心
 */
public class PersonalCenterActivity extends Activity implements View.OnClickListener{
	/**
	 * Body shortcut rows; initView makes this activity the click listener of each one, and onClick
	 * dispatches on the view id.
	 */
	private LinearLayout layoutToPay,layoutSend,layoutFinish,layoutAfterSale,layoutBalance,layoutVirtualMoney;
	private LinearLayout layoutIntegral,layoutCoupon,layoutSite,layoutSetting;
	/**
	 * Icon glyph views; initView gives every one the iconfont typeface so their text draws as
	 * icons.
	 */
	private TextView tvToPay,tvSend,tvFinished,tvAfterSales,tvBalance,tvAuxiliaryMoney;
	private TextView tvIconIntegral,tvCoupon,tvRebate,tvSite,tvSet;
	
	//title
	private LinearLayout layoutMain,layoutShop,layoutOrderCenter,layoutPersonal,layoutShopSite,layoutRebate,
	                     layoutPersonalSetting,layoutServiceOnline;
	/**
	 * Drawer header icons, also set to iconfont; onResume rewrites the tvTextMain label according
	 * to the supplier id.
	 */
	private TextView tvTextMain,tvIconMain,tvIconShop,tvIconOrder,tvIconPersonal,tvIconRebate,tvIconSite,tvIconSetting,tvIconOnline;
	/**
	 * Title bar buttons: tvBack opens the drawer and tvService opens the About screen.
	 */
	private TextView tvBack,tvService;
	/**
	 * Drawer holding the menu; its listener in initView keeps isOpen in step so onKeyDown knows
	 * whether back should close it.
	 */
	private DrawerLayout drawerLayout;
	
	//menu
	private boolean isOpen = false;
	
	//个人中心信息
	private TextView tvMoney,tvVirualMoney,tvIntegral,tvBonus;
	/**
	 * Body head image; onResume and getDefault load the same URL into it and into the header image
	 * field.
	 */
	private CircleImageView imageView;
	private TextView tvName;
	
	/**
	 * Row that opens settings only while no nickname is known; it is disabled once a nickname is
	 * shown.
	 */
	private LinearLayout layoutInfoCenter;	
	
	/**
	 * Static handle set in onCreate and used as the Context throughout, including inside inner
	 * callbacks and the receiver; it refers to the most recently created instance.
	 */
	public static PersonalCenterActivity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		// Assigned before registerReceiver and initView, since both read mActivity: the receiver's
		// first check uses it as the Context, and initView looks views up through it.
		mActivity = this;
		MyApplication.getInstance().addActivity(this);
		// Registered before the views exist; its immediate check can start NoWifiActivity at once.
		registerReceiver();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// getDefault is asynchronous, so the cached values set below show right away and are
		// replaced only if the reply carries code 301.
		getDefault();
		String img = MyPreferenceManager.getHeadImg(mActivity);
		// Cached head image is loaded into both image views only when the stored URL is non-empty.
		if(!"".equals(img) && img != null){
			ImageLoader.getInstance().displayImage(img, imageView);
			ImageLoader.getInstance().displayImage(img, image);
		}
		// Known nickname: show it in both labels and disable the row. Otherwise show the
		// placeholder and let the row open settings.
		if(MyPreferenceManager.getNickName(mActivity) != null && !"".equals(MyPreferenceManager.getNickName(mActivity))){
			tvName.setText(MyPreferenceManager.getNickName(mActivity));
			tvNickName.setText("昵称："+MyPreferenceManager.getNickName(mActivity));
			layoutInfoCenter.setEnabled(false);
		}else{
			layoutInfoCenter.setEnabled(true);
			tvName.setText("请设置昵称");
			layoutInfoCenter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mActivity,PersonalSettingActivity.class);
					startActivity(it);
				}
			});
		}
		// A nonzero supplier id disables the drawer's main entry and relabels it; for example, id
		// 5 shows "首页(装饰公司暂无首页)" and clicks on layoutMain are ignored. Zero restores the label and
		// re-enables the row.
		if(MyPreferenceManager.getSupplier_id(mActivity) != 0){
			tvTextMain.setText("首页(装饰公司暂无首页)");
			layoutMain.setEnabled(false);
		}else{
			tvTextMain.setText("首页");
			layoutMain.setEnabled(true);
			layoutMain.setClickable(true);
		}
	}

	/**
	 * Binds views, loads the icon font once and shares it, and wires listeners. Every view is
	 * looked up before any setTypeface or setOnClickListener call uses it.
	 */
	private void initView() {
	    tvToPay  = (TextView) mActivity.findViewById(R.id.text_people_main_topay);
	    tvSend = (TextView) mActivity.findViewById(R.id.text_people_main_on_send);
	    tvFinished = (TextView) mActivity.findViewById(R.id.text_people_main_finished);
	    tvAfterSales = (TextView) mActivity.findViewById(R.id.text_people_main_after_sales);
	    tvBalance = (TextView) mActivity.findViewById(R.id.text_people_main_balance);
	    tvAuxiliaryMoney = (TextView) mActivity.findViewById(R.id.text_people_main_auxiliary_money);
	    tvIconIntegral = (TextView) mActivity.findViewById(R.id.text_people_main_integral);
	    tvCoupon = (TextView) mActivity.findViewById(R.id.text_people_main_coupon);
	    tvRebate = (TextView) mActivity.findViewById(R.id.text_people_main_rebate);
	    tvSite = (TextView) mActivity.findViewById(R.id.text_people_main_site);
	    tvSet = (TextView) mActivity.findViewById(R.id.text_people_main_set);
	    
	    tvTextMain = (TextView) findViewById(R.id.text_header_layout_text_main);
	    tvIconMain = (TextView) findViewById(R.id.text_header_layout_icon_main);
	    tvIconShop = (TextView) findViewById(R.id.text_header_layout_icon_shop);
	    tvIconOrder = (TextView) findViewById(R.id.text_header_layout_icon_order);
	    tvIconPersonal = (TextView) findViewById(R.id.text_header_layout_icon_personal);
	    tvIconRebate = (TextView) findViewById(R.id.text_header_layout_icon_rebate);
	    tvIconSite = (TextView) findViewById(R.id.text_header_layout_icon_shop_site);
	    tvIconSetting = (TextView) findViewById(R.id.text_header_layout_icon_personal_set);
	    tvIconOnline = (TextView) findViewById(R.id.text_header_layout_icon_service);
	    
	    layoutMain  = (LinearLayout) findViewById(R.id.layout_header_layout_main);
	    layoutMain.setOnClickListener(this);
	    
	    layoutShop = (LinearLayout) findViewById(R.id.layout_header_layout_shop);
	    layoutShop.setOnClickListener(this);
	    
	    layoutPersonal = (LinearLayout) findViewById(R.id.layout_header_layout_personal);
	    layoutPersonal.setOnClickListener(this);
	    
	    drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout_personal);
	    
	    layoutOrderCenter = (LinearLayout) findViewById(R.id.layout_header_layout_order_center);
	    layoutOrderCenter.setOnClickListener(this);
	    
	    // Drawer rebate row; it keeps this activity as its listener even though the field is
	    // reassigned to the body row further down, so both ids still reach onClick.
	    layoutRebate = (LinearLayout) findViewById(R.id.layout_header_layout_rebate);
	    layoutRebate.setOnClickListener(this);
	    
	    layoutShopSite = (LinearLayout) findViewById(R.id.layout_header_layout_shop_site);
	    layoutShopSite.setOnClickListener(this);
	    
	    layoutPersonalSetting = (LinearLayout) findViewById(R.id.layout_header_layout_personal_setting);
	    layoutPersonalSetting.setOnClickListener(this);
	    
	    layoutServiceOnline = (LinearLayout) findViewById(R.id.layout_header_layout_service_online);
	    layoutServiceOnline.setOnClickListener(this);
	    
	    tvMoney  = (TextView) findViewById(R.id.text_personal_center_user_money);
	    tvVirualMoney = (TextView) findViewById(R.id.text_personal_center_user_virtual_money);
	    tvIntegral = (TextView) findViewById(R.id.text_personal_center_integral);
	    tvBonus = (TextView) findViewById(R.id.text_personal_center_bonus);
	    
	    imageView = (CircleImageView) findViewById(R.id.image_personal_center_head_image);
	    
	    tvName = (TextView) findViewById(R.id.text_personal_center_name);
	    
	    layoutInfoCenter = (LinearLayout) findViewById(R.id.layout_personal_center);
	    
	    // Header copies of the head image and nickname, refreshed alongside the body views.
	    image = (CircleImageView) findViewById(R.id.image_head_image);
	    tvNickName = (TextView) findViewById(R.id.text_header_layout_nick_name);
	    tvOrderNum = (TextView) findViewById(R.id.text_header_layout_order_num);
	    tvRebateNum = (TextView) findViewById(R.id.text_header_layout_rebate_num);
	    tvShopNum = (TextView) findViewById(R.id.text_header_layout_shop_num);
	    
	    tvBack = (TextView) findViewById(R.id.text_title_back);
	    tvBack.setText(R.string.menu);
	    tvBack.setOnClickListener(this);
	    tvService = (TextView) findViewById(R.id.text_title_service);
	    tvService.setText(R.string.about);
	    tvService.setOnClickListener(this);
	    
	    // Typeface built from the bundled iconfont.ttf asset and applied to every glyph view
	    // below.
	    Typeface iconfont = Typeface.createFromAsset(mActivity.getAssets(), "iconfont.ttf");
	    tvBack.setTypeface(iconfont);
	    tvService.setTypeface(iconfont);
	    
	    
	    tvToPay.setTypeface(iconfont);
	    tvSend.setTypeface(iconfont);
	    tvFinished.setTypeface(iconfont);
	    tvAfterSales.setTypeface(iconfont);
	    tvBalance.setTypeface(iconfont);
	    tvAuxiliaryMoney.setTypeface(iconfont);
	    tvIconIntegral.setTypeface(iconfont);
	    tvCoupon.setTypeface(iconfont);
	    tvRebate.setTypeface(iconfont);
	    tvSite.setTypeface(iconfont);
	    tvSet.setTypeface(iconfont);
	    
	    tvIconMain.setTypeface(iconfont);
	    tvIconShop.setTypeface(iconfont);
	    tvIconOrder.setTypeface(iconfont);
	    tvIconPersonal.setTypeface(iconfont);
	    tvIconRebate.setTypeface(iconfont);
	    tvIconSite.setTypeface(iconfont);
	    tvIconSetting.setTypeface(iconfont);
	    tvIconOnline.setTypeface(iconfont);
	    
	    layoutToPay = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_to_pay);
	    layoutToPay.setOnClickListener(this);
	    layoutSend = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_on_send);
	    layoutSend.setOnClickListener(this);
	    layoutFinish = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_finish);
	    layoutFinish.setOnClickListener(this);
	    layoutAfterSale = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_after_sale);
	    layoutAfterSale.setOnClickListener(this);
	    layoutBalance = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_balance);
	    layoutBalance.setOnClickListener(this);
	    layoutVirtualMoney = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_virtual_money);
	    layoutVirtualMoney.setOnClickListener(this);
	    layoutIntegral = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_integral);
	    layoutIntegral.setOnClickListener(this);
	    layoutCoupon = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_coupon);
	    layoutCoupon.setOnClickListener(this);
	    layoutSetting = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_setting);
	    layoutSetting.setOnClickListener(this);
	    // Reuses the layoutRebate field for the body row; the drawer row's listener was already
	    // set above.
	    layoutRebate = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_recommend_rebate);
	    layoutRebate.setOnClickListener(this);
	    layoutSite = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_shop_site);
	    layoutSite.setOnClickListener(this);
	    // Only the opened and closed events matter, since they set isOpen, which the back-key
	    // handling reads.
	    drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int newState) {		
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				isOpen = true;
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				isOpen = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One dispatcher for body rows, drawer entries and title buttons, matched by resource id.
		switch (v.getId()) {
		// The four order-status rows open OrdersCenterActivity with "pos" 0 to 3 (to pay, sending,
		// finished, after-sale) and finish this screen.
		case R.id.layout_people_main_to_pay:
			Intent itpay = new Intent(mActivity,OrdersCenterActivity.class);
			itpay.putExtra("pos", 0);
			startActivity(itpay);
			finish();
			break;
		case R.id.layout_people_main_on_send:
			Intent itsend = new Intent(mActivity,OrdersCenterActivity.class);
			itsend.putExtra("pos", 1);
			startActivity(itsend);
			finish();
			break;
		case R.id.layout_people_main_finish:
			Intent itfinish = new Intent(mActivity,OrdersCenterActivity.class);
			itfinish.putExtra("pos", 2);
			startActivity(itfinish);
			finish();
			break;
		case R.id.layout_people_main_after_sale:
			Intent itafter = new Intent(mActivity,OrdersCenterActivity.class);
			itafter.putExtra("pos", 3);
			startActivity(itafter);
			finish();
			break;
		// The four asset rows open MyPropertyActivity with "position" 0 to 3 (balance, virtual
		// money, points, coupons) but keep this screen, so back returns here.
		case R.id.layout_people_main_balance:
			Intent ityue = new Intent(mActivity,MyPropertyActivity.class);
			ityue.putExtra("position", 0);
			startActivity(ityue);
			break;
		case R.id.layout_people_main_virtual_money:
			Intent itvir = new Intent(mActivity,MyPropertyActivity.class);
			itvir.putExtra("position", 1);
			startActivity(itvir);
			break;
		case R.id.layout_people_main_integral:
			Intent itint = new Intent(mActivity,MyPropertyActivity.class);
			itint.putExtra("position", 2);
			startActivity(itint);
			break;
		case R.id.layout_people_main_coupon:
			Intent itcou = new Intent(mActivity,MyPropertyActivity.class);
			itcou.putExtra("position", 3);
			startActivity(itcou);
			break;
		// Rebate, store and settings rows replace this screen instead of stacking on it.
		case R.id.layout_people_main_recommend_rebate:
			Intent itfanli = new Intent(mActivity,RecommendRebateActivity.class);
			startActivity(itfanli);
			finish();
			break;
		case R.id.layout_people_main_shop_site:
			Intent itZhandian = new Intent(mActivity,ShopSiteActivity.class);
			startActivity(itZhandian);
			finish();
			break;
		case R.id.layout_people_main_setting:
			Intent itset= new Intent(mActivity,PersonalSettingActivity.class);
			startActivity(itset);
			finish();
			break;
		// Drawer entries close the drawer, then start the target and finish this screen.
		case R.id.layout_header_layout_main:
			// 首页
			Intent itMain = new Intent(this, MainActivity.class);
			startActivity(itMain);
			drawerLayout.closeDrawers();
			finish();
			break;
			
		case R.id.layout_header_layout_shop:
			// 购物车
			Intent intent = new Intent(getApplication(),ShopActivity.class);
			// The cart screen receives "style" 1.
			intent.putExtra("style", 1);
			startActivity(intent);
			drawerLayout.closeDrawers();
			finish();
			break;
			
		case R.id.layout_header_layout_order_center:
			// 订单中心
			Intent itOrder = new Intent(this,OrdersCenterActivity.class);
			startActivity(itOrder);
			drawerLayout.closeDrawers();
			finish();
			break;
			
		// Already on this screen, so the drawer just closes.
		case R.id.layout_header_layout_personal:
			// 个人中心
			drawerLayout.closeDrawers();
			break;
			
		case R.id.layout_header_layout_rebate:
			// 推荐返利
			Intent itRebate = new Intent(this,RecommendRebateActivity.class);
			startActivity(itRebate);
			drawerLayout.closeDrawers();
			finish();
			break;
			
		case R.id.layout_header_layout_shop_site:
			// 我的门店
			Intent itSite = new Intent(this,ShopSiteActivity.class);
			startActivity(itSite);
			drawerLayout.closeDrawers();
			finish();
			break;
			
		case R.id.layout_header_layout_personal_setting:
			// 设置个人基本信息
			Intent itSetting = new Intent(this,PersonalSettingActivity.class);
			startActivity(itSetting);
			drawerLayout.closeDrawers();
			finish();
			break;
			
		case R.id.layout_header_layout_service_online:
			// 在线客服
			CallPhone.inputPhone(mActivity);
			drawerLayout.closeDrawers();
			break;
		case R.id.text_title_back:
			// The menu button opens the drawer from the start edge, which in turn sets isOpen.
			drawerLayout.openDrawer(GravityCompat.START);
			break;
		case R.id.text_title_service:
			// 关于
			Intent itAbout = new Intent(mActivity,AboutActivity.class);
			startActivity(itAbout);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Header views bound in initView; image and tvNickName mirror the body head image and
	 * nickname.
	 */
	private CircleImageView image;
	private TextView tvNickName;
	private TextView tvOrderNum;   //订单数量
	private TextView tvRebateNum;   //返利
	private TextView tvShopNum;    //购物车数量
	/**
	 * 获取会员默认显示参数
	 */
	private void getDefault() {
		// The cached user id is posted as "user_id" to the asset URL after
		// ApiUtils.getUserTokenUrl has processed it.
		String userId = MyPreferenceManager.getUserId(mActivity);
		RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity,"https://sv1.shop-api.example/Service/Asset/get_default"));
		params.addBodyParameter("user_id", userId);
		// Errors, cancellation and completion are ignored, so on failure the screen keeps the
		// cached values set in onResume.
		x.http().post(params,new Callback.CommonCallback<String>() {

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
			}

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				HttpResult httpResult = gson.fromJson(result, HttpResult.class);
				// Only replies marked successful are read; the data object, parsed generically by
				// Gson into a map, is wrapped in a JSONObject to read its "code".
				if(httpResult.isSuccess()){
					Map<String,Object> map = (Map<String, Object>) httpResult.getData();
					JSONObject jsonObject = new JSONObject(map);
					// optInt yields 0 when "code" is absent, which falls to the default branch and
					// changes nothing.
					int code = jsonObject.optInt("code");
					switch (code) {
					case 301:
						org.json.JSONObject jsonObject2 = null;
						try {
							// The 301 payload is reparsed from the raw reply at data.info and
							// mapped onto UserDefault.
							jsonObject2 = new org.json.JSONObject(result).getJSONObject("data").getJSONObject("info");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						UserDefault userDefault = gson.fromJson(jsonObject2.toString().trim(),UserDefault.class);
						// A non-empty head image URL is loaded into both the body and header image
						// views.
						if(!"".equals(userDefault.getHeadimg())){
							ImageLoader.getInstance().displayImage(userDefault.getHeadimg(), imageView);
							ImageLoader.getInstance().displayImage(userDefault.getHeadimg(), image);
						}
						// Same nickname rule as onResume: a present nickname disables the row, and
						// a missing one shows the placeholder and opens settings on click.
						if(userDefault.getNickname() != null && !"".equals(userDefault.getNickname())){
							tvName.setText(userDefault.getNickname());
							layoutInfoCenter.setEnabled(false);
						}else{
							tvName.setText("请设置昵称");
							layoutInfoCenter.setEnabled(true);
							layoutInfoCenter.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent it = new Intent(mActivity,PersonalSettingActivity.class);
									startActivity(it);
								}
							});
						}
						// The header nickname label and the three asset amounts are written
						// directly from the reply.
						tvNickName.setText("昵称："+userDefault.getNickname());
						tvMoney.setText(userDefault.getUser_money());
						tvVirualMoney.setText(userDefault.getVirtual_money());
						tvIntegral.setText(userDefault.getPay_points());
						if(userDefault.getBonus() != null){
							// Coupon label shows the bonus list size, for example 3 entries give
							// "3"; a null list leaves the label as it was.
							tvBonus.setText(userDefault.getBonus().size()+"");
						}
						// Cached so the next onResume can show them before the request returns.
						MyPreferenceManager.setNickName(mActivity, userDefault.getNickname());
						MyPreferenceManager.setHeadimg(mActivity, userDefault.getHeadimg());
						break;
					case -203:
						// When HttpLogin.login returns true, the request is sent again; this
						// repeats for as long as replies keep returning -203 and login succeeds.
						if(HttpLogin.login(mActivity)){
							getDefault();
						}
						break;
					case -202:
						// -202 opens the login prompt dialog.
						ShowDialogToLogin.show(mActivity);
						break;
					default:
						break;
					}
				}
			}
			
			@Override
			public void onFinished() {				
			}
			
			@Override
			public void onCancelled(CancelledException cancelledException) {
				
			}
		});
	}
	
	 //实现手机KEYCODE_BACK键监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	     // Back with the drawer open closes it and consumes the key; otherwise the double-press
	     // exit check runs. Every other path returns false.
	     if(keyCode == KeyEvent.KEYCODE_BACK){
	    	 if(isOpen){
	    		 drawerLayout.closeDrawers();
	    		 return true;
	    	 }else{
	    		 exitBy2Click();// 调用双击退出函数
	    	 }
	     }
	     return false;
	     
		}
	
	/**
	 * Static exit flag shared by all instances; it is true only during the 2000 ms window after
	 * the first back press.
	 */
	private static Boolean isExit = false;
	
	/**
	 * First press sets the flag, shows a toast and schedules a Timer task to clear it after 2000
	 * ms. A second press while it is set exits. For example, presses at 0 s and 1.5 s exit, while
	 * a press at 2.5 s only shows the toast again.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			ToastUtil.showShort(this, "再按一次退出程序");
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
			
		} else{
			// Reports a pause to the analytics agent, then finishes and ends the process with
			// System.exit(0).
			MobclickAgent.onPause(mActivity);
			finish();
			System.exit(0);
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver();
	}
	
	
	/**  
	 * 动态注册广播  
	 */
	private void registerReceiver() {
		  // 动态注册广播接收器
		  IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		  // Assigned before registration and before the direct call below, both of which use this
		  // field.
		  myReceiver = new MyNetStatusReceiver();
		  registerReceiver(myReceiver, intentFilter);
		  
		  // 立即检查一次当前网络状态
		  myReceiver.onReceive(mActivity, null);
	}
    
	/**  
	 * 注销广播  
	 */
	private void unregisterReceiver() {
		// 取消广播接收器
		unregisterReceiver(myReceiver);
	}
	private MyNetStatusReceiver myReceiver;
    /**
     * Reacts to connectivity broadcasts by showing or closing the no-network screen.
     */
    private class MyNetStatusReceiver extends BroadcastReceiver{


		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取手机的连接服务管理器，这里是连接管理器类
		    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		    cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    
		    cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	  
		    // No active network starts NoWifiActivity; each such broadcast starts it again.
		    NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();//获取活动的网络连接信息
		    if(activeNetInfo == null){
		    	Intent it = new Intent(mActivity,NoWifiActivity.class);
		    	startActivity(it);
		    }else{
		    	// Once a network is active, the NoWifiActivity instance in the static field is
		    	// finished and the field is cleared.
		    	if(NoWifiActivity.activity != null){
		    		NoWifiActivity.activity.finish();
		    		NoWifiActivity.activity = null;
		    	}
		    }     
		     
		}
    	
    }

}
