/*
 * Fetches promotional entries with type 6 from the activity endpoint into a grid and routes a
 * tapped entry to a web page, a goods detail or the shop screen. onActivityCreated wires the
 * adapter to the shared eventGoods list, creates the Handler and sends the POST. Its success
 * callback refills the list in place, notifies the adapter and starts a 60-second redraw timer,
 * which onPause removes. Once a response arrives it signals MainActivity's handler when
 * MainActivity.Position is 5.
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

public class EventHardwareFragment extends Fragment {
    private Activity mActivity;
    private GridView gridView;
    /**
     * The adapter holds this same list, so it is only cleared and appended to, which keeps the
     * adapter, the grid and the tap handler's indices in step.
     */
    private List<EventGoods> eventGoods = new ArrayList<>();
    private MainEventGoodsGridviewAdapter adapter;
    private Handler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_event_hardware, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up through the host activity, so the fragment's layout must already be attached
        // to it when this runs.
        gridView = (GridView) mActivity.findViewById(R.id.gridview_event_hardware);
        adapter = new MainEventGoodsGridviewAdapter(mActivity, eventGoods);
        gridView.setAdapter(adapter);
        // Created before initData so the response callback finds it when it posts the redraw
        // timer.
        handler = new Handler();

        initData();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                // Type 1 goes to the web view with link and name, type 2 to goods detail with the
                // link as goods id, type 3 to the shop screen.
                if (eventGoods.get(position).getType() == 1) {
                    it.setClass(mActivity, MainWebviewActivity.class);
                    it.putExtra("url", eventGoods.get(position).getAd_link());
                    it.putExtra("title", eventGoods.get(position).getAd_name());
                } else if (eventGoods.get(position).getType() == 2) {
                    it.setClass(mActivity, GoodsDetailActivity.class);
                    it.putExtra("from", "main");
                    it.putExtra("goodid", eventGoods.get(position).getAd_link());
                } else if (eventGoods.get(position).getType() == 3) {
                    // Any shop screen kept in the static field is finished and the field cleared
                    // before the new one starts.
                    if(ShopActivity.mActivity != null){
                        ShopActivity.mActivity.finish();
                        ShopActivity.mActivity = null;
                    }
                    it.setClass(mActivity, ShopActivity.class);
                    // The link is parsed as an integer, throwing NumberFormatException if it is
                    // not numeric. A value of 6 or less becomes the style, e.g. "3" gives style 3;
                    // a larger one such as "20" gives style 6 and 20 as cat_id_goods_classify.
                    if(Integer.parseInt(eventGoods.get(position).getAd_link())<=6){
                        it.putExtra("style", Integer.parseInt(eventGoods.get(position).getAd_link()));
                    }else{
                        it.putExtra("style", 6);
                        it.putExtra("cat_id_goods_classify", Integer.parseInt(eventGoods.get(position).getAd_link()));
                    }
                }
                startActivity(it);
                // MainActivity is finished only for goods detail and shop targets, not for the web
                // view.
                if (eventGoods.get(position).getType() == 2 || eventGoods.get(position).getType() == 3) {
                    MainActivity.mActivity.finish();
                }
            }
        });
    }

    private void initData(){
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv1.mall.example/Service/Goods/index_get_activity"));
        // type=6 picks this grid's entries from the endpoint shared with the other fragments here.
        params.addBodyParameter("type",String.valueOf(6));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                HttpResult httpResult = gson.fromJson(s, HttpResult.class);
                if (httpResult.isSuccess()) {
                    // Gson's generic data map supplies the status code; the raw string is parsed
                    // again with org.json below to reach the nested data.data array.
                    JSONObject object = new JSONObject((Map) httpResult.getData());
                    int code = object.optInt("code");
                    // Only code 717 replaces the entries; other codes leave the list and any
                    // running timer untouched.
                    switch (code) {
                        case 717:
                            eventGoods.clear();
                            adapter.notifyDataSetChanged();
                            // A JSONException part way through leaves the entries added so far in
                            // the list without a further adapter notify or a timer.
                            try {
                                JSONObject jb = new JSONObject(s);
                                JSONObject resultObject = jb.getJSONObject("data");
                                JSONArray data = resultObject.getJSONArray("data");
                                int length = data.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObject1 = data.getJSONObject(i);
                                    // Each element is serialized back to a string for Gson to map
                                    // onto EventGoods.
                                    EventGoods goods = gson.fromJson(jsonObject1.toString(), EventGoods.class);
                                    eventGoods.add(goods);
                                }
                                // An empty result skips the timer; the grid already knows the list
                                // was cleared.
                                if (eventGoods.size() != 0) {
                                    adapter.notifyDataSetChanged();
                                    SetGridviewHight.setListViewHeight(gridView);
                                    // Cancelling first ensures only one redraw is pending after
                                    // repeated loads.
                                    handler.removeCallbacks(runnable);
                                    handler.postDelayed(runnable, 60000);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }



                // Reached on every onSuccess call regardless of isSuccess or the code;
                // MainActivity is messaged only when its Position is 5, using that value as
                // msg.what.
                if(MainActivity.Position == 5){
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

    /**
     * Redraws the grid every 60 seconds until onPause removes the callback or the fragment is
     * no longer added.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Redraws from the entries already held; no new request is made.
            adapter.notifyDataSetChanged();
            if (isAdded()) {
                handler.postDelayed(runnable, 60000);
            }
        }
    };

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Removes the pending redraw; onResume leaves it off, so only a later load with entries
        // restarts it.
        handler.removeCallbacks(runnable);
    }
}
