package com.ixsafen.app.domin;

import java.util.List;

/**
 * The user's totals for the personal centre (个人中心). The money and points are text, shown as
 * they are; bonus_count is a number.
 */
public class UserDefault {

    private String headimg;// 头像地址
    private String nickname;
    private String user_money;// 余额
    private String virtual_money;// 辅材币
    private String pay_points;// 积分
    /**
     * Nothing here ties this count to bonus.size(); take the total from bonus_count.
     */
    private int bonus_count;// 优惠券数量
    /**
     * No default list, so this is null unless set; check before iterating.
     */
    private List<Bonus> bonus;// 旧版接口：优惠券列表

    public String getHeadimg() {
        return headimg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUser_money() {
        return user_money;
    }

    public String getVirtual_money() {
        return virtual_money;
    }

    public String getPay_points() {
        return pay_points;
    }

    public int getBonus_count() {
        return bonus_count;
    }

    public List<Bonus> getBonus() {
        return bonus;
    }
}
