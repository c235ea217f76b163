package com.ixsafen.app.model;

/**
 * An event (活动) entry of the home page grids. type: 1 web page (ad_link is the address),
 * 2 goods (ad_link is the goods id), 3 shop (ad_link is the shop style or a category id).
 */
public class EventGoods {
    /**
     * Chooses how ad_link is read; values other than 1 to 3 have no meaning set here.
     */
    private int type;
    private String ad_link;
    private String ad_name;
    private String ad_code;// 图片地址
    /**
     * Seconds, so multiply by 1000 for Java millisecond times, e.g. 60 becomes 60000.
     */
    private long end_time;// 结束时间（秒）
    private String link_man;

    public int getType() {
        return type;
    }

    public String getAd_link() {
        return ad_link;
    }

    public String getAd_name() {
        return ad_name;
    }

    public String getAd_code() {
        return ad_code;
    }

    public long getEnd_time() {
        return end_time;
    }

    public String getLink_man() {
        return link_man;
    }
}
