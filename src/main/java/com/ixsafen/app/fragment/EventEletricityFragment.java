/*
 * Shows a grid of promotional entries fetched from the activity endpoint with type 2, and opens a
 * web page, a goods detail or a shop screen when an entry is tapped. onActivityCreated binds the
 * adapter to the eventGoods list, creates the Handler and starts the POST. The success callback
 * refills that same list, notifies the adapter and arms a 60-second redraw timer, which onPause
 * cancels. After each successful response it signals MainActivity's handler when
 * MainActivity.Position is 1.
 */
package com.ixsafen.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.GoodsDetailActivity;
import com.ixsafen.app.activity.MainActivity;
import com.ixsafen.app.activity.MainWebviewActivity;
import com.ixsafen.app.activity.ShopActivity;
import com.ixsafen.app.adapter.MainEventGoodsGridviewAdapter;
import com.ixsafen.app.model.EventGoods;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.utils.SetGridviewHight;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EventEletricityFragment extends Fragment {
    private Activity mActivity;
    private GridView gridView;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, never replaced,
     * so the adapter always sees the current entries and grid positions match list indices.
     */
    private List<EventGoods> eventGoods = new ArrayList<>();
    private MainEventGoodsGridviewAdapter adapter;
    private Handler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_event_eletricity, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The grid is looked up through the host activity, not the inflated view, so the
        // fragment's layout must already be attached to the activity by now.
        gridView = (GridView) mActivity.findViewById(R.id.gridview_event_eletricity);
        adapter = new MainEventGoodsGridviewAdapter(mActivity, eventGoods);
        gridView.setAdapter(adapter);
        // Created on the lifecycle thread before initData runs, so it is set when the response
        // callback posts the redraw timer.
        handler = new Handler();

        initData();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                // The entry's type picks the target: 1 opens a web view with the link as URL and
                // the name as title, 2 opens goods detail with the link as goods id, 3 opens the
                // shop screen.
                if (eventGoods.get(position).getType() == 1) {
                    it.setClass(mActivity, MainWebviewActivity.class);
                    it.putExtra("url", eventGoods.get(position).getAd_link());
                    it.putExtra("title", eventGoods.get(position).getAd_name());
                } else if (eventGoods.get(position).getType() == 2) {
                    it.setClass(mActivity, GoodsDetailActivity.class);
                    it.putExtra("from", "main");
                    it.putExtra("goodid", eventGoods.get(position).getAd_link());
                } else if (eventGoods.get(position).getType() == 3) {
                    // Finishes any shop screen still held in the static field and clears it, so
                    // the new one replaces it.
                    if(ShopActivity.mActivity != null){
                        ShopActivity.mActivity.finish();
                        ShopActivity.mActivity = null;
                    }
                    it.setClass(mActivity, ShopActivity.class);
                    // The link must be numeric or parseInt throws NumberFormatException. Values up
                    // to 6 are the style itself, e.g. "4" gives style 4; larger values such as
                    // "15" give style 2 with 15 as cat_id_goods_classify.
                    if(Integer.parseInt(eventGoods.get(position).getAd_link())<=6){
                        it.putExtra("style", Integer.parseInt(eventGoods.get(position).getAd_link()));
                    }else{
                        it.putExtra("style", 2);
                        it.putExtra("cat_id_goods_classify", Integer.parseInt(eventGoods.get(position).getAd_link()));
                    }
                }
                startActivity(it);
                // Only goods detail and shop targets finish MainActivity; a web view entry leaves
                // it in place.
                if (eventGoods.get(position).getType() == 2 || eventGoods.get(position).getType() == 3) {
                    MainActivity.mActivity.finish();
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private void initData(){
        // type=2 selects this grid's entries; the other fragments here post 6 and 5 to the same
        // endpoint.
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv1.mall.example/Service/Goods/index_get_activity"));
        params.addBodyParameter("type",String.valueOf(2));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                HttpResult httpResult = gson.fromJson(s, HttpResult.class);
                if (httpResult.isSuccess()) {
                    // The response is read twice: Gson's generic data map gives the status code,
                    // and org.json re-parses the raw string below to reach data.data as an array.
                    JSONObject object = new JSONObject((Map) httpResult.getData());
                    int code = object.optInt("code");
                    // Only code 717 refills the list; any other code leaves the entries and the
                    // timer as they were.
                    switch (code) {
                        case 717:
                            eventGoods.clear();
                            adapter.notifyDataSetChanged();
                            // If a JSONException stops the loop part way, the entries added so far
                            // stay in the list, but the adapter is not told again and no timer is
                            // armed.
                            try {
                                JSONObject jb = new JSONObject(s);
                                JSONObject resultObject = jb.getJSONObject("data");
                                JSONArray data = resultObject.getJSONArray("data");
                                int length = data.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObject1 = data.getJSONObject(i);
                                    // Each element is turned back into a string so Gson can map it
                                    // onto EventGoods.
                                    EventGoods goods = gson.fromJson(jsonObject1.toString(), EventGoods.class);
                                    eventGoods.add(goods);
                                }
                                // An empty result starts no timer; the grid was told of the cleared
                                // list above, so it keeps no stale rows.
                                if (eventGoods.size() != 0) {
                                    adapter.notifyDataSetChanged();
                                    SetGridviewHight.setListViewHeight(gridView);
                                    // Removing before posting keeps at most one pending redraw,
                                    // however many loads complete.
                                    handler.removeCallbacks(runnable);
                                    handler.postDelayed(runnable, 60000);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
                // Runs after every response that reaches onSuccess, whatever isSuccess or the code
                // said, and messages MainActivity only when its Position is 1, with that value as
                // msg.what.
                if(MainActivity.Position == 1){
                    Message msg = new Message();
                    msg.what = MainActivity.Position;
                    MainActivity.handler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
            }
            @Override
            public void onCancelled(CancelledException e) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the pending redraw while paused; onResume does not rearm it, so a timer only
        // starts again after another load with entries.
        handler.removeCallbacks(runnable);
    }

    /**
     * Redraws the grid every 60 seconds and reschedules itself while the fragment is added.
     * onPause removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Only notifies the adapter; nothing is refetched, so the grid redraws from the
            // entries already in the list.
            adapter.notifyDataSetChanged();
            if (isAdded()) {
                handler.postDelayed(runnable, 60000);
            }
        }
    };
}
