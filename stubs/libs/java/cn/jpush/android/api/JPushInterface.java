package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the JPush Android client (cn.jpush.android.api, not served by any registry):
 * keeps the push service's stopped/running state and the alias and tags it is given, and answers
 * setAliasAndTags on the main thread with code 0 and the alias and tags now set, as the push
 * service answers a successful set. No messages are pushed.
 */
public class JPushInterface {

    /** 设置成功 */
    private static final int SUCCESS = 0;

    private static boolean pushStopped = false;
    private static String alias = "";
    private static Set<String> tags = new LinkedHashSet<String>();

    /**
     * 推送服务是否已停止
     */
    public static synchronized boolean isPushStopped(Context context) {
        // No code in this stub ever sets pushStopped to true, so this always gives false; the
        // JPush client gives true after stopPush.
        return pushStopped;
    }

    /**
     * 恢复推送服务
     */
    public static synchronized void resumePush(Context context) {
        pushStopped = false;
    }

    /**
     * 设置别名与标签：alias为null时不改别名，""时清除别名；tags为null时不改标签，空集合时清除标签。
     * 结果在主线程回调（callback可为null）。
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
                                       final TagAliasCallback callback) {
        final String aliasNow;
        final Set<String> tagsNow;
        synchronized (JPushInterface.class) {
            if (alias != null) {
                JPushInterface.alias = alias;
            }
            if (tags != null) {
                JPushInterface.tags = new LinkedHashSet<String>(tags);
            }
            aliasNow = JPushInterface.alias;
            tagsNow = new LinkedHashSet<String>(JPushInterface.tags);
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(SUCCESS, aliasNow, tagsNow);
            }
        });
    }
}
