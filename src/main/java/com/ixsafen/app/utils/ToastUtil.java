/*
 * Shows toast messages, with two fixed Chinese texts for network and data errors, both shown for
 * the short duration.
 */
package com.ixsafen.app.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class ToastUtil {

    public static void showShort(Context context, String message) {
        // show() queues the toast; it needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 网络连接错误
     */
    public static void showError(Context context) {
        showShort(context, "网络连接错误，请检查网络");
    }

    /**
     * 数据错误（返回码不对或解析失败）
     */
    public static void showjsonError(Context context) {
        showShort(context, "数据异常，请稍后重试");
    }
}
