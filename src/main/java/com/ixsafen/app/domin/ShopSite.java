package com.ixsafen.app.domin;

/**
 * A store (门店 / 装饰公司) that supplies the goods. shop_closed is "1" when the store is closed,
 * and close_comment then says why.
 */
public class ShopSite {

    /**
     * An int, matching Order.supplier_id, and the one field from the store data that has a setter.
     */
    private int supplier_id;
    private String company_name;
    private String company_pay;// "1" 企业支付
    private String address;
    private String status;
    private String tel;
    private String region_id;
    /**
     * Text flag: "1".equals(shop_closed) also gives false for null instead of throwing.
     */
    private String shop_closed;
    /**
     * Read only when shop_closed is "1"; otherwise it may be null.
     */
    private String close_comment;
    /**
     * Local only: the store currently chosen.
     */
    private boolean selected;

    public int getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(int supplier_id) {
        this.supplier_id = supplier_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCompany_pay() {
        return company_pay;
    }

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }

    public String getTel() {
        return tel;
    }

    public String getRegion_id() {
        return region_id;
    }

    public String getShop_closed() {
        return shop_closed;
    }

    public String getClose_comment() {
        return close_comment;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
