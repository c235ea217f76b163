/*
 * Shows a grid of promotional goods loaded from the index_get_activity service with type 4, and
 * sends a tapped tile to a web page, a goods detail screen or a shop screen. Loading starts in
 * onActivityCreated after the adapter and Handler exist, because the network callback uses both. A
 * successful load refills the shared eventGoods list, resizes the grid and starts a one-minute
 * redraw that keeps re-posting itself on the Handler until onPause cancels it. Every response that
 * reaches onSuccess also signals MainActivity's handler when MainActivity.Position is 3.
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

public class EventTileFragment extends Fragment {
    /**
     * Host activity, captured in onCreateView and used for the view lookup, the adapter and
     * explicit intents.
     */
    private Activity mActivity;
    private GridView gridView;
    private MainEventGoodsGridviewAdapter adapter;
    /**
     * One list instance is given to the adapter and later refilled in place with clear and add, so
     * the adapter keeps the reference it was built with.
     */
    private List<EventGoods> eventGoods = new ArrayList<>();
    /**
     * Created in onActivityCreated, so the runnable and the load callback need that method to have
     * run first.
     */
    private Handler handler;
    /**
     * Redraws the grid every 60000 ms (one minute) by re-posting itself; the isAdded check ends
     * the chain once the fragment is detached.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            adapter.notifyDataSetChanged();
            if (isAdded()) {
                handler.postDelayed(runnable, 60000);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Inflated with a null parent, so the layout root's own layout params aren't resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_event_tile, null);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks the grid up in the activity's view tree rather than in the returned fragment view,
        // so the id has to be unique within the activity.
        gridView = (GridView) mActivity.findViewById(R.id.gridview_event_tile);
        adapter = new MainEventGoodsGridviewAdapter(mActivity, eventGoods);
        gridView.setAdapter(adapter);
        handler = new Handler();

        // Called only after the adapter and handler are set, since onSuccess notifies the one and
        // posts to the other.
        initData();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                // Dispatches on the tapped item's type: 1 opens its link in a web view titled with
                // its name, 2 opens goods detail with the link as goods id, 3 opens the shop
                // screen.
                if (eventGoods.get(position).getType() == 1) {
                    it.setClass(mActivity, MainWebviewActivity.class);
                    it.putExtra("url", eventGoods.get(position).getAd_link());
                    it.putExtra("title", eventGoods.get(position).getAd_name());
                } else if (eventGoods.get(position).getType() == 2) {
                    it.setClass(mActivity, GoodsDetailActivity.class);
                    it.putExtra("from", "main");
                    it.putExtra("goodid", eventGoods.get(position).getAd_link());
                } else if (eventGoods.get(position).getType() == 3) {
                    // Finishes the shop screen held in the static field and clears that field
                    // before a new one is started.
                    if (ShopActivity.mActivity != null) {
                        ShopActivity.mActivity.finish();
                        ShopActivity.mActivity = null;
                    }
                    it.setClass(mActivity, ShopActivity.class);
                    // The link is parsed as an integer: values up to 6 go straight into style,
                    // larger ones become cat_id_goods_classify with style 4, so "5" gives style 5
                    // while "9" gives style 4 and category 9; a non-numeric link throws
                    // NumberFormatException.
                    if (Integer.parseInt(eventGoods.get(position).getAd_link()) <= 6) {
                        it.putExtra("style", Integer.parseInt(eventGoods.get(position).getAd_link()));
                    } else {
                        it.putExtra("style", 4);
                        it.putExtra("cat_id_goods_classify", Integer.parseInt(eventGoods.get(position).getAd_link()));
                    }
                }

                startActivity(it);
                // For goods detail and shop targets the main activity is finished after the new
                // screen starts; web links leave it open.
                if (eventGoods.get(position).getType() == 2 || eventGoods.get(position).getType() == 3) {
                    MainActivity.mActivity.finish();
                }
            }
        });
    }

    private void initData() {
        /*
        * index_get_activity
        * 获取首页广告
		* */
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv1.shop.example/Service/Goods/index_get_activity"));
        // Type 4 is the value this grid sends; the other two fragments send different values to
        // the same endpoint.
        params.addBodyParameter("type", String.valueOf(4));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                // The body is parsed twice: into HttpResult to read the success flag and inner
                // code, and again below with org.json to reach the data.data array.
                HttpResult result = gson.fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    JSONObject object = new JSONObject((Map) result.getData());
                    // optInt gives 0 when code is absent, which matches no case and leaves the
                    // list untouched.
                    int code = object.optInt("code");
                    switch (code) {
                        // activity goods list returned
                        case 717:
                            // Old items are cleared and the grid notified before parsing, so a
                            // JSONException leaves an empty grid instead of stale tiles.
                            eventGoods.clear();
                            adapter.notifyDataSetChanged();
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = jsonObject1.getJSONArray("data");
                                int len = jsonArray.length();
                                // Each array element is re-serialized and mapped to EventGoods by
                                // Gson, keeping server order.
                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                    EventGoods ev = gson.fromJson(jsonObject2.toString(), EventGoods.class);
                                    eventGoods.add(ev);
                                }
                                // An empty array skips the resize and the timer, leaving the grid
                                // empty.
                                if (eventGoods.size() != 0) {
                                    adapter.notifyDataSetChanged();
                                    // Resized after the notify so the height fits the new item
                                    // count.
                                    SetGridviewHight.setListViewHeight(gridView);

                                    // Removing before posting keeps a single pending redraw even
                                    // when loads repeat.
                                    handler.removeCallbacks(runnable);
                                    handler.postDelayed(runnable, 60000);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
                // Runs for every response that reaches onSuccess, filled or not; the message
                // carries Position as msg.what and is sent only when Position is 3.
                if (MainActivity.Position == 3) {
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending redraw; onResume doesn't re-post it, so it restarts only after
        // another successful load.
        handler.removeCallbacks(runnable);
    }
}
