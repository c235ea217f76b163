/*
 * Read-only holder for one order's detail, including status codes, consignee, money breakdown,
 * promotion, driver and rewards. Every field except goodsArrays has only a getter. The goods lines
 * are attached afterwards through setGoodsArrays.
 */
package com.ixsafen.app.domin;

import java.util.List;

/**
 * Order detail (订单详情) from order_info. The amounts are text; add_time is in seconds.
 * goodsArrays is not in order_info: the caller fills it from the reply's goods_list.
 */
public class OrderDetail {

    private String order_sn;// 订单号
    private String order_status;
    private String pay_status;
    private String shipping_status;
    /**
     * Numeric here, as in Order, while OrderMessage keeps pay_id as text, so comparisons must
     * match each class's type.
     */
    private int pay_id;
    private long add_time;
    private String consignee;
    private String tel;
    private String region_name;
    private String address;
    private String postscript;// 订单备注
    /**
     * From total_fee down to bonus, the money fields are text, so any sum or comparison needs
     * parsing first.
     */
    private String total_fee;
    private String shipping_floor_fee;// 运费
    private String virtual_money_cost;// 辅材币抵扣
    private String integral_money;
    private String bonus;// 优惠券抵扣
    /**
     * Numeric text, read only when act_name is set.
     */
    private String discount;
    /**
     * An empty or null act_name means discount is not read.
     */
    private String act_name;// 促销活动名称
    private String will_get_integral;// 将获得积分
    private String will_get_virtual;// 将获得辅材币
    private String shipping_driver;// 送货司机
    private String shipping_driver_tel;
    /**
     * Stays null until setGoodsArrays is called, because this list does not come from order_info
     * itself.
     */
    private List<GoodsArray> goodsArrays;

    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getPay_status() {
        return pay_status;
    }

    public String getShipping_status() {
        return shipping_status;
    }

    public int getPay_id() {
        return pay_id;
    }

    public long getAdd_time() {
        return add_time;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getTel() {
        return tel;
    }

    public String getRegion_name() {
        return region_name;
    }

    public String getAddress() {
        return address;
    }

    public String getPostscript() {
        return postscript;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getShipping_floor_fee() {
        return shipping_floor_fee;
    }

    public String getVirtual_money_cost() {
        return virtual_money_cost;
    }

    public String getIntegral_money() {
        return integral_money;
    }

    public String getBonus() {
        return bonus;
    }

    public String getDiscount() {
        return discount;
    }

    public String getAct_name() {
        return act_name;
    }

    public String getWill_get_integral() {
        return will_get_integral;
    }

    public String getWill_get_virtual() {
        return will_get_virtual;
    }

    public String getShipping_driver() {
        return shipping_driver;
    }

    public String getShipping_driver_tel() {
        return shipping_driver_tel;
    }

    public List<GoodsArray> getGoodsArrays() {
        return goodsArrays;
    }

    /**
     * Stores the given list reference directly, so later changes to that list show through
     * getGoodsArrays.
     */
    public void setGoodsArrays(List<GoodsArray> goodsArrays) {
        this.goodsArrays = goodsArrays;
    }
}
