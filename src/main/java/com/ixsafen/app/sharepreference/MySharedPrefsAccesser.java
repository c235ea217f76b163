/*
 * Stores and reads single values by key in one private preferences file. Each save overload opens
 * an editor, writes one entry and commits it. Each getter falls back to a fixed default when the
 * key is absent.
 */
package com.ixsafen.app.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写
 */
public class MySharedPrefsAccesser {

    /**
     * 配置文件名
     */
    private static final String PREFS_NAME = "ixsafen_prefs";

    /**
     * Each call fetches the file by the same name, so all methods share one store.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean saveData(Context context, String key, String value) {
        // commit writes synchronously and returns whether the write reached storage; a later save
        // of the same key overwrites the earlier one.
        return getPrefs(context).edit().putString(key, value).commit();
    }

    public static boolean saveData(Context context, String key, int value) {
        return getPrefs(context).edit().putInt(key, value).commit();
    }

    public static boolean saveData(Context context, String key, long value) {
        return getPrefs(context).edit().putLong(key, value).commit();
    }

    public static boolean saveData(Context context, String key, boolean value) {
        return getPrefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * 没有保存过时返回""
     */
    public static String getStringData(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static int getIntData(Context context, String key) {
        // A missing key reads as 0, the same as a stored 0.
        return getPrefs(context).getInt(key, 0);
    }

    public static long getLongData(Context context, String key) {
        return getPrefs(context).getLong(key, 0);
    }

    public static boolean getBooleanData(Context context, String key) {
        // A missing key reads as false, the same as a stored false.
        return getPrefs(context).getBoolean(key, false);
    }
}
