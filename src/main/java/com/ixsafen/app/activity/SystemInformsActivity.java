/*
 * Shows the user's messages of type 3 in a pull-to-refresh list that loads ten per page. Pulling
 * down clears the list and reloads from page 1. Pulling up, like the first load, appends the next
 * page. The page counter moves on only after a page parses, and the empty-state view shows when
 * the list ends up empty.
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
import com.ixsafen.app.adapter.SystemMessageAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.SystemMessage;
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

public class SystemInformsActivity extends BaseActivity implements View.OnClickListener {

    private TextView text_title_coupon_back;
    private LinearLayout linear_no_message;

    private PullToRefreshListView list_system_informs;

    /**
     * The adapter holds this list, so initData changes it in place and then notifies the adapter.
     */
    private List<SystemMessage> systemMessages;
    private SystemMessageAdapter systemMessageAdapter;

    /**
     * The next page to request. It starts at 1 and goes up by one after each page that parses.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_system_informs);
        initView();
    }

    private void initView() {
        text_title_coupon_back = (TextView) findViewById(R.id.text_title_coupon_back);
        linear_no_message = (LinearLayout) findViewById(R.id.linear_no_message);
        text_title_coupon_back.setOnClickListener(this);
        list_system_informs = (PullToRefreshListView) findViewById(R.id.list_system_informs);
        systemMessages = new ArrayList<>();
        systemMessageAdapter = new SystemMessageAdapter(systemMessages, this);
        list_system_informs.setAdapter(systemMessageAdapter);
        // BOTH turns on pulling down and pulling up. The getLoadingLayoutProxy(false, true) labels
        // below change only the pull-up indicator at the end of the list.
        list_system_informs.setMode(PullToRefreshBase.Mode.BOTH);
        list_system_informs.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        list_system_informs.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        list_system_informs.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        list_system_informs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is reset before initData(false), so the cleared list is reloaded from the
                // first page.
                page = 1;
                initData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData(true);
            }
        });
        Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        text_title_coupon_back.setTypeface(typeface);
        // The first load appends page 1 to the empty list.
        initData(true);
    }

    /**
     * 获取系统消息
     */
    private void initData(final boolean isadd) {
        // When isadd is false, the list is cleared and the adapter notified before the request
        // goes out, so old rows disappear while the new page loads.
        if (!isadd) {
            systemMessages.clear();
            systemMessageAdapter.notifyDataSetChanged();
        }
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(this, "https://sv2.shop.example/Service/UsersPrivate/userMessageList"));
        params.addBodyParameter("user_id", "" + MyPreferenceManager.getUserId(this));
        params.addBodyParameter("type", "" + 3);
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("num", "" + 10);
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult httpResult = new Gson().fromJson(s, HttpResult.class);
                if (httpResult.isSuccess()) {
                    JSONObject json = new JSONObject((Map) httpResult.getData());
                    int code = json.optInt("code");
                    switch (code) {
                        // On -203 a re-login is attempted. If it succeeds, the same request is
                        // repeated with the same isadd, and because page has not moved, the same
                        // page is fetched again.
                        case -203://密匙过期，重新登录后再请求
                            if (HttpLogin.login(SystemInformsActivity.this)) {
                                initData(isadd);
                            }
                            break;
                        case -202://用户未登录
                            ShowDialogToLogin.show(SystemInformsActivity.this);
                            break;
                        case 100122://获取成功
                            try {
                                // Messages come from data.data of the raw body, not from
                                // HttpResult. Example: page 2 with 10 items grows the list from 10
                                // to 20 rows and sets page to 3.
                                JSONArray jsonArray = new JSONObject(s).optJSONObject("data").optJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    SystemMessage systemMessage = new Gson().fromJson(object.toString(), SystemMessage.class);
                                    systemMessages.add(systemMessage);
                                }
                                // page++ sits inside the try, so a JSONException leaves the page
                                // unchanged and the next pull-up asks for it again.
                                page++;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (systemMessages.size() == 0) {
                                linear_no_message.setVisibility(View.VISIBLE);
                            } else {
                                linear_no_message.setVisibility(View.GONE);
                            }
                            systemMessageAdapter.notifyDataSetChanged();
                            break;
                        // Nothing is added and page stays the same, so later pull-ups request the
                        // same page again. The empty view shows only if no rows were loaded
                        // before.
                        case 100123://信息不存在
                            if (systemMessages.size() == 0) {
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
                list_system_informs.onRefreshComplete();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                list_system_informs.onRefreshComplete();
            }

            @Override
            public void onFinished() {
                // The success path depends on this call alone to stop the refresh indicator.
                list_system_informs.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the title back view is wired to this listener.
        switch (v.getId()) {
            case R.id.text_title_coupon_back:
                finish();
                break;
        }
    }
}
