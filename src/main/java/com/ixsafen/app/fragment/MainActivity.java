/*
 * Drives a shop home screen: an advertising carousel, a horizontal strip of low-price goods, a
 * brand goods list, six category tiles and title-bar buttons. onCreateView records the host
 * activity, and onActivityCreated binds every view through that activity and then creates the
 * static handler. Messages 0 and 1 on that handler run getRegionId, which checks the current
 * region with getCitys, may fall back to a default region, and then reloads through initData.
 * initData sends three independent POSTs, each of which posts message 2 on success or error; after
 * three such messages the pull-to-refresh spinner stops. Taps open activities directly or pass a
 * category to MainActivity_clear's handler through sendMsgGotoShop.
 */
package com.ixsafen.app.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.GoodsDetailActivity;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.MainWebviewActivity;
import com.ixsafen.app.activity.MessageCenterActivity;
import com.ixsafen.app.activity.ShopSiteActivity;
import com.ixsafen.app.adapter.CarouseAdapter;
import com.ixsafen.app.adapter.GalleryAdapter;
import com.ixsafen.app.adapter.MainGoodsActivityAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.AbstractBaseAlert;
import com.ixsafen.app.dialog.DialogNoTitle;
import com.ixsafen.app.dialog.ProgressDialog;
import com.ixsafen.app.domin.CitySite;
import com.ixsafen.app.domin.Favorable;
import com.ixsafen.app.domin.HomeImage;
import com.ixsafen.app.domin.MainGoodsList;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MapDataSaveUtils;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.SetListviewHight;
import com.ixsafen.app.utils.ToastUtil;
import com.ixsafen.app.views.CarouselView;
import com.ixsafen.app.views.VerticalSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends Fragment implements View.OnClickListener{
    /**
     * Brand goods list, filled by the type 2 request in initData and rebuilt with a new adapter on
     * every 715 response.
     */
    private ListView goods_activity;

    /**
     * Static so that other classes can post to it: 0 and 1 start the region check, and 2 reports
     * that one initData request has finished. It stays null until onActivityCreated runs, so
     * nothing may post to it before then.
     */
    public static Handler handler;
    /**
     * Host activity, captured in onCreateView and used for every view lookup, preference read and
     * Intent in this class.
     */
    public static Activity mActivity;

    private LinearLayout layoutIconHardwareShop;
    private LinearLayout layoutIconOilShop;
    private LinearLayout layoutIconTileShop;
    private LinearLayout layoutIconWoodShop;
    private LinearLayout layoutIconWaterShop;
    private LinearLayout layoutEletrycityShop;
    private LinearLayout LinearLayout_low_price_discount;
    private LinearLayout LinearLayout_main_all_shop;
    private LinearLayout linear_message_red;
    private LinearLayout linearLayout_Brand;
    private LinearLayout linearlayout_more_goods;
    private TextView textView_arrow_right;
    /**
     * Counts finished initData requests. Only onRefresh resets it to zero, so loads started by
     * init or getRegionId add to the value left from earlier loads.
     */
    private int intfaSucNum;
    private TextView textView_interval1;
    private TextView textView_interval2;
    private TextView tvSFC;
    /**
     * Carousel entries. The page click listener indexes this list by page position, so it has to
     * stay in the same order as the adapter built from it.
     */
    private List<HomeImage> infos1 = new ArrayList<HomeImage>();
    private TextView tvBack;
    private TextView tvService;
    private TextView tvChange;
    private TextView tvTitle;
    private RecyclerView recyclerView;
    private CarouselView carouselView;
    private CarouseAdapter carouseAdapter;
    /**
     * Public static, so it is reachable from outside this fragment; the handler stops its spinner
     * once three requests have reported.
     */
    public static VerticalSwipeRefreshLayout main_swipe_refresh;
    /**
     * Low-price entries. The list is cleared and refilled in place, and the click listeners read
     * it when a tap happens, so a tap always sees the newest response.
     */
    private List<Favorable> favorable2 = new ArrayList<>();
    /**
     * Replaced by each 720 response in getCitys; only the region match loop there reads it.
     */
    private List<CitySite> citySites = new ArrayList<CitySite>();

    /**
     * Argument keys that newInstance uses to store its two strings in the fragment's arguments
     * Bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Inflates the home layout and stores the host activity in the static field, before any view
     * lookup happens.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
       // A null root means the layout's own root parameters are not resolved against the
       // container.
       return inflater.inflate(R.layout.activity_main,null);
    }

    /**
     * Runs after the view exists and is attached, which the activity-based lookups in initView
     * need. It builds the handler that the network callbacks use, but it starts no load itself.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyApplication.getInstance().addActivity(mActivity);
        // Must come before any load, because the callbacks write to the views bound here.
        initView();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages 0 and 1 lead to the same region check.
                if (msg.what == 0) {
                    getRegionId();
                } else if (msg.what == 1) {
                    getRegionId();
                }else if (msg.what == 2){
                    // Each of the three initData requests posts message 2 once, on success or on
                    // error. For example, after ad success, brand error and low-price success the
                    // count goes 1, 2, 3, and the spinner is hidden at 3.
                    intfaSucNum++;
                    if(intfaSucNum >=3){
                        main_swipe_refresh.setRefreshing(false);
                    }
                }
            }
        };
    }

    /**
     * Builds an instance with the two strings stored under ARG_PARAM1 and ARG_PARAM2.
     */
    public static MainActivity newInstance(String param1, String param2) {
        MainActivity fragment = new MainActivity();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Reload entry point that does nothing until onResume has run once, because it needs the views
     * and the handler to be ready. It then refreshes the city title, starts the three requests and
     * updates the unread-message dot.
     */
    public void init(){
        if (onResume){
            if(MyPreferenceManager.getCityName(mActivity)!=null){
                tvTitle.setText(MyPreferenceManager.getCityName(mActivity));
            }
            initData();
            Map<String, Object> map = MapDataSaveUtils.readDataFromSharedPreferences(MyPreferenceManager.getUserId(mActivity),mActivity);
            // The dot is hidden only when the three stored counts add up to less than one, for
            // example 0 + 0 + 0. The map must hold all three keys as Integer values, because each
            // one is cast and unboxed.
            if(((Integer) map.get("ordermessage_num"))+((Integer)map.get("salespromotion_num")) + ((Integer) map.get("systeminforms_num")) < 1){
                linear_message_red.setVisibility(View.GONE);
            }else{
                linear_message_red.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * A non-empty region id is checked against the server's city list. An empty one is replaced by
     * the default id and loaded directly, with no check.
     */
    private void getRegionId(){
        if (!"".equals(MyApplication.regionId)){
            getCitys();
        }else{
            // Default region id used whenever no usable region is known. getCitys assigns the same
            // value.
            MyApplication.regionId = "138";
            initData();
        }

    }
    /**
     * Updates the city title and the unread dot each time the screen becomes visible. The same
     * steps appear in init, so both paths leave the header in the same state.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(mActivity);
        if(MyPreferenceManager.getCityName(mActivity)!=null){
            tvTitle.setText(MyPreferenceManager.getCityName(mActivity));
        }
        Map<String, Object> map = MapDataSaveUtils.readDataFromSharedPreferences(MyPreferenceManager.getUserId(mActivity),mActivity);
        if(((Integer) map.get("ordermessage_num"))+((Integer)map.get("salespromotion_num")) + ((Integer) map.get("systeminforms_num")) < 1){
            linear_message_red.setVisibility(View.GONE);
        }else{
            linear_message_red.setVisibility(View.VISIBLE);
        }
        // Set last, so a call to init made during the first resume is still ignored.
        onResume = true;
    }
    /**
     * Gate for init, declared after its first use, which Java allows for fields.
     */
    private boolean onResume = false;
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mActivity);
    }
    /**
     * Looks views up through the activity, not through the fragment's own view, so each id must be
     * unique in the activity's whole layout.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        linearlayout_more_goods = (LinearLayout) mActivity.findViewById(R.id.linearlayout_more_goods);
        textView_arrow_right = (TextView) mActivity.findViewById(R.id.textView_arrow_right);
        layoutEletrycityShop = (LinearLayout) mActivity.findViewById(R.id.linearlayout_activity_main_eletricity_shop);
        layoutIconHardwareShop = (LinearLayout) mActivity.findViewById(R.id.linearlayout_activity_main_hardware_shop);
        layoutIconOilShop = (LinearLayout) mActivity.findViewById(R.id.linearlayout_activity_main_oil_shop);
        layoutIconTileShop = (LinearLayout) mActivity.findViewById(R.id.linearlayout_activity_main_tile_shop);
        layoutIconWoodShop = (LinearLayout) mActivity.findViewById(R.id.linearlayout_activity_main_wood_shop);
        layoutIconWaterShop = (LinearLayout) mActivity.findViewById(R.id.linearlayout_activity_main_water_shop);
        LinearLayout_low_price_discount = (LinearLayout) mActivity.findViewById(R.id.LinearLayout_low_price_discount);
        linearLayout_Brand = (LinearLayout) mActivity.findViewById(R.id.linearLayout_Brand);
        linear_message_red = (LinearLayout) mActivity.findViewById(R.id.linear_message_red);
        textView_interval1 = (TextView) mActivity.findViewById(R.id.textView_interval1);
        textView_interval2 = (TextView) mActivity.findViewById(R.id.textView_interval2);
        LinearLayout_main_all_shop = (LinearLayout) mActivity.findViewById(R.id.LinearLayout_main_all_shop);
        tvBack = (TextView) mActivity.findViewById(R.id.text_title_main_fragment_back);
        tvSFC = (TextView) mActivity.findViewById(R.id.text_sfc);
        tvTitle = (TextView) mActivity.findViewById(R.id.text_title_main_fragment);
        tvService = (TextView) mActivity.findViewById(R.id.text_title_main_fragment_service);
        tvChange = (TextView) mActivity.findViewById(R.id.text_title_main_fragment_change);
        recyclerView = (RecyclerView)mActivity.findViewById(R.id.recyclerView);
        goods_activity = (ListView) mActivity.findViewById(R.id.goods_activity);
        carouselView = (CarouselView)mActivity.findViewById(R.id.fragment_cycle_viewpager_content);
        // The page position indexes infos1 directly.
        carouselView.setOnPageClickListener(new CarouselView.OnPageClickListener() {
            @Override
            public void onClick(View imageView, int position) {
                imageClickIntent(infos1.get(position));
                }
        });
        main_swipe_refresh = (VerticalSwipeRefreshLayout) mActivity.findViewById(R.id.main_swipe_refresh);
        main_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The counter is reset before the loads start, so the spinner stops after exactly
                // these three replies.
                main_swipe_refresh.setRefreshing(true);
                intfaSucNum = 0;
                initData();
            }
        });
        main_swipe_refresh.setColorSchemeResources(R.color.base_color);
        // The start offset is 0 and the end offset is 24dp in pixels. For example, at a density of
        // 2.0 the end offset is 48px.
        main_swipe_refresh.setProgressViewOffset(false, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        main_swipe_refresh.setSize(SwipeRefreshLayout.LARGE);
        main_swipe_refresh.setProgressBackgroundColor(R.color.white);
        // Sets the spinner's resting position to 100px with scaling on, replacing the end offset
        // set two lines above and keeping the start offset of 0.
        main_swipe_refresh.setProgressViewEndTarget(true,100);

        tvService.setVisibility(View.VISIBLE);
        tvBack.setText(R.string.menu);
        tvService.setText(getResources().getString(R.string.ordermessage));
        layoutEletrycityShop.setOnClickListener(this);
        layoutIconHardwareShop.setOnClickListener(this);
        layoutIconOilShop.setOnClickListener(this);
        layoutIconTileShop.setOnClickListener(this);
        layoutIconWoodShop.setOnClickListener(this);
        layoutIconWaterShop.setOnClickListener(this);

        tvService.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        tvChange.setOnClickListener(this);
        tvBack.setOnClickListener(this);

        // The icon font from assets makes these TextViews draw glyphs from their string resources
        // instead of plain letters.
        Typeface iconfont = Typeface.createFromAsset(mActivity.getAssets(), "iconfont.ttf");
        tvBack.setTypeface(iconfont);
        tvSFC.setTypeface(iconfont);
        tvService.setTypeface(iconfont);
        tvChange.setTypeface(iconfont);
        textView_arrow_right.setTypeface(iconfont);
    }

    /**
     * Fires three POSTs at once without waiting between them: carousel ads, type 2 brand goods and
     * type 1 low-price goods. Each one carries the current region id, so the data follows whatever
     * getRegionId or getCitys last set. Replies can arrive in any order, and each one touches only
     * its own section.
     */
    private void initData() {
        //顶部广告位
        final RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://api.shop.example/Service/Goods/indexCommonAd"));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                // Any reply from the ad request shows the main shop block, whatever the code
                // inside it.
                LinearLayout_main_all_shop.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(2);
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                // Gson turns the data object into a Map, and it is wrapped here only to read its
                // code. Gson parses numbers as doubles, so optInt turns a value of 709.0 into 709.
                JSONObject object = new JSONObject((Map)result.getData());
                int code = object.optInt("code");
                switch (code) {
                    // For 708 the carousel keeps its current content.
                    case 708:
                        break;
                    case 709:
                        //获取首页广告成功
                        //清空集合
                        infos1.clear();
                        JSONArray jsonArray = null;
                        try {
                             // The raw reply is parsed again because the ad array sits at
                             // data.data inside the response body.
                             jsonArray = new JSONObject(s).getJSONObject("data").getJSONArray("data");
                            //把所有广告集合拆分成单个广告，并添加到广告集合
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // A malformed entry is skipped on its own, so one bad ad does not
                                // drop the others.
                                try {
                                    JSONObject adJson = jsonArray.getJSONObject(i);
                                    HomeImage homeImage = new Gson().fromJson(adJson.toString(), HomeImage.class);
                                    infos1.add(homeImage);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing failed, in which case the carousel gets an empty
                        // list because infos1 was already cleared.
                        carouseAdapter = new CarouseAdapter(infos1, mActivity);
                        carouselView.setAdapter(carouseAdapter);
                        break;
                    default:
                        // Any code other than 708 or 709 only shows a JSON error toast.
                        ToastUtil.showjsonError(mActivity);
                        break;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Errors count toward the three replies too, so a failed request does not keep the
                // spinner running.
                handler.sendEmptyMessage(2);
                ToastUtil.showError(mActivity);//网络连接错误
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }

        });
        //品牌热销商品的展示, type 2
        RequestParams requestParams1 = new RequestParams(ApiUtils.getApiUtils("https://api.shop.example/Service/Goods/indexSpecialLow"));
        // The user id is sent as text. The brand request differs from the low-price one only in
        // its type value.
        requestParams1.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(mActivity)));
        requestParams1.addBodyParameter("type", String.valueOf(2));
        requestParams1.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(requestParams1, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                handler.sendEmptyMessage(2);
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                // When the result is not a success, nothing else changes, but the reply has
                // already been counted above.
                if (result.isSuccess()) {
                    JSONObject object = new JSONObject((Map)result.getData());
                    int code = object.optInt("code");
                    switch (code) {
                        case 714:
                            //获取低价商品失败
                            ToastUtil.showShort(mActivity, "获取低价商品失败");
                            break;
                        case 715:
                            try {
                                //获取低价商品成功
                                JSONObject object1 = new JSONObject(s).optJSONObject("data");
                                JSONArray jsonArray = object1.optJSONArray("data");
                                //为了判断底部品牌热销部分是否需要隐藏用到
                                if(object1.optString("data").equals("")){
                                    textView_interval2.setVisibility(View.GONE);
                                    linearLayout_Brand.setVisibility(View.GONE);

                                }else{
                                    textView_interval2.setVisibility(View.VISIBLE);
                                    linearLayout_Brand.setVisibility(View.VISIBLE);
                                }
                                //把所有产品集合变量拆分成单个产品，并添加到产品集合
                                List<MainGoodsList> mainHotListList = new ArrayList<>();
                                // optJSONArray returns null when data.data is not an array, and
                                // the null check ends the loop at once.
                                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                    JSONObject adgoods = jsonArray.optJSONObject(i);
                                    MainGoodsList mainGoodsList = new Gson().fromJson(adgoods.toString(), MainGoodsList.class);
                                    mainHotListList.add(mainGoodsList);
                                }

                                // A new adapter is set on each reply, so old rows never mix with
                                // new ones.
                                MainGoodsActivityAdapter mainGoodsActivityAdapter = new MainGoodsActivityAdapter(mainHotListList, mActivity);
                                goods_activity.setAdapter(mainGoodsActivityAdapter);
                                // Runs after setAdapter so that it works on the new adapter.
                                SetListviewHight.setListViewHeight(goods_activity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            ToastUtil.showjsonError(mActivity);
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                handler.sendEmptyMessage(2);
                ToastUtil.showError(mActivity);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }

        });
        //低价优惠商品的展示, type 1
        RequestParams requestParams = new RequestParams(ApiUtils.getApiUtils("https://api.shop.example/Service/Goods/indexSpecialLow"));
        // Same endpoint as the brand request, but with type 1. Its reply fills the horizontal
        // RecyclerView strip.
        requestParams.addBodyParameter("user_id", String.valueOf(MyPreferenceManager.getUserId(mActivity)));
        requestParams.addBodyParameter("type", String.valueOf(1));
        requestParams.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                handler.sendEmptyMessage(2);
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    JSONObject object = new JSONObject((Map)result.getData());
                    int code = object.optInt("code");
                    switch (code) {
                        case 714:
                            //获取低价商品失败
                            ToastUtil.showShort(mActivity, "获取低价商品失败");
                            break;
                        case 715:
                            // favorable2 is cleared in place, not replaced, because the click
                            // listeners set below keep a reference to this field.
                            try {
                                // As in the brand request, data "" (no goods) gives no array: the
                                // list is cleared and the section hidden below.
                                JSONArray jsonArray = new JSONObject(s).getJSONObject("data").optJSONArray("data");
                                //清空集合
                                favorable2.clear();
                                //把所有产品集合变量拆分成单个产品，并添加到产品集合
                                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                    JSONObject adgoods = jsonArray.optJSONObject(i);
                                    Favorable favorable = new Gson().fromJson(adgoods.toString(), Favorable.class);
                                    favorable2.add(favorable);
                                }
                                // A new horizontal layout manager is attached on every reply.
                                LinearLayoutManager linea = new LinearLayoutManager(mActivity);
                                linea.setOrientation(LinearLayoutManager.HORIZONTAL);
                                recyclerView.setLayoutManager(linea);

                                // The section shows when at least one entry arrived. Only the
                                // first entry's ad and goods list are used after that.
                                if((favorable2.size() != 0)){
                                    textView_interval1.setVisibility(View.VISIBLE);
                                    LinearLayout_low_price_discount.setVisibility(View.VISIBLE);
                                    // The "more" link opens the first entry's ad link in the web
                                    // view and logs an advertisement analytics event.
                                    linearlayout_more_goods.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("ad_id",favorable2.get(0).getAd().getAd_id()+"_"+favorable2.get(0).getAd().getAd_name());
                                            MobclickAgent.onEvent(mActivity, "advertisement", map);
                                            Intent intent = new Intent(mActivity, MainWebviewActivity.class);
                                            intent.putExtra("url", favorable2.get(0).getAd().getAd_link());
                                            intent.putExtra("title", favorable2.get(0).getAd().getAd_name());
                                            startActivity(intent);
                                        }
                                    });
                                    // When the first entry has no goods, no adapter is set, and
                                    // the strip keeps the adapter from an earlier reply if there
                                    // was one.
                                    if (favorable2.get(0).getGoods_list().size() != 0) {
                                        GalleryAdapter mAdapter = new GalleryAdapter(mActivity, favorable2);
                                        recyclerView.setAdapter(mAdapter);
                                        mAdapter.onItemClickListener(new GalleryAdapter.onItemClickListener() {
                                            @Override
                                            public void onItemClick(View vi, int position) {
                                                //友盟 商品统计
                                                HashMap<String, String> map = new HashMap<>();
                                                // Logs the goods id and name at the raw position,
                                                // before the position is reduced below.
                                                map.put("goods_id",favorable2.get(0).getGoods_list().get(position).getGoods_id()+"_"+favorable2.get(0).getGoods_list().get(position).getGoods_name());
                                                MobclickAgent.onEvent(mActivity, "goods", map);
                                                Intent intent = new Intent(mActivity, GoodsDetailActivity.class);
                                                // The position is reduced modulo the list size. For
                                                // example, position 7 with 5 goods gives index 2.
                                                intent.putExtra("goodid", favorable2.get(0).getGoods_list().get(position % (favorable2.get(0).getGoods_list().size())).getGoods_id());
                                                intent.putExtra("from","main");
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                }else{
                                    // An empty list hides both the strip and its spacer.
                                    textView_interval1.setVisibility(View.GONE);
                                    LinearLayout_low_price_discount.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            ToastUtil.showjsonError(mActivity);
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Like the other two requests, an error shows a network toast and counts as a
                // finished reply.
                handler.sendEmptyMessage(2);
                ToastUtil.showError(mActivity);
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
     * 轮播广告点击后进行的操作
     */
    private void imageClickIntent(HomeImage info) {
        // Logs an advertisement analytics event and then branches on the ad type: "1" opens
        // ad_link in the web view, "2" treats ad_link as a goods id, and "3" treats it as a shop
        // category. Any other type only shows a "no details" toast.
        HashMap<String, String> map = new HashMap<>();
        map.put("ad_id",info.getAd_id()+"_"+info.getAd_name());
        MobclickAgent.onEvent(mActivity, "advertisement", map);
        Intent it = new Intent();
        if (info.getType().equals("1")) {
            it.setClass(mActivity, MainWebviewActivity.class);
            it.putExtra("url", info.getAd_link());
            it.putExtra("title", info.getAd_name());
        } else if (info.getType().equals("2")) {
            it.setClass(mActivity, GoodsDetailActivity.class);
            it.putExtra("from","main");
            it.putExtra("goodid", info.getAd_link());
        } else if (info.getType().equals("3")) {
            // ad_link must be integer text here, or parseInt throws a NumberFormatException.
            sendMsgGotoShop(Integer.parseInt(info.getAd_link()), 0);
        }
        // Type 3 has already been handled by the handler message, so only types 1 and 2 start the
        // Intent built above.
        if (info.getType().equals("1") || info.getType().equals("2")) {
            mActivity.startActivity(it);
        } else if (info.getType().equals("3")) {

        } else {
            ToastUtil.showShort(mActivity, "暂无详情");
        }
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from every listener registered in initView, told apart by view id.
        switch (v.getId()) {
            case R.id.text_title_main_fragment_back:
                // Opens the drawer through a static method on MainActivity_clear.
                MainActivity_clear.showDrawer();
                break;
            case R.id.text_title_main_fragment:
            // The city title and the change icon both lead to the same site-selection screen.
            case R.id.text_title_main_fragment_change:
                Intent itShopSite = new Intent(mActivity, ShopSiteActivity.class);
                startActivity(itShopSite);
                break;

            case R.id.text_title_main_fragment_service:
                Intent intent = new Intent(mActivity, MessageCenterActivity.class);
                startActivity(intent);
                break;
            // The six category tiles map to styles 1 to 6, always with category id 0.
            case R.id.linearlayout_activity_main_water_shop:
                //水电分类
                sendMsgGotoShop(1, 0);
                break;
            case R.id.linearlayout_activity_main_eletricity_shop:
                //电器分类
                sendMsgGotoShop(2, 0);
                break;
            case R.id.linearlayout_activity_main_wood_shop:
                //木材分类
                sendMsgGotoShop(3, 0);
                break;
            case R.id.linearlayout_activity_main_tile_shop:
                //瓷砖分类
                sendMsgGotoShop(4, 0);
                break;
            case R.id.linearlayout_activity_main_oil_shop:
                //油漆分类
                sendMsgGotoShop(5, 0);
                break;
            case R.id.linearlayout_activity_main_hardware_shop:
                //五金分类
                sendMsgGotoShop(6, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 发送消息到MainActivity_clear，跳转到对应分类的商城
     * @param style 商城分类(style)
     * @param catIdGoodsClassify 商品分类id(cat_id_goods_classify)
     */
    private void sendMsgGotoShop(int style, int catIdGoodsClassify) {
        // Packs the style and category id into a JSONObject as msg.obj, tagged with
        // MainActivity_clear.SHOP_POS. MainActivity_clear's static handler must already exist when
        // this is called.
        Message msg = new Message();
        msg.what = MainActivity_clear.SHOP_POS;
        JSONObject object = new JSONObject();
        try {
            object.put("style", style);
            object.put("cat_id_goods_classify", catIdGoodsClassify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.obj = object;
        MainActivity_clear.handler.sendMessage(msg);
    }
    //判断当前城市是否开通分站
    private void getCitys(){
        //显示加载对话框
        if (mActivity.hasWindowFocus()) {
            // The loading dialog is shown only while the activity window has focus.
            ProgressDialog.show(mActivity);
        }
        // Asks the server which cities have an open site for the current region id.
        RequestParams requestParams = new RequestParams(ApiUtils.getApiUtils("https://api.shop.example/Service/Goods/cityDomain"));
        requestParams.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                //隐藏加载对话框
                if (ProgressDialog.loadingDialog != null && ProgressDialog.loadingDialog.isShowing()) {
                    // Each callback dismisses only a dialog that is showing, so the second
                    // dismissal, in onFinished after onSuccess, does nothing.
                    ProgressDialog.dismiss();
                }
                HttpResult result = new Gson().fromJson(s.toString(), HttpResult.class);
                if (result.isSuccess()) {
                    JSONObject object = new JSONObject((Map)result.getData());
                    int code = object.optInt("code");
                    switch (code) {
                        case 720:
                            //获取城市成功
                            JSONArray jsonArray = object.optJSONArray("data");
                            // The data array becomes a list of CitySite through a TypeToken,
                            // because a generic List type cannot be passed as a plain class.
                            citySites = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CitySite>>() {}.getType());
                            if (citySites != null) {
                                boolean isOpen = false;
                                for (int i = 0; i < citySites.size(); i++) {
                                    // Region ids are compared as strings, and the region must also
                                    // be open, which means is_open equals 1.
                                    if (MyApplication.regionId.equals(citySites.get(i).getRegion_id() + "") && citySites.get(i).getIs_open() == 1) {
                                        isOpen = true;
                                        // The loop does not stop at the first match, so if the
                                        // region appears more than once, the last open match sets
                                        // the stored names and the title.
                                        MyPreferenceManager.setCompany_name(mActivity, citySites.get(i).getCity_name());
                                        MyPreferenceManager.setCity_name(mActivity, citySites.get(i).getRegion_name());
                                        tvTitle.setText(MyPreferenceManager.getCityName(mActivity));
                                    }
                                }
                                // With no open match, the region falls back to the default id and
                                // the user is asked to pick a city by hand.
                                if (!isOpen) {
                                    MyApplication.regionId = "138";
                                    showSelectCityDialog();
                                }
                            } else {
                                MyApplication.regionId = "138";
                            }
                            break;
                        default:
                            break;
                    }
                    // The load runs for any code once the result is a success, using whichever
                    // region id is now set. A failed result starts no load.
                    initData();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                //隐藏加载对话框
                if (ProgressDialog.loadingDialog != null && ProgressDialog.loadingDialog.isShowing()) {
                    ProgressDialog.dismiss();
                }
                // A network error skips the check, falls back to the default region and loads that
                // region's data.
                MyApplication.regionId = "138";
                initData();
            }

            @Override
            public void onCancelled(CancelledException e) {
                //隐藏加载对话框
                if (ProgressDialog.loadingDialog != null && ProgressDialog.loadingDialog.isShowing()) {
                    ProgressDialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
                //隐藏加载对话框
                if (ProgressDialog.loadingDialog != null && ProgressDialog.loadingDialog.isShowing()) {
                    ProgressDialog.dismiss();
                }
            }
        });
    }
    /**
     * 新建弹框
     */
    private void showSelectCityDialog() {
        // The confirm button opens the site-selection screen. The dialog is built again on each
        // call.
        DialogNoTitle alert = new DialogNoTitle(mActivity, "当前城市暂未开通分站，是否手动选择？", "否", "去选择", new AbstractBaseAlert.OnPressOKButtonListener() {
            @Override
            public void onOKButtonPressed() {
                Intent it = new Intent(mActivity, ShopSiteActivity.class);
                mActivity.startActivity(it);
            }
        });
        alert.show();
    }
}
