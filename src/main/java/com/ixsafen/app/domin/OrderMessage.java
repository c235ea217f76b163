package com.ixsafen.app.domin;

/**
 * An order message (订单消息) of the message centre. The status fields are text codes;
 * message_type is worked out on the phone from them.
 */
public class OrderMessage {

    private String order_id;
    private String order_sn;
    private String order_address;
    /**
     * Line breaks arrive as the two characters "\n".
     */
    private String message_content;
    private long add_time;// 秒
    /**
     * Text here, though Order and OrderDetail keep pay_id as an int; compare with "6", not 6.
     */
    private String pay_id;
    private String pay_status;
    private String order_status;
    private String shipping_status;
    /**
     * Local only, set by OrderMessageActivity: 1 配货中, 2 送货中, 3 已完成, 5 修改中, 0 客服已确认.
     */
    private int message_type;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_address() {
        return order_address;
    }

    public String getMessage_content() {
        return message_content;
    }

    public long getAdd_time() {
        return add_time;
    }

    public String getPay_id() {
        return pay_id;
    }

    public String getPay_status() {
        return pay_status;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getShipping_status() {
        return shipping_status;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }
}
