/*
 * Shows a pull-to-refresh list of the user's orders, loaded ten at a time from the order service
 * with status value 1. onCreateView keeps the host Activity, onActivityCreated finds the views and
 * attaches the pull listeners, and each onResume reloads the first page. All loading goes through
 * the static initData, whose callback turns the reply into Order objects in a shared static list
 * and toggles between the list and a blank page. Since views, list, adapter and counter are
 * static, initData needs initView to have run first.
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

public class OrderCenterListFragmentWait extends Fragment {

	
	/**
	 * Stored in onCreateView and used by initData for the token URL, the user id, toasts and
	 * dialogs, so loads must start after the view exists.
	 */
	private static Activity mActivity;
	private static ProgressDialog progressDialog;
	private static PullToRefreshListView lvToPay;
	private static LinearLayout layoutBlank;//缺省页
	/**
	 * The one list the adapter reads from; reloads clear it only when a non-empty page comes back.
	 */
	private static List<Order> data = new ArrayList<>();
	private static OrderCenterListAdapter adapter;
	
	/**
	 * The last page shown; initData takes the page to ask for as a parameter and moves this on
	 * only when that page's orders arrive.
	 */
	private static int page=1;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must be set before onActivityCreated, because initView looks the views up through this
		// Activity.
		mActivity = getActivity();
		return inflater.inflate(R.layout.fragment_order_center_list, null);
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Returning to the screen always replaces the list with page 1 instead of appending.
		page = 1;
		initData(false, page);
	}


	private void initView() {
		// The lookup goes through the Activity rather than the inflated view, so it relies on the
		// layout being attached when onActivityCreated runs.
		lvToPay = (PullToRefreshListView) mActivity.findViewById(R.id.list_order_center_to_pay);
		lvToPay.setMode(PullToRefreshBase.Mode.BOTH);
		layoutBlank = (LinearLayout) mActivity.findViewById(R.id.layout_blank_page);
		layoutBlank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only this tap creates a progress dialog; other loads have none, hence the null
				// checks in every callback.
				progressDialog = new ProgressDialog();
				progressDialog.show(mActivity);
				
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
						// Reset first so the counter matches the reload even if the reply holds no
						// orders.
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
	 * Requests one page and either appends (isAdd true) or replaces (false) the shown orders. The
	 * page argument hides the static field, which moves on only when orders arrive.
	 */
	public static void initData(final boolean isAdd, final int page){
		RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://api.shop.example/Service/Order/userOrders"));
		params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
		params.addBodyParameter("page", String.valueOf(page));
		params.addBodyParameter("num",String.valueOf(10));
		// Status value 1 is the filter this list sends; num 10 sets the page size that page+1
		// steps through.
		params.addBodyParameter("status",String.valueOf(1));
		params.addBodyParameter("region_id", MyApplication.regionId);
		x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				
				
				// Gson reads the outer result and data.code; on code 201 org.json reads the orders
				// from data.data.list. A reply whose isSuccess is false skips all of this and
				// onFinished ends the refresh.
				HttpResult Result = new Gson().fromJson(s, HttpResult.class);
				if(Result.isSuccess()){
					int code =  new JSONObject((Map) Result.getData()).optInt("code");
					switch (code){
                    case 201://获取订单成功
                    	JSONObject orderResult=null;
                        try {
                        	// A missing nested data object leaves orderResult null and falls into
                        	// the empty branch.
                        	orderResult = new JSONObject(s).getJSONObject("data").getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray array = orderResult != null ? orderResult.optJSONArray("list") : null;
                        
                        if(array != null && array.length() > 0){
                        	lvToPay.setVisibility(View.VISIBLE);
                        	layoutBlank.setVisibility(View.GONE);
                        	// Example: an append of page 3 that returns orders moves the field
                        	// from 2 to 3.
                        	OrderCenterListFragmentWait.page = page;
                        	
                        	if(!isAdd){
                        		data.clear();
                        	}
                        	
                        	for(int i = 0; i< array.length() ; i++){
                           		try {
    								JSONObject goodObj=(JSONObject) array.get(i);
                           			// Each entry is written back to JSON text and read into an
                           			// Order by Gson.
                           			Order    order=new Gson().fromJson(goodObj.toString(),Order.class);
                       				data.add(order);
    							} catch (JSONException e) {
    								e.printStackTrace();
    							}
                        	}
                        	
                        	// The adapter already holds data, so both reloads and appends only
                        	// need a notify here.
                        	adapter.notifyDataSetChanged();
                        }else{
                        	// An empty reload shows the blank page but keeps data; an empty append
                        	// leaves both views and page as they were.
                        	if(!isAdd){
                        		lvToPay.setVisibility(View.GONE);
    							layoutBlank.setVisibility(View.VISIBLE);
                        	}
                        }
                        
                        lvToPay.onRefreshComplete();
                        break;
					case -203:
						// A successful HttpLogin.login sends the same page again with the same
						// isAdd; otherwise the pull is ended by onFinished.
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

					// Handled like an empty result: blank page on a reload, list kept on an
					// append.
					case 216:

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
				// On failure the blank page replaces the list only for a reload with no orders
				// held, so earlier results stay on screen.
				if(!isAdd){
					if(data == null || data.size() == 0){
						lvToPay.setVisibility(View.GONE);
						layoutBlank.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onCancelled(CancelledException e) {
				// Unlike onError, a cancel leaves the list and blank page as they were.
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				lvToPay.onRefreshComplete();
			}

			@Override
			public void onFinished() {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				lvToPay.onRefreshComplete();
			}
		});
	}

}
