/*
 * Lists the user's first-level friends in a pull-to-refresh list, twenty per page, with a
 * blank-page message when the list is empty. onActivityCreated builds the views in initView and
 * makes the first call to getFriends. Pulling down resets to page 1 and replaces the list, and
 * pulling up appends to it. The gestures and the response handler share the page and isAdd fields:
 * a gesture sets isAdd, and the callback in getFriends reads it to decide whether to clear
 * firstData, then moves page forward only after a non-empty reply.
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

public class FirstFragment extends Fragment {
    private Activity mActivity;
    /**
     * Shared with MyFriendAdapter; it is cleared and refilled in place, so the adapter picks up
     * the changes after notifyDataSetChanged.
     */
    private List<MyFriends> firstData=new ArrayList<>();
    private PullToRefreshListView listView;
    private MyFriendAdapter adapter;
    /**
     * Page to request next; starts at 1 and is advanced only after a response that held at least
     * one friend.
     */
    private int page = 1;
    /**
     * Read inside the response callback rather than when the request is sent, so it reflects the
     * latest gesture at the time the reply arrives.
     */
    private boolean isAdd=false;
    private LinearLayout layout;
    private TextView tv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity=getActivity();
        return inflater.inflate(R.layout.fragment_my_friend1,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        getFriends();
    }

    private  void initView(){
        // Views are found through the activity, so the fragment layout must already be attached;
        // this is why initView runs in onActivityCreated.
        listView=(PullToRefreshListView)mActivity.findViewById(R.id.list_my_friend1);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        layout=(LinearLayout)mActivity.findViewById(R.id.layout_blank_page);
        tv=(TextView)mActivity.findViewById(R.id.text_blank_page);
        adapter=new MyFriendAdapter(mActivity,firstData);
        listView.setAdapter(adapter);
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page=1;
                isAdd=false;
                getFriends();
            }

            // Leaves page unchanged, because the previous non-empty response already moved it
            // forward; e.g. after page 1 returned 20 friends, page is 2 and this requests page 2.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isAdd=true;
                getFriends();
            }
        });
    }

    private void getFriends() {
        // page is read when the request is built, so a pull-down that has just reset page to 1
        // takes effect on this request.
        RequestParams params=new RequestParams(ApiUtils.getUserTokenUrl(mActivity,"https://api.shop.example/Service/UsersPrivate/oneLevelFriends"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("page",""+page);
        params.addBodyParameter("num", "20");
        params.addBodyParameter("region_id", MyApplication.regionId);
        org.xutils.x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                // Stops the pull indicator before any parsing, so it is reset for every response
                // code.
                listView.onRefreshComplete();
                HttpResult<Map> result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    JSONObject maps = new JSONObject(result.getData());
                    int code = maps.optInt("code");
                    switch (code) {
                        case 304:
                            // A replacing load clears the list before parsing, so an empty reply
                            // ends with the blank page instead of friends from an earlier load.
                            if(!isAdd){
                                firstData.clear();
                            }
                            JSONArray array = null;
                            try {
                                array = new JSONObject(s).getJSONObject("data").getJSONArray("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                // Starts as an empty MyFriends, so an element that fails to parse
                                // is still added as a blank row and the row count matches the
                                // array length.
                                MyFriends result1=new MyFriends();
                                JSONObject obj = null;
                                try {
                                    obj = (JSONObject) array.get(i);
                                    result1 = new Gson().fromJson(obj.toString(), MyFriends.class);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                firstData.add(result1);
                            }
                            // An empty page leaves page unchanged, so the next pull-up asks for
                            // the same page again instead of skipping ahead.
                            if(array.length()>0){
                                page++;
                            }
                            adapter.notifyDataSetChanged();
                            if(firstData.size()>0){
                                listView.setVisibility(View.VISIBLE);
                                layout.setVisibility(View.GONE);
                            }else{
                                listView.setVisibility(View.GONE);
                                layout.setVisibility(View.VISIBLE);
                                tv.setText(getResources().getString(R.string.blank_page_no_first_friend));
                            }
                            break;
                        // Attempts a login through HttpLogin and, on success, repeats the request
                        // with the current page and isAdd.
                        case -203:
                            if (HttpLogin.login(mActivity)) {
                                getFriends();
                            }
                            break ;
                        case -202:
                            ShowDialogToLogin.show(mActivity);
                            break ;
                        // Only shows a message; unlike -202 it opens no login dialog.
                        case 301:
                            ToastUtil.showShort(mActivity,"请重新登录");
                            break;
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Errors and cancels only reset the pull indicator; the list and page stay as they
                // were.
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
