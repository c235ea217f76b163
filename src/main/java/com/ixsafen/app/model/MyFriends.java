package com.ixsafen.app.model;

/**
 * A friend the user recommended (我的好友); reg_time is in seconds.
 */
public class MyFriends {
    private String headimg;
    private String user_name;
    private String mobile_phone;
    /**
     * Seconds, so multiply by 1000 for a Java Date, e.g. 60 becomes 60000.
     */
    private long reg_time;// 注册时间

    public String getHeadimg() {
        return headimg;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public long getReg_time() {
        return reg_time;
    }
}
