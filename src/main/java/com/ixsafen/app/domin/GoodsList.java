/*
 * Serializable container pairing a goods total, kept as a String, with a list of GoodsArray
 * entries. The getters and setters store and return both values unchanged.
 */
package com.ixsafen.app.domin;

import java.io.Serializable;
import java.util.List;

public class GoodsList implements Serializable {

    private String goodsSum;

    /**
     * This field is package-private. Serializing a GoodsList writes this list, so the list and its
     * GoodsArray elements must also be serializable.
     */
    List<GoodsArray> goodsArrays;

    public String getGoodsSum() {
        return goodsSum;
    }

    public void setGoodsSum(String goodsSum) {
        this.goodsSum = goodsSum;
    }

    public List<GoodsArray> getGoodsArrays() {
        return goodsArrays;
    }

    public void setGoodsArrays(List<GoodsArray> goodsArrays) {
        this.goodsArrays = goodsArrays;
    }
}
