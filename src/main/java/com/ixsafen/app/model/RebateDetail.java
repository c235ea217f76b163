/*
 * Plain serializable record of one rebate entry. It pairs an order id with the user it belongs to
 * (id, head image, real name, parent affiliate), plus a time value and an amount of virtual money.
 * Every field has a plain getter and setter, with no checks or conversions.
 */
package com.ixsafen.app.model;

import java.io.Serializable;

public class RebateDetail implements Serializable {
    /**
     * Unset numeric fields read as 0 and unset strings as null, since the fields keep Java
     * defaults and no constructor fills them.
     */
    private int order_id;
    private String headimg;
    private int user_id;
    private String real_name;
    private String parent_affiliate;
    private long time;
    private int virtual_money;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getParent_affiliate() {
        return parent_affiliate;
    }

    public void setParent_affiliate(String parent_affiliate) {
        this.parent_affiliate = parent_affiliate;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getVirtual_money() {
        return virtual_money;
    }

    public void setVirtual_money(int virtual_money) {
        this.virtual_money = virtual_money;
    }
}
