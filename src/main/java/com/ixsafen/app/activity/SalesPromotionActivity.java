/*
 * Shows the user's sales-promotion messages (type 2) in a pull-to-refresh list that pages ten
 * items per request. A pull-down resets page to 1 and clears the list before reloading; a pull-up
 * appends the next page. The server's code decides the outcome: -202 opens the login dialog, -203
 * repeats the request after HttpLogin.login returns true, 100122 appends items and advances page,
 * and 100123 only updates the empty-state view. Tapping an item opens MainWebviewActivity with
 * that item's URL and title.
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
import com.ixsafen.app.adapter.SalesPromotionAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.SalesPromotion;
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

/**
 * salesPromotionList is the adapter's backing list, so every change to it is followed by
 * notifyDataSetChanged.
 */
public class SalesPromotionActivity extends BaseActivity implements View.OnClickListener {
    private TextView text_title_coupon_back;
    private PullToRefreshListView list_sales_promotion;
    private SalesPromotionAdapter salesPromotionAdapter;
    private List<SalesPromotion> salesPromotionList;
    /**
     * One-based number of the next page to request.
     */
    private int page = 1;
    /**
     * Shown only when the list is empty after a 100122 or 100123 response.
     */
    private LinearLayout linear_no_message;//没有消息的显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_sales_promotion);
        initView();
    }

    private void initView() {
        text_title_coupon_back = (TextView) findViewById(R.id.text_title_coupon_back);
        text_title_coupon_back.setOnClickListener(this);
        linear_no_message = (LinearLayout) findViewById(R.id.linear_no_message);
        list_sales_promotion = (PullToRefreshListView) findViewById(R.id.list_sales_promotion);
        salesPromotionList = new ArrayList<>();
        salesPromotionAdapter = new SalesPromotionAdapter(salesPromotionList, this);
        list_sales_promotion.setAdapter(salesPromotionAdapter);
        // Both ends can be pulled: the top refreshes and the bottom loads more.
        list_sales_promotion.setMode(PullToRefreshBase.Mode.BOTH);
        // Only the bottom (pull-up) loading labels are customised; the top keeps its defaults.
        list_sales_promotion.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        list_sales_promotion.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        list_sales_promotion.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));

        list_sales_promotion.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting before initData(false) makes the refresh ask for page 1 again.
                page = 1;
                initData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is the next page to ask for; it moves on only when that page's items arrive,
                // so a failed or empty load is asked for again on the next pull.
                initData(true);
            }
        });

        list_sales_promotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SalesPromotionActivity.this, MainWebviewActivity.class);
                // List positions run one ahead of salesPromotionList indexes, so position 1 reads
                // index 0.
                intent.putExtra("url",salesPromotionList.get(position-1).getExtra_url());
                intent.putExtra("title",salesPromotionList.get(position-1).getMessage_title());
                startActivity(intent);
            }
        });

        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        text_title_coupon_back.setTypeface(iconfont);
        // The first load uses append mode on an empty list with page 1, which gives the same
        // result as a refresh.
        initData(true);
    }

    /**
     * @param isadd true是加载更多，false是刷新
     */
    private void initData(final boolean isadd) {
        // Clearing before the request means a failed refresh leaves the list empty.
        if (!isadd) {
            salesPromotionList.clear();
            salesPromotionAdapter.notifyDataSetChanged();
        }
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(
                this, "https://sv2.shop-service.example/Service/UsersPrivate/userMessageList"));
        params.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(this)));
        // Type 2 selects the message list this screen shows, ten per page.
        params.addBodyParameter("type", String.valueOf(2));
        params.addBodyParameter("page", String.valueOf(page));
        params.addBodyParameter("num", String.valueOf(10));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HttpResult httpResult = new Gson().fromJson(result, HttpResult.class);
                if (httpResult.isSuccess()) {
                    Map map = (Map) httpResult.getData();
                    JSONObject jo = new JSONObject(map);
                    int code = jo.optInt("code");
                    switch (code) {
                        case -202:
                            ShowDialogToLogin.show(SalesPromotionActivity.this);
                            break;
                        case -203:
                            if (HttpLogin.login(SalesPromotionActivity.this)) {
                                // The retry keeps isadd, so a refresh clears again, which is
                                // harmless on an already emptied list.
                                initData(isadd);
                            }
                            break;
                        case 100122:
                            try {
                                // The items sit under data.data in the raw JSON, so the result is
                                // parsed again rather than read from the Gson map.
                                JSONArray jsonArray = new JSONObject(result).optJSONObject("data").optJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    SalesPromotion salesPromotion = new Gson().fromJson(jsonObject.toString(), SalesPromotion.class);
                                    salesPromotionList.add(salesPromotion);
                                }
                                // Only reached when the whole array was read, so a failed parse
                                // asks for the same page next time.
                                page++;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Checks the accumulated list, so an empty later page still keeps
                            // earlier items on screen.
                            if (salesPromotionList.size() == 0) {
                                linear_no_message.setVisibility(View.VISIBLE);
                            } else {
                                linear_no_message.setVisibility(View.GONE);
                            }
                            salesPromotionAdapter.notifyDataSetChanged();
                            break;
                        // Appends nothing and does not advance page, so the next pull-up asks for
                        // the same page again.
                        case 100123:
                            if (salesPromotionList.size() == 0) {
                                linear_no_message.setVisibility(View.VISIBLE);
                            } else {
                                linear_no_message.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Stops the pull indicator on failure; onFinished below also does this.
                list_sales_promotion.onRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                list_sales_promotion.onRefreshComplete();
            }

            @Override
            public void onFinished() {
                // Called however the request ends, so the refresh indicator is always reset.
                list_sales_promotion.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back glyph closes the screen.
            case R.id.text_title_coupon_back:
                finish();
                break;
        }
    }
}
