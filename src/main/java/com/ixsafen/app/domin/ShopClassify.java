/*
 * Private fields only, with no accessors or constructor, so the values can be read or written only
 * inside this class or through reflection. All numeric fields use boxed Integer, so a missing
 * value stays null rather than 0.
 */
package com.ixsafen.app.domin;

public class ShopClassify {

    private Integer goods_id;
    private Integer sales_count;
    private Integer cart_num;
    /**
     * Prices are stored as whole Integers, so fractional amounts cannot be held.
     */
    private Integer shop_price;
    private Integer market_price;
    private Integer promote_price;
    private Integer zhekou;
    private String goods_brief;
    private Integer sort_order;
    /**
     * Flags such as is_hot and is_new are Integers rather than booleans, so any value, or null,
     * can be stored.
     */
    private Integer is_hot;
    private Integer is_new;
    private String goods_name;
    private String goods_thumb;
    private String goods_img;
    private String goods_sn;
    private Integer type;
    private Integer cat_id;
    private Integer is_promote;
    private Integer is_special;
    private Integer is_lowprice;
    /**
     * Dates are Integers, which caps them at the 32-bit range of 2147483647.
     */
    private Integer promote_start_date;
    private Integer promote_end_date;
    private Integer give_integral;
    private Integer is_virtual_money;
    private Integer virtual_money;
    private Integer virtual_money_start_date;
    private Integer virtual_money_end_date;
}
