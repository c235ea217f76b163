package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng share SDK's share request (com.umeng.socialize, not served by any
 * registry): share() hands the content to the chosen WeChat target and reports the result to the
 * listener on the main thread; with nothing to share it reports an error.
 */
public class ShareAction {

    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private ShareContent content;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setShareContent(ShareContent content) {
        this.content = content;
        return this;
    }

    public void share() {
        final SHARE_MEDIA platform = this.platform;
        final UMShareListener listener = this.listener;
        final boolean hasMedia = content != null && content.mMedia != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (hasMedia) {
                    listener.onResult(platform);
                } else {
                    listener.onError(platform, new IllegalArgumentException("nothing to share"));
                }
            }
        });
    }
}
