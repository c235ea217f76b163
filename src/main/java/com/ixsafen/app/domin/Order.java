package com.ixsafen.app.domin;

/**
 * An order of the order centre (订单). Also built by hand after placing an order, to be paid: then
 * only order_id, orderNo, consignee, tel, order_amount and shipping_name are set.
 * pay_id 6 is 货到付款 (cash on delivery), 7 is 企业支付 (company payment), others are paid online.
 */
public class Order {

    /**
     * An int here but text in Payment, so parse Payment.getOrder_id when building an Order by
     * hand.
     */
    private int order_id;
    private String orderNo;// 给Ping++的订单号
    private String order_amount;// 应付金额
    private String consignee;// 收货人
    private String tel;
    private String shipping_name;// 取货地点
    /**
     * A hand-built Order leaves every field outside the class note's list at 0 or null, so check
     * before reading them.
     */
    private int supplier_id;
    private String supplier_name;
    private String region_id;
    private String region_name;
    private String address;
    private String top_name;// 商品分类
    private String total_fee;
    /**
     * A hand-built Order leaves this at 0, which the class note counts as paid online.
     */
    private int pay_id;
    /**
     * "99" while the order is being changed (正在修改).
     */
    private String order_status;
    /**
     * Status codes are text, so compare with equals, as with the "99" of order_status.
     */
    private String pay_status;
    private String shipping_status;
    private long add_time;
    /**
     * Local only: the status shown in the list, passed on to the order detail.
     */
    private int statusRes;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getShipping_name() {
        return shipping_name;
    }

    public void setShipping_name(String shipping_name) {
        this.shipping_name = shipping_name;
    }

    public int getSupplier_id() {
        return supplier_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public String getRegion_id() {
        return region_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public String getAddress() {
        return address;
    }

    public String getTop_name() {
        return top_name;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public int getPay_id() {
        return pay_id;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getPay_status() {
        return pay_status;
    }

    public String getShipping_status() {
        return shipping_status;
    }

    public long getAdd_time() {
        return add_time;
    }

    public int getStatusRes() {
        return statusRes;
    }

    public void setStatusRes(int statusRes) {
        this.statusRes = statusRes;
    }
}
