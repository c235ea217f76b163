/*
 * Shows the user's rebate account records in a pull-to-refresh list, requesting 20 per page from
 * the affiliateRecord endpoint. The refresh listeners set page and isAdd before calling getRecord,
 * and the success callback reads them. With isAdd false the list is cleared once the response
 * arrives; with isAdd true new rows are appended. Only records whose is_separate equals 1 are
 * kept. A blank page with a no-rebate message replaces the list when nothing has been kept.
 */
package com.ixsafen.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.adapter.RebateDetailAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.model.RebateDetail;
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

public class RebateDetailsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Points to this same instance, used as the Context inside the anonymous callbacks.
	 */
	private RebateDetailsActivity activity;
	private TextView tvBack;
	private LinearLayout layout;
	private TextView tv;
	private PullToRefreshListView listView;
	private RebateDetailAdapter adapter;
	private List<RebateDetail> Rebatedata = new ArrayList<>();
	private int page = 1;
	/**
	 * Starts false, so the first getRecord from onCreate takes the clearing path on an already
	 * empty list.
	 */
	private boolean isAdd = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_rebate_details);
        MyApplication.getInstance().addActivity(this);
        initView();
        //获取数据列表
        getRecord();
    }

	private void initView() {
    	
    	tvBack = (TextView) findViewById(R.id.text_rebate_details_back);
    	tvBack.setOnClickListener(this);
    	
    	listView = (PullToRefreshListView) findViewById(R.id.list_rebate_details);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		layout = (LinearLayout) findViewById(R.id.layout_blank_page);
    	tv = (TextView) findViewById(R.id.text_blank_page);
		Typeface type = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
    	tvBack.setTypeface(type);
    	
    	adapter = new RebateDetailAdapter(Rebatedata,activity);
    	listView.setAdapter(adapter);
    	listView.getLoadingLayoutProxy(false,true).setPullLabel(getString(R.string.pull_to_load));
    	listView.getLoadingLayoutProxy(false,true).setRefreshingLabel(getString(R.string.loading));
    	listView.getLoadingLayoutProxy(false,true).setReleaseLabel(getString(R.string.release_to_load));
    	listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both are reset so the response replaces the list with page 1.
				page = 1;
				isAdd = false;
            	getRecord();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page keeps the value advanced by the last response, so the next batch is
				// appended.
				isAdd = true;
            	getRecord();
            }
        });

	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.text_rebate_details_back:
			finish();
			break;
			
		}
	}
	/**
	 * 获取返利账户记录
	 */
	private void getRecord() {
		RequestParams params = new RequestParams(
				ApiUtils.getUserTokenUrl(activity,
						"https://sv2.shop.example/Service/UsersPrivate/affiliateRecord"));
		params.addBodyParameter("user_id",
				MyPreferenceManager.getUserId(activity));
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("num", 20+"");
		params.addBodyParameter("region_id", MyApplication.regionId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// The refresh indicator is closed here because onFinished does nothing in this
				// class.
				listView.onRefreshComplete();
				// Clearing waits for the response, so old rows stay visible until the reply
				// arrives; it happens for every successful HTTP reply, whatever its code.
				if (!isAdd) {
					Rebatedata.clear();
					adapter.notifyDataSetChanged();
				}
				HttpResult httpResult = new Gson().fromJson(result, HttpResult.class);
				if (httpResult.isSuccess()) {
					int code = new JSONObject((Map) httpResult.getData()).optInt("code");
					switch (code) {
					case -203:
						if (HttpLogin.login(activity)) {
							// The retry reuses the current page and isAdd.
							getRecord();
						}
						break;
					case -202:
						ShowDialogToLogin.show(activity);
						break;
					case 306://获取返利账户记录成功
						JSONObject jsonObject1 = null;
						try {
							jsonObject1 = new JSONObject(result).optJSONObject("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						final JSONArray array = jsonObject1.optJSONArray("data");
						for(int i = 0 ;i < array.length();i++){
							try {
								JSONObject obj = (JSONObject) array.get(i);
								// optInt gives 0 when the field is missing, so such entries are
								// skipped. Example: a page of 20 with 5 entries at 1 adds 5 rows.
								int is_separate = obj.optInt("is_separate");
								
								if (is_separate==1) {
									RebateDetail rebat = new RebateDetail();
									rebat = new Gson().fromJson(obj.toString(), RebateDetail.class);
									Rebatedata.add(rebat);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// page advances whenever the raw array is non-empty, even if filtering
						// kept nothing, so the next pull-up moves on to the following page.
						if (array.length() > 0) {
							page++;
						}
						adapter.notifyDataSetChanged();
						
						// Example: a first page whose entries all have is_separate 0 leaves the
						// list empty, so the list is hidden and the blank page is shown.
						if (Rebatedata != null && Rebatedata.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							layout.setVisibility(View.GONE);
						}else {
							listView.setVisibility(View.GONE);
							layout.setVisibility(View.VISIBLE);
							tv.setText(getResources().getString(R.string.blank_page_no_rebate));
						}
						break;
					case 301: //请重新登录
						// 301 only shows a toast and leaves the list as it is.
						ToastUtil.showShort(activity, "请重新登录");
						break;
					}
				}
			}
			
			@Override
			public void onError(Throwable throwable, boolean b) {
				listView.onRefreshComplete();
			}
			
			@Override
			public void onCancelled(CancelledException e) {
				listView.onRefreshComplete();
			}
			
			@Override
			public void onFinished() {
				
			}
		});
	}
}
