package com.umeng.socialize;

import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng share SDK's share content (not served by any registry): what a
 * ShareAction shares; the app fills only the media.
 */
public class ShareContent {

    /**
     * Only the media field; the Umeng class also carries text.
     */
    public UMImage mMedia;
}
