/*
 * Shows one order's details in two tabs, a goods list and an order info page, filled from a single
 * POST keyed by the order id taken from the launching intent. onCreate reads the intent extras
 * into orderId, from and the static statusRes. It then builds the views and both fragments in
 * initView before initData sends the request, so both fragments exist when the response arrives. A
 * successful response becomes one OrderDetail carrying its goods, and that object is handed to
 * both fragments. Leaving through the title back button or the back key resets statusRes to -1,
 * and for orders opened with from "submit" may post a message to MainActivity_clear.handler.
 */
package com.ixsafen.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.adapter.FragmentAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.GoodsArray;
import com.ixsafen.app.domin.OrderDetail;
import com.ixsafen.app.fragment.GoodsListFragment;
import com.ixsafen.app.fragment.OrderMessageFragment;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.CallPhone;
import com.ixsafen.app.utils.ToastUtil;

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
 * 订单的详情页面
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvService;
    private GoodsListFragment goodFrag;
    private OrderMessageFragment orderFrag;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Replaced by the parsed order_info when the request succeeds.
     */
    private OrderDetail order = new OrderDetail();
    private String orderId = "";
    /**
     * Only the value "submit" changes behaviour here: it forces statusRes to 4 and enables the
     * back-navigation message.
     */
    private String from = "";

    /**
     * Static, so one value is shared by every instance of this activity and is reachable from
     * other classes; set in onCreate and reset to -1 when this screen handles its back button or a
     * key press.
     */
    public static int statusRes = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        MyApplication.getInstance().addActivity(this);

        orderId = getIntent().getStringExtra("orderId");
        // Without a "status" extra the static field keeps whatever value it already held, not -1.
        if (getIntent().hasExtra("status")){
            statusRes = getIntent().getIntExtra("status",-1);
        }

        if (getIntent().hasExtra("from")){
            from = getIntent().getStringExtra("from");
        }

        // Runs after the status extra is read, so from "submit" overrides any passed status with
        // 4.
        if (from.equals("submit")){
            statusRes = 4;
        }

        initView();
        initData();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabs_order_detail);
        viewPager = (ViewPager) findViewById(R.id.viewpager_order_detail);

        tvBack = (TextView) findViewById(R.id.text_title_common_back);
        tvBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.text_title_common);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvTitle.setText("订单详情");
        tvService = (TextView) findViewById(R.id.text_title_common_service);
        tvService.setOnClickListener(this);

        // The back and service labels render with glyphs from the icon font in the app assets.
        Typeface type = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvBack.setTypeface(type);
        tvService.setTypeface(type);

        goodFrag = new GoodsListFragment();
        orderFrag = new OrderMessageFragment();
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        // setupWithViewPager takes its tab titles from the adapter, so setupViewPager must run
        // first.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 给viewPager加载fragment
     * @param viewPager
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        // Tab order follows addFragment order: goods list first, order info second.
        adapter.addFragment(goodFrag, "货物清单");
        adapter.addFragment(orderFrag, "订单信息");
        viewPager.setAdapter(adapter);
    }

    /**
     * 请求订单数据
     */
    private void initData() {
        // The response body is parsed twice: first through Gson into HttpResult to read data.code,
        // then as raw JSON to reach data.data.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(this,
                "https://sv2.shop.example/Service/Order/orderDetail"));
        params.addBodyParameter("user_id",MyPreferenceManager.getUserId(OrderDetailActivity.this));
        params.addBodyParameter("order_id",orderId);
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s,HttpResult.class);
                if (result.isSuccess()){
                    // getData is treated as a Map and wrapped in a JSONObject to read "code"; a
                    // missing code gives 0, which matches no case, so nothing happens.
                    int code = new JSONObject((Map) result.getData()).optInt("code");
                    switch(code){
                        case -203:
                            // The whole request is repeated only when HttpLogin.login returns
                            // true; otherwise this response is dropped.
                            if (HttpLogin.login(OrderDetailActivity.this)){
                                initData();
                            }
                            break;
                        case -202:
                            // Shows the login dialog and does not retry.
                            ShowDialogToLogin.show(OrderDetailActivity.this);
                            break;
                        case 201:
                            JSONObject objList = null;
                            try {
                                // The nested data.data object holds both order_info and
                                // goods_list.
                                objList = new JSONObject(s).getJSONObject("data").getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            order = new Gson().fromJson(objList.optString("order_info"),OrderDetail.class);

                            final JSONArray array = objList.optJSONArray("goods_list");
                            List<GoodsArray> goodsArrays = new ArrayList<>();
                            // Each element is re-serialized with toString and mapped into a
                            // GoodsArray, keeping goods_list order.
                            for (int i=0;i<array.length();i++){
                                try {
                                    GoodsArray goodsArray = new Gson().fromJson(array.get(i).toString(), GoodsArray.class);
                                    goodsArrays.add(goodsArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            order.setGoodsArrays(goodsArrays);
                            // Both fragments receive the same OrderDetail instance with its goods
                            // attached.
                            goodFrag.setValue(order);
                            orderFrag.setValue(order);
                            break;
                        case 205:
                            // Codes 205 and 206 only show a toast; the fragments keep whatever
                            // they showed before.
                            ToastUtil.showShort(OrderDetailActivity.this,"此订单不存在");
                            break;
                        case 206:
                            ToastUtil.showShort(OrderDetailActivity.this,"这不是你的订单");
                            break;
                    }
                }
            }
            // Network errors, cancellation and completion are ignored, so a failed request leaves
            // the tabs unfilled with no message.
            @Override
            public void onError(Throwable throwable, boolean b) {}
            @Override
            public void onCancelled(CancelledException e) {}
            @Override
            public void onFinished() {}
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_title_common_back:
                statusRes = -1;
                // The message to MainActivity_clear goes out only for orders opened from "submit"
                // while MainActivity_clear.canBack is false; finish runs in every case.
                if (from.equals("submit") && !MainActivity_clear.canBack) {
                    sendMsgToOrder();
                }
                finish();
                break;
            case R.id.text_title_common_service:
                // The service icon hands off to CallPhone.inputPhone.
                CallPhone.inputPhone(this);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key can send the message, but statusRes is reset for every key press
        // before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && from.equals("submit")&&!MainActivity_clear.canBack) {
            sendMsgToOrder();
        }
        statusRes = -1;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跳转到订单界面
     */
    private void sendMsgToOrder(){
        // Builds a Message with what set to MainActivity_clear.ORDER_POS and obj set to the
        // JSONObject {"pos":1}.
        Message msg = new Message();
        msg.what = MainActivity_clear.ORDER_POS;
        JSONObject object = new JSONObject();
        try {
            // JSONObject.put declares JSONException, hence the catch.
            object.put("pos",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.obj = object;
        // With no static handler set, the message is dropped and nothing else happens.
        if (MainActivity_clear.handler != null){
            MainActivity_clear.handler.sendMessage(msg);
        }
    }

}
