package com.ixsafen.app.domin;

/**
 * The order just placed (下单结果), as needed to pay it. An order_amount of "0.00" means nothing
 * is left to pay.
 */
public class Payment {

    /**
     * Text here but an int in Order, so parse it when making an Order from this.
     */
    private String order_id;// 要使用的给服务器端的订单id
    private String orderNo;// 要使用的给Ping++的订单id
    private String out_trade_no;// 旧版接口的Ping++订单id
    /**
     * Text, so "0.00" must be matched exactly; "0" is a different string.
     */
    private String order_amount;
    private String consignee;// 收货人
    private String tel;// 收货人电话号码
    private String shipping_name;// 取货地点

    public String getOrder_id() {
        return order_id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getTel() {
        return tel;
    }

    public String getShipping_name() {
        return shipping_name;
    }
}
