/*
 * Rewrites request addresses to point at the configured server, keeping the path from "Service/"
 * onward. It can also append the stored user id and token as query parameters.
 */
package com.ixsafen.app.constant;

import android.content.Context;
import android.net.Uri;

import com.ixsafen.app.sharepreference.MyPreferenceManager;

/**
 * 接口地址：所有请求都发到系统属性ixsafen.server指定的服务器（默认http://127.0.0.1:8650/），
 * 只保留地址中从"Service/"开始的路径。
 */
public class ApiUtils {

    /**
     * 服务器地址的系统属性
     */
    public static final String SERVER_PROPERTY = "ixsafen.server";
    /**
     * 默认服务器地址
     */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8650/";

    /**
     * 公开接口
     */
    public static String getApiUtils(String url) {
        String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        if (!server.endsWith("/")) {
            server = server + "/";
        }
        int index = url.indexOf("Service/");
        // A url "x/Service/a?b=1" becomes the server followed by "Service/a?b=1". Without the
        // marker, a leading scheme and host are stripped and the rest is kept. A url with no
        // scheme passes through whole.
        return server + (index >= 0 ? url.substring(index) : url.replaceFirst("^https?://[^/]*/", ""));
    }

    /**
     * 需要用户token的接口：附加user_id和user_token
     */
    public static String getUserTokenUrl(Context context, String url) {
        String apiUrl = getApiUtils(url);
        String userId = MyPreferenceManager.getUserId(context);
        String userToken = MyPreferenceManager.getUserToken(context);
        // The separator is "&" when the url already has a query and "?" otherwise. Both values are
        // percent-encoded by Uri.encode.
        return apiUrl + (apiUrl.contains("?") ? "&" : "?")
                + "user_id=" + Uri.encode(userId)
                + "&user_token=" + Uri.encode(userToken);
    }
}
