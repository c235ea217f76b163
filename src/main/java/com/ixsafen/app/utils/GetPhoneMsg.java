/*
 * Logs the device model, maker, OS release and screen size at info level, and supplies the push
 * alias for a user.
 */
package com.ixsafen.app.utils;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * 手机信息
 */
public class GetPhoneMsg {

    private static final String TAG = "GetPhoneMsg";

    /**
     * 获取手机信息（型号、厂商、系统版本、分辨率）并输出到日志
     */
    public static void getPhoneMsg(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm with the pixel size reported by the default display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.i(TAG, "手机型号：" + Build.MODEL + "，厂商：" + Build.MANUFACTURER
                + "，系统版本：" + Build.VERSION.RELEASE
                + "，分辨率：" + dm.widthPixels + "*" + dm.heightPixels);
    }

    /**
     * 极光推送别名：用户id
     */
    public static String getAlias(Activity activity, String userId) {
        // The alias is the user id unchanged; a null id gives a null alias.
        return userId;
    }
}
