package com.ixsafen.app.model;

import com.ixsafen.app.domin.GoodsArray;

import java.util.List;

/**
 * One group of a goods list: the goods of one top category (料单) under its name.
 */
public class GoodsListModel {
    /**
     * Only ever written in this class; the readable fields are the name and the goods.
     */
    private int cat_id;// 顶级分类ID
    private String cat_name;
    /**
     * Null until set; callers check before iterating.
     */
    private List<GoodsArray> goodsArrays;

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public List<GoodsArray> getGoodsArrays() {
        return goodsArrays;
    }

    public void setGoodsArrays(List<GoodsArray> goodsArrays) {
        this.goodsArrays = goodsArrays;
    }
}
