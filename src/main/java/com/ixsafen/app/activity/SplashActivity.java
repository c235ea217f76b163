/*
 * Drives app start-up as a chain of steps posted to one static handler. The steps are: locate the
 * device, map the located city to a region id, check whether that region has an open site, read
 * the installed and stored version codes, then fetch ad images and go to the guide, ad, main or
 * login screen. Static fields carry state between the steps, and mActivity points at the running
 * instance so the static step methods can read preferences and start activities. In the location,
 * city and ad steps, failure paths post the same next message as success paths, so a failed lookup
 * does not stop start-up.
 */
package com.ixsafen.app.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.domin.City;
import com.ixsafen.app.domin.CitySite;
import com.ixsafen.app.domin.HomeImage;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.CityUtil;
import com.ixsafen.app.utils.CreateSDFolder;
import com.ixsafen.app.utils.DateUtil;
import com.ixsafen.app.utils.DownloadUtils;
import com.ixsafen.app.utils.GetPhoneMsg;
import com.ixsafen.app.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SplashActivity extends BaseActivity {
    /**
     * Zero, so every delayed send in this class is dispatched with no wait.
     */
    private static final long SPLASH_DELAY_MILLIS = 0;//闪屏时间
    private static final int GO_HOME = 1000;//主页面
    private static final int GO_GUIDE = 1001;//引导页面
    private static final int GO_AD = 1002;//广告页
    /**
     * Nothing in this class posts GET_IMAGE or calls getImage, so the ad step runs only when
     * another class triggers it.
     */
    public static final int GET_IMAGE = 1003;//获取广告图片
    public static final int INIT = 999;//初始化

    /**
     * Assigned in onCreate and read by every static step method, so those steps need onCreate to
     * have run before their message arrives.
     */
    private static SplashActivity mActivity;
    static int local_version_code;

    /**
     * Version code last saved in preferences. getImage compares it with local_version_code to
     * decide between the guide and the ad check.
     */
    static int spCode;

    /**
     * Ad image version from the server. goGuide saves it even though the guide branch fetches
     * nothing, so it holds any value from an earlier fetch in this process, otherwise 0.
     */
    private static int imageVersion;
    /**
     * Reset to false before each ad fetch, and set true only when the server's image version
     * differs from the stored one.
     */
    private static boolean goAD = false;
    /**
     * Filled by the ad fetch and passed to AdvertisementActivity as the images extra. It is
     * cleared before each fetch so repeated runs don't pile up entries.
     */
    private static ArrayList<HomeImage> homeImagesData = new ArrayList<>();

    private LocationClient mLocationClient = null;
    private SplashActivity.MyLocationListener myListener = new SplashActivity.MyLocationListener();

    private List<City> cityData = new ArrayList<>();//城市数据
    private List<CitySite> citySites = new ArrayList<>();

    /**
     * 子线程与主线程交互,进入消息队列
     */
    public static Handler mHandler = new Handler() {
        // Each case runs one start-up step. A message whose what matches none of the five
        // constants gets only the base handling.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
                case GO_AD:
                    goAd();
                    break;
                case INIT:
                    init();
                    break;
                case GET_IMAGE:
                    getImage();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be assigned before any step message is handled.
        mActivity = this;
        setContentView(R.layout.splash);
        MyApplication.getInstance().addActivity(this);
        MobclickAgent.onResume(mActivity);
        MobclickAgent.setScenarioType(mActivity, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // 创建文件夹
        CreateSDFolder.Create();

        //初始化定位
        mLocationClient = new LocationClient(getApplicationContext());
        //注册监听
        mLocationClient.registerLocationListener(myListener);
        // The client and its listener are set up just above. The listener's callback is what
        // starts the rest of the chain.
        startLoc();

        //初始化默认站点信息
        MyPreferenceManager.setSupplier_id(mActivity, 0);//供应商id
        // Together with the supplier id above, these reset the stored site to the default on every
        // launch. getCitys may later overwrite the company and city names with those of an open
        // site in the located region.
        MyPreferenceManager.setCompany_name(mActivity, getResources().getString(R.string.title_main_site));//公司名称
        MyPreferenceManager.setCity_name(mActivity, getResources().getString(R.string.title_main_city));//城市名称
        MyPreferenceManager.setCompany_pay(mActivity, "0");
        //极光推送服务
        if (JPushInterface.isPushStopped(mActivity)) {//极光推送状态
            // Push is resumed only when it was found stopped.
            JPushInterface.resumePush(mActivity);
        }
        //获取手机信息
        GetPhoneMsg.getPhoneMsg(mActivity);
    }

    /**
     * 初始化
     */
    private static void init() {
        // 获取本地版本号
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pi.versionName;
        // Both local_version_code and spCode must be set before getImage runs, because it compares
        // them.
        local_version_code = pi.versionCode;

        // 获取保存的版本号
        spCode = MyPreferenceManager.getLocalVersionCode(mActivity);

        // 网络获取最新版本号
        DownloadUtils.getNewVersion(mActivity, true);
    }

    /**
     * Chooses the first screen after start-up. If the stored version code differs from the
     * installed one, it marks a first launch and goes to the guide. Otherwise it posts region_id
     * to the guide picture endpoint. On response code 100 it collects the images and checks
     * whether the server's image version is new, which selects the ad screen over home.
     */
    public static void getImage() {
        //判断是否第一次进入应用
        if (spCode != local_version_code) {
            // Example: a stored code of 3 and an installed code of 4 differ, so an updated install
            // also sees the guide, as does a fresh install.
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
            MyPreferenceManager.setIsFirst(mActivity, true);
        } else {
            // goAD is reset before the request, so an error or a cancellation below leads home.
            goAD = false;
            homeImagesData.clear();
            RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv2.shop.example/Service/Validate/guidepic"));
            params.addBodyParameter("region_id", MyApplication.regionId);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // The body is parsed twice. HttpResult supplies the status and code, and a new
                    // JSONObject over the raw string supplies the nested data object holding
                    // version and the image array.
                    HttpResult httpResult = new Gson().fromJson(s.toString(), HttpResult.class);
                    if (httpResult.isSuccess()) {
                        JSONObject json = new JSONObject((Map) httpResult.getData());
                        int code = json.optInt("code");
                        switch (code) {
                            case 100:
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(s).getJSONObject("data");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //广告图片版本号
                                imageVersion = jsonObject.optInt("version");
                                int localVersion = MyPreferenceManager.getImageVersion(mActivity);
                                // Example: stored version 2 and server version 3 set goAD and save
                                // 3. The next launch that again gets 3 finds them equal and goes
                                // home.
                                if (localVersion != imageVersion) {
                                    goAD = true;
                                    MyPreferenceManager.setImageVersion(mActivity, imageVersion);
                                }
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                // Each array entry becomes a HomeImage. An entry that throws
                                // JSONException is skipped, and the rest are still added.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        HomeImage homeImage = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), HomeImage.class);
                                        homeImagesData.add(homeImage);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                    }
                    // Reached on every successful HTTP reply, including a failed status or a code
                    // other than 100. In those cases goAD stays false and home follows.
                    if (goAD) {
                        mHandler.sendEmptyMessageDelayed(GO_AD, SPLASH_DELAY_MILLIS);
                    } else {
                        mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    if (goAD) {
                        mHandler.sendEmptyMessageDelayed(GO_AD, SPLASH_DELAY_MILLIS);
                    } else {
                        mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    if (goAD) {
                        mHandler.sendEmptyMessageDelayed(GO_AD, SPLASH_DELAY_MILLIS);
                    } else {
                        mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
                    }
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * 进入主页
     */
    private static void goHome() {
        // Picks main or login. If the stored expiry time has passed, HttpLogin.login returns the
        // decision directly. Otherwise the stored private key and user token must both be
        // non-empty.
        Intent intent = null;
        // Milliseconds are divided by 1000 before the comparison. Example: now 1000 and expiry 900
        // lead to a login attempt; expiry 1200 leads to the token check.
        long current_times = DateUtil.getCurrentMilliseconds() / 1000;
        long expire_times = MyPreferenceManager.getExpireTime(mActivity);
        if (current_times >= expire_times) {
            Boolean isLogin = HttpLogin.login(mActivity);
            if (isLogin) {
                intent = new Intent(mActivity, MainActivity_clear.class);
            } else {
                intent = new Intent(mActivity, LoginOrRegistActivity.class);
            }
            mActivity.startActivity(intent);
        } else {
            MyPreferenceManager.getMobilePhone(mActivity);
            String userToken = MyPreferenceManager.getPrivateKey(mActivity);
            String token = MyPreferenceManager.getUserToken(mActivity);
            if ("".equals(userToken) || "".equals(token)) {
                intent = new Intent(mActivity, LoginOrRegistActivity.class);
            } else {
                intent = new Intent(mActivity, MainActivity_clear.class);
            }
            mActivity.startActivity(intent);
        }
        // The splash finishes on both routes, so pressing back on the next screen does not return
        // here.
        mActivity.finish();
    }

    /**
     * 进入引导页
     */
    private static void goGuide() {
        // Saving the version here gives the next launch's ad check a stored value to compare
        // against.
        MyPreferenceManager.setImageVersion(mActivity, imageVersion);
        Intent intent = new Intent(mActivity, GuideActivity.class);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * 进入广告页
     */
    private static void goAd() {
        Intent it = new Intent(mActivity, AdvertisementActivity.class);
        // The image list that getImage collected travels to the ad screen under the images key.
        it.putExtra("images", homeImagesData);
        mActivity.startActivity(it);
        mActivity.finish();
    }

    /**
     * 定位
     */
    private void startLoc() {
        LocationClientOption mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        mOption.setCoorType("bd09ll");//返回国测局经纬度坐标系：gcj02 返回百度墨卡托坐标系 ：bd09 返回百度经纬度坐标系 ：bd09ll
        // A 10-second repeat interval is set, but the listener stops the client after it handles a
        // callback.
        mOption.setScanSpan(10000);//可选，设置发起定位请求的间隔，int类型，单位ms
        mOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        mOption.setOpenGps(true);//可选，设置是否使用gps，默认false
        mOption.setLocationNotify(false);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        mOption.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        mOption.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        mOption.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
        mOption.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        mOption.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        mLocationClient.setLocOption(mOption);//mLocClient为客户端，通过locClient.setLocOption(option)设置定位参数
        mLocationClient.start();//启动定位服务

    }

    /**
     * 定位监听
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only code 161 reads the city name and city code and continues with the region
            // lookup. Every other code goes straight to INIT with regionId left as it was. Codes
            // 62 and 63 also show a toast first.
            int code = location.getLocType();//获取定位类型、定位错误返回码，具体信息可参照BDLocation类中的常量定义
            switch (code) {
                case 62:
                    //定位失败，请检查手机设置或权限管理
                    ToastUtil.showLong(getApplicationContext(), "定位失败，请检查手机设置或权限管理");
                    mLocationClient.stop();
                    break;
                case 63:
                    //定位失败，请检查网络设置
                    ToastUtil.showShort(getApplicationContext(), "定位失败，请检查网络设置");
                    mLocationClient.stop();
                    break;
            }
            if (code == 161) {
                MyApplication.city = location.getCity();
                MyApplication.cityId = location.getCityCode();
                getRegionId();
            } else {
                mHandler.sendEmptyMessage(INIT);
            }
            // Stopped after each callback, so a single location result drives the chain.
            mLocationClient.stop();
        }
    }

    /**
     * 根据城市名查询regionId
     */
    private void getRegionId() {
        // Loading and matching the city list runs on a background thread. Every path ends in INIT,
        // posted either directly or by the callbacks of getCitys.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cityData = CityUtil.getCity(getApplicationContext());
                if (cityData != null && cityData.size() > 0) {
                    City city = cityContain(MyApplication.city);
                    if (city != null) {
                        Log.e("city-region-id", city.getRegion_name() + "");
                        MyApplication.regionId = city.getRegion_id() + "";
                    } else {
                        Log.e("city", MyApplication.city + "sss");
                    }
                }
                // If no city matched, regionId keeps whatever value it already had, and getCitys
                // still runs whenever that value is non-empty.
                if (!"".equals(MyApplication.regionId)) {
                    getCitys();
                } else {
                    mHandler.sendEmptyMessage(INIT);
                }
            }
        }).start();
    }

    /**
     * @param city 城市名
     * @return 匹配城市
     */
    private City cityContain(String city) {
        // Returns the first entry of region type 2 whose region name is a substring of the located
        // city name, or null if none matches. Example: a located name "X市" contains an entry named
        // "X", so that entry matches if its type is 2. An entry of another type with the same name
        // is skipped.
        City contain = null;
        for (int i = 0; i < cityData.size(); i++) {
            if (city.contains(cityData.get(i).getRegion_name()) && cityData.get(i).getRegion_type() == 2) {
                contain = cityData.get(i);
                return contain;
            }
        }
        return contain;
    }

    /**
     * 获取该城市是否有站点
     */
    private void getCitys() {
        // Asks the server for the sites of the current region. On code 720 the region counts as
        // open only if some entry has the same region id and is_open equal to 1. Each such entry
        // overwrites the stored company and city names, so the last match wins. With no open match
        // or a null list, regionId falls back to 138, and INIT is posted after every outcome.
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv2.shop.example/Service/Goods/cityDomain"));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult httpResult = new Gson().fromJson(s.toString(), HttpResult.class);
                if (httpResult.isSuccess()) {
                    JSONObject json = new JSONObject((Map) httpResult.getData());
                    int code = json.optInt("code");
                    switch (code) {
                        case 720://获取城市成功
                            JSONArray jsonArray = json.optJSONArray("data");
                            // The TypeToken lets Gson build a List of CitySite rather than a list
                            // of generic maps.
                            citySites = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CitySite>>() {
                            }.getType());
                            if (citySites != null) {
                                boolean isOpen = false;
                                for (int i = 0; i < citySites.size(); i++) {
                                    // The numeric region id is turned into a string with + "" so
                                    // it can be compared with regionId, which is a String.
                                    if (MyApplication.regionId.equals(citySites.get(i).getRegion_id() + "") && citySites.get(i).getIs_open() == 1) {
                                        isOpen = true;
                                        MyPreferenceManager.setCompany_name(mActivity, citySites.get(i).getCity_name());//公司名称
                                        MyPreferenceManager.setCity_name(mActivity, citySites.get(i).getRegion_name());//城市名称
                                    }
                                }
                                if (!isOpen) {
                                    MyApplication.regionId = "138";
                                }
                            } else {
                                MyApplication.regionId = "138";
                            }
                            break;
                    }
                }
                mHandler.sendEmptyMessage(INIT);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                mHandler.sendEmptyMessage(INIT);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                mHandler.sendEmptyMessage(INIT);
            }

            @Override
            public void onFinished() {
            }
        });
    }

}
