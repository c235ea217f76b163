/*
 * Shows a pull-to-refresh list of the user's orders, loaded ten at a time from the order service
 * with status value 2. The lifecycle sets the order of calls: onCreateView stores the host
 * Activity, onActivityCreated wires the list, blank page and pull listeners, and each onResume
 * reloads page 1. Every load goes through the static initData, whose callback parses the reply,
 * fills the shared static order list and switches between the list and the blank page. The views,
 * list, adapter and page counter are static, so initData works only after initView has run once.
 */
package com.ixsafen.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.adapter.OrderCenterListAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ProgressDialog;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.Order;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.ToastUtil;
import com.ixsafen.app.views.PullToRefreshListView.PullToRefreshBase;
import com.ixsafen.app.views.PullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 待配送
 */

public class OrderCenterListFragmentDistribution extends Fragment {

	public static Handler handler;
	
	/**
	 * Set in onCreateView; initData reads it for the token URL, the user id, toasts and dialogs,
	 * so no load may start before the view is created.
	 */
	public static Activity	 OrderCenter_mActivity;
	private static PullToRefreshListView listSend;
	private static LinearLayout layoutBlank;//缺省页
	/**
	 * Every adapter built here shares this list. A reload clears it only once a non-empty page
	 * arrives, so a failed refresh leaves the earlier orders in it.
	 */
	private static List<Order> data = new ArrayList<>();
	private static OrderCenterListAdapter adapter;
	private static ProgressDialog progressDialog;

	/**
	 * Last page shown. Example: with page 1 shown, a pull-up asks for page 2, and this becomes 2
	 * only if orders come back.
	 */
	private static int page=1;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		OrderCenter_mActivity = getActivity();
		return inflater.inflate(R.layout.fragment_order_center_list_send, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Each return to the screen starts again from page 1 and replaces the list rather than
		// appending to it.
		page = 1;
		initData(false, page);
	}

