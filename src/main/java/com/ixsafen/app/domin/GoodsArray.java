/*
 * A cart or order goods line whose counts and stock are ints while the price stays text, so
 * callers parse goods_price before any arithmetic. Every field is read through a getter, and only
 * goods_number can be changed afterwards.
 */
package com.ixsafen.app.domin;

import java.io.Serializable;

/**
 * One goods line of the cart or of an order. Serializable, because GoodsList holds a list of them.
 */
public class GoodsArray implements Serializable {

    private int goods_id;
    private String goods_name;
    private String goods_thumb;
    private String goods_price;
    private String extended_information;// 规格
    /**
     * The quantity of this line, kept apart from cart_num and from stock.
     */
    private int goods_number;// 数量
    private int cart_num;// 购物车中的数量
    private int stock;// 库存
    private String top_cat_id;// 顶级分类ID，用于分组
    private String top_cat_name;// 顶级分类名称

    public int getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public String getExtended_information() {
        return extended_information;
    }

    public int getGoods_number() {
        return goods_number;
    }

    /**
     * The only setter, so the ordered quantity is the one value a caller can change once the
     * object is filled.
     */
    public void setGoods_number(int goods_number) {
        this.goods_number = goods_number;
    }

    public int getCart_num() {
        return cart_num;
    }

    public int getStock() {
        return stock;
    }

    public String getTop_cat_id() {
        return top_cat_id;
    }

    public String getTop_cat_name() {
        return top_cat_name;
    }
}
