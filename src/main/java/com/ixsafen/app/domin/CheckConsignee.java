package com.ixsafen.app.domin;

/**
 * Default consignee (收货人) of the checkout reply. Empty values may arrive as "" or "null".
 */
public class CheckConsignee {

    /**
     * Treat both "" and the text "null" as a missing value for every field.
     */
    private String consignee;// 收货人
    private String mobile;// 收货人电话
    private String address;// 收货地址

    public String getConsignee() {
        return consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }
}
