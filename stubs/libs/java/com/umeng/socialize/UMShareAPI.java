package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's sign-in entry (com.umeng.socialize, not served by any
 * registry), used for WeChat sign-in: doOauthVerify answers on the main thread with the WeChat
 * user's openid taken from the system property stub.wechat.openid ("openid" in the data map), or
 * cancels when no openid is set (the user backed out of WeChat).
 */
public class UMShareAPI {

    /** 授权 */
    private static final int ACTION_AUTHORIZE = 0;
    private static final String PROP_OPENID = "stub.wechat.openid";

    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * 第三方授权，结果在主线程回调
     */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        // WeChat is never opened here; the openid comes from a system property.
        final String openId = System.getProperty(PROP_OPENID);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(openId)) {
                    listener.onCancel(platform, ACTION_AUTHORIZE);
                    return;
                }
                Map<String, String> data = new HashMap<String, String>();
                data.put("openid", openId);
                listener.onComplete(platform, ACTION_AUTHORIZE, data);
            }
        });
    }

    /**
     * 授权页面的返回：这里的授权不经过其他页面，没有要转交的结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