	private void initView() {
		// The lookup goes through the Activity, so it relies on the fragment's layout already
		// being attached there when onActivityCreated runs.
		listSend = (PullToRefreshListView) OrderCenter_mActivity.findViewById(R.id.list_order_center_send);
		// BOTH turns on pull-down to reload page 1 and pull-up to append the next page.
		listSend.setMode(PullToRefreshBase.Mode.BOTH);
		
		layoutBlank = (LinearLayout) OrderCenter_mActivity.findViewById(R.id.layout_blank_page_order1);
		layoutBlank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only this tap shows a progress dialog; lifecycle and pull loads run without one,
				// so every callback checks progressDialog for null.
				progressDialog = new ProgressDialog();
				progressDialog.show(OrderCenter_mActivity);
				
				initData(false,1);
			}
		});
		adapter = new OrderCenterListAdapter(data, OrderCenter_mActivity);
		listSend.setAdapter(adapter);
		
		// 设置上拉加载文本
				listSend.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
				listSend.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
				listSend.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
				
				listSend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Reset before the request so the counter matches the reload even when it
						// returns no orders.
						page = 1;
						initData(false,page);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Asks for the next page; page moves on only when its orders arrive, so a
						// failed or empty load is asked for again on the next pull.
						initData(true,page+1);
					}
				});
		
	}


	/**
	 * Posts a request for one page; isAdd true appends the orders to data and false replaces them.
	 * The page parameter hides the static field, which is written only when orders arrive.
	 */
	public static void initData(final boolean isAdd, final int page){
		RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(OrderCenter_mActivity, "https://api.shop.example/Service/Order/userOrders"));
		params.addBodyParameter("user_id", MyPreferenceManager.getUserId(OrderCenter_mActivity));
		params.addBodyParameter("page", String.valueOf(page));
		// Ten orders per page; together with the pull-up's page+1 this walks the list in steps of
		// ten.
		params.addBodyParameter("num",String.valueOf(10));
		params.addBodyParameter("status",String.valueOf(2));
		params.addBodyParameter("region_id", MyApplication.regionId);
		x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				// The reply is read twice: Gson gives the outer result and its data.code, and for
				// code 201 org.json reads the array at data.data.list. When isSuccess is false
				// nothing here runs and onFinished alone ends the refresh.
				HttpResult Result = new Gson().fromJson(s, HttpResult.class);
				if(Result.isSuccess()){
					int code =  new JSONObject((Map) Result.getData()).optInt("code");
					switch (code){
                    case 201://获取订单成功
                    	JSONObject orderResult=null;
                        try {
                        	// A missing data.data object is caught and leaves orderResult null,
                        	// which then takes the empty branch below.
                        	orderResult = new JSONObject(s).getJSONObject("data").getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray array = orderResult != null ? orderResult.optJSONArray("list") : null;
                        
                        if(array != null && array.length() > 0){
                        	listSend.setVisibility(View.VISIBLE);
                        	layoutBlank.setVisibility(View.GONE);
                        	// Example: an append of page 2 that returns orders moves the field
                        	// from 1 to 2.
                        	OrderCenterListFragmentDistribution.page = page;
                        	
                        	if(!isAdd){
                        		data.clear();
                        	}
                        	
                        	for(int i = 0; i< array.length() ; i++){
                           		try {
    								JSONObject goodObj=(JSONObject) array.get(i);
                           			// Each array entry is turned back into JSON text and read by
                           			// Gson into an Order.
                           			Order    order=new Gson().fromJson(goodObj.toString(),Order.class);
                       				data.add(order);
    							} catch (JSONException e) {
    								e.printStackTrace();
    							}
                        	}
                        	// An append only notifies the existing adapter; a reload builds a new
                        	// adapter on the same list and sets it on the view.
                        	if(isAdd){
                				adapter.notifyDataSetChanged();
                			}else{
                				adapter = new OrderCenterListAdapter(data, OrderCenter_mActivity);
            					listSend.setAdapter(adapter);
                			}
                        }else{
                        	// An empty reload hides the list and shows the blank page without
                        	// clearing data; an empty append changes nothing and leaves page where
                        	// it was.
                        	if(!isAdd){
                        		listSend.setVisibility(View.GONE);
    							layoutBlank.setVisibility(View.VISIBLE);
                        	}
                        }
                        
                        listSend.onRefreshComplete();
                        break;
					case -203:
						// When HttpLogin.login reports success the same request is sent again with
						// the same isAdd and page; otherwise onFinished ends the pull.
						if(HttpLogin.login(OrderCenter_mActivity)){
							initData(isAdd,page);
						}
						break;
					case -202://获取订单失败
						listSend.onRefreshComplete();
						ShowDialogToLogin.show(OrderCenter_mActivity);
						break;
					case -201://获取订单失败
						listSend.onRefreshComplete();
						break;

					// Treated like an empty result: a reload shows the blank page, an append keeps
					// the list.
					case 216:

						if(!isAdd){
							listSend.setVisibility(View.GONE);
							layoutBlank.setVisibility(View.VISIBLE);
						}

						listSend.onRefreshComplete();
						break;
					case 203://获取订单失败
						listSend.onRefreshComplete();
						break;
					case 204://获取订单失败
						listSend.onRefreshComplete();
						break;
					case 202:

						ToastUtil.showShort(OrderCenter_mActivity,"请重新登录");

						listSend.onRefreshComplete();
						break;
					default:
						listSend.onRefreshComplete();
						break;
					}
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				// A failed request shows the blank page only for a reload and only when no orders
				// are held, so earlier results stay visible.
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				listSend.onRefreshComplete();
				if(!isAdd){
					if(data == null || data.size() == 0){
						listSend.setVisibility(View.GONE);
						layoutBlank.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onCancelled(CancelledException e) {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				listSend.onRefreshComplete();
				// Unlike onError, a cancelled reload shows the blank page even when orders are
				// held.
				if(!isAdd){
					listSend.setVisibility(View.GONE);
					layoutBlank.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFinished() {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				listSend.onRefreshComplete();
			}
		});
	}

	
}
