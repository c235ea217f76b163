package com.ixsafen.app.domin;

import java.io.Serializable;

/**
 * An ad picture (广告图). Serializable, so a list of them can be passed in an Intent.
 * type: "1" 外部链接 (ad_link is a web address), "2" 普通商品 (ad_link is a goods id),
 * "3" 商城分类 (ad_link is a shop category number).
 */
public class HomeImage implements Serializable {

    private String ad_id;
    private String ad_name;
    private String ad_link;
    private String ad_code;// 图片地址
    /**
     * Text, so match it with equals against "1", "2" or "3", not with ==.
     */
    private String type;

    public String getAd_id() {
        return ad_id;
    }

    public String getAd_name() {
        return ad_name;
    }

    public String getAd_link() {
        return ad_link;
    }

    public String getAd_code() {
        return ad_code;
    }

    /**
     * The only setter: the picture address can be replaced, the other fields cannot.
     */
    public void setAd_code(String ad_code) {
        this.ad_code = ad_code;
    }

    public String getType() {
        return type;
    }
}
