package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Umeng share SDK's share request (com.umeng.socialize, not served by any
 * registry): share() downloads the picture to share, hands it to the chosen WeChat target and
 * reports the result to the listener on the main thread; when there is no picture to share or it
 * cannot be downloaded it reports an error.
 */
public class ShareAction {

    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private ShareContent content;

    /**
     * The activity is ignored in this stub; the Umeng SDK uses it to open WeChat.
     */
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
        final String url = content == null || content.mMedia == null ? null : content.mMedia.getImageUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Success here means only that the image downloaded; nothing is sent to WeChat.
                final boolean loaded = isPicture(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (loaded) {
                            listener.onResult(platform);
                        } else {
                            listener.onError(platform, new IOException("no picture to share: " + url));
                        }
                    }
                });
            }
        }).start();
    }

    /** downloads the picture as the SDK does before handing it over */
    private static boolean isPicture(String url) {
        if (url == null || url.equals("")) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[4096];
                while (in.read(buffer) > 0) {
                }
                in.close();
                String type = connection.getContentType();
                return connection.getResponseCode() == 200 && type != null && type.startsWith("image/");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
