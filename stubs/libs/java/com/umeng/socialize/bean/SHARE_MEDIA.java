package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platform list (not served by any registry): the two WeChat
 * targets the app uses, WeChat friends and WeChat Moments.
 */
public enum SHARE_MEDIA {
    /**
     * Only the two WeChat targets; the Umeng enum lists many more platforms.
     */
    WEIXIN,
    WEIXIN_CIRCLE
}
