/*
 * Loads promotional entries with type 5 from the activity endpoint into a grid and opens a web
 * page, a goods detail or the shop screen for a tapped entry. onActivityCreated attaches the
 * adapter to the shared eventGoods list, creates the Handler and issues the POST. A successful
 * response refills the list in place, notifies the adapter and arms a 60-second redraw timer that
 * onPause cancels. Each response that reaches the success callback also signals MainActivity's
 * handler when MainActivity.Position is 4.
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

public class EventOilFragment extends Fragment {
    private Activity mActivity;
    private GridView gridView;
    /**
     * Same instance the adapter reads from; it is only cleared and refilled, so the grid and the
     * tap handler always index the same entries.
     */
    private List<EventGoods> eventGoods = new ArrayList<>();
    private MainEventGoodsGridviewAdapter adapter;
    private Handler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_event_oil, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Found through the host activity, so the fragment's layout must be attached to it
        // already.
        gridView = (GridView) mActivity.findViewById(R.id.gridview_event_oil);
        adapter = new MainEventGoodsGridviewAdapter(mActivity, eventGoods);
        gridView.setAdapter(adapter);
        // Built before initData so it exists when the response callback schedules the redraw.
        handler = new Handler();

        initData();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                // The type selects the screen: 1 a web view with link and name, 2 goods detail
                // with the link as goods id, 3 the shop screen.
                if (eventGoods.get(position).getType() == 1) {
                    it.setClass(mActivity, MainWebviewActivity.class);
                    it.putExtra("url", eventGoods.get(position).getAd_link());
                    it.putExtra("title", eventGoods.get(position).getAd_name());
                } else if (eventGoods.get(position).getType() == 2) {
                    it.setClass(mActivity, GoodsDetailActivity.class);
                    it.putExtra("from", "main");
                    it.putExtra("goodid", eventGoods.get(position).getAd_link());
                } else if (eventGoods.get(position).getType() == 3) {
                    // Finishes and clears any shop screen kept in the static field so the new one
                    // takes its place.
                    if(ShopActivity.mActivity != null){
                        ShopActivity.mActivity.finish();
                        ShopActivity.mActivity = null;
                    }
                    it.setClass(mActivity, ShopActivity.class);
                    // A non-numeric link makes parseInt throw NumberFormatException. Links up to 6
                    // are used as the style, e.g. "2" gives style 2; above that, e.g. "12", style
                    // 5 is used with 12 as cat_id_goods_classify.
                    if(Integer.parseInt(eventGoods.get(position).getAd_link())<=6){
                        it.putExtra("style", Integer.parseInt(eventGoods.get(position).getAd_link()));
                    }else{
                        it.putExtra("style", 5);
                        it.putExtra("cat_id_goods_classify", Integer.parseInt(eventGoods.get(position).getAd_link()));
                    }
                }
                startActivity(it);
                // Goods detail and shop targets finish MainActivity; a web view target keeps it.
                if (eventGoods.get(position).getType() == 2 || eventGoods.get(position).getType() == 3) {
                    MainActivity.mActivity.finish();
                }
            }
        });
    }

    private void initData(){
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv1.mall.example/Service/Goods/index_get_activity"));
        // type=5 requests this grid's entries from the endpoint the other fragments here also use.
        params.addBodyParameter("type",String.valueOf(5));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                HttpResult httpResult = gson.fromJson(s, HttpResult.class);
                if (httpResult.isSuccess()) {
                    // The status code comes from Gson's generic data map, while the entries come
                    // from a second org.json parse of the raw string below.
                    JSONObject object = new JSONObject((Map) httpResult.getData());
                    int code = object.optInt("code");
                    // Only code 717 replaces the entries; any other code keeps the list and timer
                    // as they are.
                    switch (code) {
                        case 717:
                            eventGoods.clear();
                            adapter.notifyDataSetChanged();
                            // On a JSONException the entries parsed so far remain in the list,
                            // with no further adapter notify and no timer armed.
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
                                // No entries means no timer; the grid already knows the list was
                                // cleared.
                                if (eventGoods.size() != 0) {
                                    adapter.notifyDataSetChanged();
                                    SetGridviewHight.setListViewHeight(gridView);
                                    // Removing before posting keeps a single redraw pending across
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
                // Runs for every onSuccess call, whatever isSuccess or the code was; MainActivity
                // gets a message, with its Position as msg.what, only when that Position is 4.
                if(MainActivity.Position == 4){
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
    public void onResume(){
        super.onResume();
    }

    /**
     * Self-rescheduling 60-second redraw, stopped in onPause or once the fragment is no longer
     * added.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Just redraws from the current list; no data is refetched.
            adapter.notifyDataSetChanged();
            if (isAdded()) {
                handler.postDelayed(runnable, 60000);
            }
        }
    };

    @Override
    public void onPause(){
        super.onPause();
        // Cancels the pending redraw; onResume does not restart it, so only another load with
        // entries arms it again.
        handler.removeCallbacks(runnable);
    }
}
