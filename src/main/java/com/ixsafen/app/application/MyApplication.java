/*
 * Process-wide application object. On creation it publishes itself through a static instance and
 * sets up xUtils and the image loader before any activity runs. Shared location and push state is
 * kept in static fields. Added activities are tracked so onTerminate can finish them.
 */
package com.ixsafen.app.application;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

import java.util.LinkedList;
import java.util.List;

/**
 * 全局Application：保存全局状态，管理打开的Activity
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null if it is called before the application has been
     * created.
     */
    private static MyApplication instance;

    /**
     * 当前地区id，""表示还未确定（默认站点为"138"）
     */
    public static String regionId = "";
    /**
     * 定位得到的城市名
     */
    public static String city;
    /**
     * 定位得到的城市编码
     */
    public static String cityId;
    /**
     * 主界面销毁时置为true
     */
    public static boolean isFinish = false;
    /**
     * 极光推送注册id
     */
    public static String jpush_registration_id;

    /**
     * Activity栈
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 初始化xUtils
        x.Ext.init(this);
        // 初始化图片加载
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * 添加Activity到栈中管理
     */
    public void addActivity(Activity activity) {
        // Activities are only added here, never removed, so the list keeps finished ones until
        // onTerminate clears it.
        activityList.add(activity);
    }

    /**
     * 关闭所有已添加的Activity
     */
    @Override
    public void onTerminate() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
        super.onTerminate();
    }
}
