/*
 * Lists the user's second-level friends in a pull-to-refresh list, requesting 20 per page. Pulling
 * down resets to page 1 and replaces the list, while pulling up asks for the next page and appends
 * it. Both paths call getFriends, whose callback parses items into secData and switches between
 * the list and an empty-page layout. page and isAdd are the shared state that decide which page is
 * asked for and whether results replace or extend the list. Other server codes lead to a toast, a
 * login dialog, or a silent login and retry.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.adapter.MyFriendAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.model.MyFriends;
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
 * 二级好友
 */

public class SecondFragment extends Fragment {

    private Activity mActivity;
    private PullToRefreshListView listView;
    private LinearLayout layout;
    private TextView tv;
    private MyFriendAdapter adapter;
    /**
     * The same list instance is handed to the adapter. It is changed in place, and
     * notifyDataSetChanged then shows the changes.
     */
    private List<MyFriends> secData = new ArrayList<>();
    /**
     * The next page to request, counted from 1.
     */
    private int page = 1;
    /**
     * When true, results are appended. When false, the list is cleared first.
     */
    private boolean isAdd = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_my_friend2, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // The first load runs with page 1 and isAdd false, so it fills an empty list.
        getFriends();
    }

    private void initView() {
        listView = (PullToRefreshListView) mActivity.findViewById(R.id.list_my_friend2);
        // BOTH turns on pull-down refresh and pull-up load-more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        layout = (LinearLayout) mActivity.findViewById(R.id.layout_blank_page_balance);
        tv = (TextView) mActivity.findViewById(R.id.text_blank_page_balance);
        adapter = new MyFriendAdapter(mActivity, secData);
        listView.setAdapter(adapter);
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets both values before the request, so the response clears the list and
                // starts again from the first page.
                page = 1;
                isAdd = false;
                getFriends();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is the next page to ask for; it moves on only when that page's friends
                // arrive, so a failed or empty load-more is asked for again next time.
                isAdd = true;
                getFriends();
            }
        });
    }

    /**
     * Posts user_id, page, num "20" and region_id to a token-bearing URL. Inner code 304 carries
     * the friends in data.data.
     */
    private void getFriends() {
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity,
                "https://api.example/Service/UsersPrivate/twoLevelFriends"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("num", "20");
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The refresh indicator is stopped before parsing, and also on cancel and error,
                // so it ends whatever the outcome.
                listView.onRefreshComplete();
                HttpResult httpResult = new Gson().fromJson(s, HttpResult.class);
                if (httpResult.isSuccess()) {
                    JSONObject object = new JSONObject((Map) httpResult.getData());
                    int codeRe = object.optInt("code");
                    JSONArray array1 = null;
                    switch (codeRe) {
                        case 304:
                            // Example: the first load gives 20 items and page becomes 2. A pull-up
                            // appends 20 more (40 in total) and page becomes 3. A pull-down sets
                            // page to 1, clears the list, and leaves 20 items with page 2.
                            if (!isAdd) {
                                secData.clear();
                            }
                            try {
                                array1 = new JSONObject(s).getJSONObject("data").getJSONArray("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            for (int i = 0; i < array1.length(); i++) {
                                MyFriends userInfo = new MyFriends();
                                try {
                                    JSONObject object1 = (JSONObject) array1.get(i);
                                    // Each element is mapped to MyFriends by Gson. If reading an
                                    // element throws JSONException, an empty MyFriends is added in
                                    // its place.
                                    userInfo = new Gson().fromJson(object1.toString(), MyFriends.class);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                secData.add(userInfo);
                            }
                            if (array1.length() > 0) {
                                page++;
                            }
                            adapter.notifyDataSetChanged();
                            // An empty secData hides the list and shows the blank layout with the
                            // no-second-friend text.
                            if (secData.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                layout.setVisibility(View.GONE);
                            } else {
                                listView.setVisibility(View.GONE);
                                layout.setVisibility(View.VISIBLE);
                                tv.setText(getResources().getString(R.string.blank_page_no_second_friend));
                            }
                            break;
                        case 301:
                            // Code 301 only shows a re-login toast. The list keeps its current
                            // contents.
                            ToastUtil.showShort(mActivity, "请重新登录");
                            break;
                        case -203:
                            // Code -203 logs in again. If that returns true, the same request is
                            // repeated with the current page and isAdd.
                            if (HttpLogin.login(mActivity)) {
                                getFriends();
                            }
                            break;
                        case -202:
                            // Code -202 asks the user to log in through a dialog.
                            ShowDialogToLogin.show(mActivity);
                            break;
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                listView.onRefreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listView.onRefreshComplete();
            }

            @Override
            public void onFinished() {
            }

        });
    }

}
