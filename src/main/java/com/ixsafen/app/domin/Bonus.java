/*
 * Plain data holder for one bonus record, with a getter and setter per field and a toString that
 * lists every field. Most ids and amounts are Strings, while bonus_id and min_goods_amount are
 * ints and the four send and use dates are longs. Values pass in and out unchanged, with no
 * parsing, validation or defaults beyond Java's own, so String fields can be null and numeric
 * fields read 0 until set.
 */
package com.ixsafen.app.domin;

public class Bonus {
    /**
     * bonus_id is an int and reads 0 when never set, while the other id fields are Strings and
     * read null.
     */
    private int bonus_id;
    private String bonus_type_id;
    private String bonus_sn;
    private String user_id;
    private String used_time;
    private String order_id;
    private String emailed;
    private String supplier_id;
    private String type_name;
    /**
     * The money and amount values are kept as Strings, so any arithmetic needs the caller to parse
     * them first.
     */
    private String type_money;
    private String send_type;
    private String min_amount;
    private String max_amount;
    /**
     * The four date fields are longs that start at 0, and this class does no unit conversion or
     * range check on them.
     */
    private long send_start_date;
    private long send_end_date;
    private long use_start_date;
    private long use_end_date;
    /**
     * min_goods_amount is an int, unlike the String min_amount and max_amount.
     */
    private int min_goods_amount;

    /**
     * Each accessor returns or stores its field as is; setters accept any value, including null
     * for Strings.
     */
    public int getBonus_id() {
        return bonus_id;
    }

    public void setBonus_id(int bonus_id) {
        this.bonus_id = bonus_id;
    }

    public String getBonus_type_id() {
        return bonus_type_id;
    }

    public void setBonus_type_id(String bonus_type_id) {
        this.bonus_type_id = bonus_type_id;
    }

    public String getBonus_sn() {
        return bonus_sn;
    }

    public void setBonus_sn(String bonus_sn) {
        this.bonus_sn = bonus_sn;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsed_time() {
        return used_time;
    }

    public void setUsed_time(String used_time) {
        this.used_time = used_time;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getEmailed() {
        return emailed;
    }

    public void setEmailed(String emailed) {
        this.emailed = emailed;
    }

    public String getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getType_money() {
        return type_money;
    }

    public void setType_money(String type_money) {
        this.type_money = type_money;
    }

    public String getSend_type() {
        return send_type;
    }

    public void setSend_type(String send_type) {
        this.send_type = send_type;
    }

    public String getMin_amount() {
        return min_amount;
    }

    public void setMin_amount(String min_amount) {
        this.min_amount = min_amount;
    }

    public String getMax_amount() {
        return max_amount;
    }

    public void setMax_amount(String max_amount) {
        this.max_amount = max_amount;
    }

    /**
     * The date getters and setters pass the raw long through, so callers must agree on what unit
     * it holds.
     */
    public long getSend_start_date() {
        return send_start_date;
    }

    public void setSend_start_date(long send_start_date) {
        this.send_start_date = send_start_date;
    }

    public long getSend_end_date() {
        return send_end_date;
    }

    public void setSend_end_date(long send_end_date) {
        this.send_end_date = send_end_date;
    }

    public long getUse_start_date() {
        return use_start_date;
    }

    public void setUse_start_date(long use_start_date) {
        this.use_start_date = use_start_date;
    }

    public long getUse_end_date() {
        return use_end_date;
    }

    public void setUse_end_date(long use_end_date) {
        this.use_end_date = use_end_date;
    }

    public int getMin_goods_amount() {
        return min_goods_amount;
    }

    public void setMin_goods_amount(int min_goods_amount) {
        this.min_goods_amount = min_goods_amount;
    }

    /**
     * String fields are wrapped in single quotes and numeric ones are not. A null String prints as
     * 'null', and an unset long prints as 0, for example send_start_date=0.
     */
    @Override
    public String toString() {
        // The output runs from bonus_id to min_goods_amount in declaration order and ends with a
        // closing brace.
        return "Bonus{" +
                "bonus_id=" + bonus_id +
                ", bonus_type_id='" + bonus_type_id + '\'' +
                ", bonus_sn='" + bonus_sn + '\'' +
                ", user_id='" + user_id + '\'' +
                ", used_time='" + used_time + '\'' +
                ", order_id='" + order_id + '\'' +
                ", emailed='" + emailed + '\'' +
                ", supplier_id='" + supplier_id + '\'' +
                ", type_name='" + type_name + '\'' +
                ", type_money='" + type_money + '\'' +
                ", send_type='" + send_type + '\'' +
                ", min_amount='" + min_amount + '\'' +
                ", max_amount='" + max_amount + '\'' +
                ", send_start_date=" + send_start_date +
                ", send_end_date=" + send_end_date +
                ", use_start_date=" + use_start_date +
                ", use_end_date=" + use_end_date +
                ", min_goods_amount=" + min_goods_amount +
                '}';
    }
}
