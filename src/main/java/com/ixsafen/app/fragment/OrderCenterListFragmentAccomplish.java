/*
 * Shows the user's orders requested with status 3 in a pull-to-refresh list, ten per page, with a
 * blank page when there is nothing to show. onCreateView keeps the activity and onActivityCreated
 * wires up the views and listeners. onResume, pull-down, pull-up and a tap on the blank page all
 * go through the static initData. Its callback fills the shared data list that the adapter reads
 * and then ends the refresh animation. All view, list, dialog and paging state lives in static
 * fields, so every instance of this class shares it.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 已完成
 */
public class OrderCenterListFragmentAccomplish extends Fragment {

	
	/**
	 * Static, so it holds whichever instance last ran onCreateView; the static initData reaches
	 * the activity and views only through these fields.
	 */
	private static Activity mActivity;
	private static ProgressDialog progressDialog;
	private static PullToRefreshListView lvToPay;
	private static LinearLayout layoutBlank;//缺省页
	/**
	 * The adapter is built over this list, so initData clears and refills it in place: it clears
	 * for a fresh load and appends for the next page.
	 */
	private static List<Order> data = new ArrayList<>();
	private static OrderCenterListAdapter adapter;
	
	/**
	 * Last page that returned at least one order, and only initData's success path moves it
	 * forward. Pull-up asks for page+1, so with page 1 the request is for 2. If page 2 comes back
	 * empty, page stays 1 and the next pull-up asks for 2 again.
	 */
	private static int page=1;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		return inflater.inflate(R.layout.fragment_order_center_list_finish, null);
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView looks the views up through the activity, so it must wait until the fragment's
		// layout is attached, which it is by onActivityCreated.
		initView();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Each return to this screen restarts from the first page and replaces the list rather
		// than appending to it.
		page = 1;
		initData(false, page);
	}


	private void initView() {
		lvToPay = (PullToRefreshListView) mActivity.findViewById(R.id.list_order_center_finish);
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which fetches the next page.
		lvToPay.setMode(PullToRefreshBase.Mode.BOTH);
		layoutBlank = (LinearLayout) mActivity.findViewById(R.id.layout_blank_page_order2);
		layoutBlank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is kept in the static field so that the request callbacks can dismiss
				// it.
				progressDialog = new ProgressDialog();
				progressDialog.show(mActivity);
				
				// Reloads page 1 without resetting the page field; the field is updated only when
				// the reply holds orders.
				initData(false,1);
			}
		});
		adapter = new OrderCenterListAdapter(data, mActivity);
		lvToPay.setAdapter(adapter);
		
		// 设置上拉加载文本
				lvToPay.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
				lvToPay.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
				lvToPay.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
				
				lvToPay.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						page = 1;
						initData(false,page);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						initData(true,page+1);
					}
				});
		
	}


	public static void initData(final boolean isAdd, final int page){
		// The request carries the user id, the page, a page size of 10, status 3 and the current
		// region id, and it goes to the URL built by ApiUtils.getUserTokenUrl.
		RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://api.shop.example/Service/Order/userOrders"));
		params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
		params.addBodyParameter("page", String.valueOf(page));
		params.addBodyParameter("num",String.valueOf(10));
		params.addBodyParameter("status",String.valueOf(3));
		params.addBodyParameter("region_id", MyApplication.regionId);
		x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				
				
				// HttpResult is used raw, so Gson turns data into a map and the business code is
				// read from that map. The order list is parsed again from the raw text below. A
				// status other than 1 skips every branch and leaves the cleanup to onFinished.
				HttpResult Result = new Gson().fromJson(s, HttpResult.class);
				if(Result.isSuccess()){
					int code =  new JSONObject((Map) Result.getData()).optInt("code");
					switch (code){
                    case 201://获取订单成功
                    	JSONObject orderResult=null;
                        try {
                        	// Orders sit at data.data.list. A parse failure leaves orderResult
                        	// null, which is handled the same as an empty list.
                        	orderResult = new JSONObject(s).getJSONObject("data").getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray array = orderResult != null ? orderResult.optJSONArray("list") : null;
                        
                        if(array != null && array.length() > 0){
                        	lvToPay.setVisibility(View.VISIBLE);
                        	layoutBlank.setVisibility(View.GONE);
                        	// The parameter hides the static field of the same name, hence the
                        	// class-qualified name.
                        	OrderCenterListFragmentAccomplish.page = page;
                        	
                        	if(!isAdd){
                        		// A fresh load replaces the listed orders, while an append keeps
                        		// the earlier pages.
                        		data.clear();
                        	}
                        	
                        	for(int i = 0; i< array.length() ; i++){
                           		try {
    								JSONObject goodObj=(JSONObject) array.get(i);
                           			Order    order=new Gson().fromJson(goodObj.toString(),Order.class);
                       				data.add(order);
    							} catch (JSONException e) {
    								e.printStackTrace();
    							}
                        	}
                        	
                        	adapter.notifyDataSetChanged();
                        }else{
                        	// An empty next page leaves the list as it was; only an empty fresh
                        	// load shows the blank page.
                        	if(!isAdd){
                        		lvToPay.setVisibility(View.GONE);
    							layoutBlank.setVisibility(View.VISIBLE);
                        	}
                        }
                        
                        lvToPay.onRefreshComplete();
                        break;
					case -203:
						// When HttpLogin.login returns true, the same request is sent again with
						// the same isAdd and page. Otherwise nothing more happens here, and
						// onFinished ends the refresh.
						if(HttpLogin.login(mActivity)){
							initData(isAdd,page);
						}
						break;
					case -202://获取订单失败

						lvToPay.onRefreshComplete();
						ShowDialogToLogin.show(mActivity);
						break;
					case -201://获取订单失败
						lvToPay.onRefreshComplete();
						break;

					case 216:

						// 216 is treated like an empty 201 reply: a fresh load shows the blank
						// page and an append keeps the list.
						if(!isAdd){
							lvToPay.setVisibility(View.GONE);
							layoutBlank.setVisibility(View.VISIBLE);
						}

						lvToPay.onRefreshComplete();
						break;
					case 203://获取订单失败
						lvToPay.onRefreshComplete();
						break;
					case 204://获取订单失败
						lvToPay.onRefreshComplete();
						break;
					case 202:
						ToastUtil.showShort(mActivity,"请重新登录");
						lvToPay.onRefreshComplete();
						break;
					default:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						lvToPay.onRefreshComplete();
						break;
					}
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				lvToPay.onRefreshComplete();
				if(!isAdd){
					// On a failed fresh load the blank page shows only if nothing is listed yet,
					// so a failed refresh keeps the orders already on screen.
					if(data == null || data.size() == 0){
						lvToPay.setVisibility(View.GONE);
						layoutBlank.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onCancelled(CancelledException e) {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				lvToPay.onRefreshComplete();
			}

			@Override
			public void onFinished() {
				// xUtils calls onFinished after each of the other callbacks, so the dialog and the
				// refresh animation end here even where a branch above skipped them.
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				lvToPay.onRefreshComplete();
			}
		});
	}

}
