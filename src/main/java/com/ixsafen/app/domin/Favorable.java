package com.ixsafen.app.domin;

import java.util.List;

/**
 * Special-offer goods (特价商品) of the home page: an ad and its goods_list. The older home page
 * read each entry as one flat goods item, through the goods fields below.
 */
public class Favorable {

    /**
     * The new layout fills ad and goods_list, and the older one fills the flat goods fields. The
     * set that does not match the reply stays null.
     */
    private MainGoodsList.AdBean ad;
    private List<MainGoodsList.GoodsListBean> goods_list;

    // 旧版首页：每条即一个商品
    private String goods_id;
    private String goods_short_name;
    private String extended_information;
    private String goods_thumb;
    private String shop_price;
    private String virtual_money;

    public MainGoodsList.AdBean getAd() {
        return ad;
    }

    /**
     * This is null for an older-format entry.
     */
    public List<MainGoodsList.GoodsListBean> getGoods_list() {
        return goods_list;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_short_name() {
        return goods_short_name;
    }

    public String getExtended_information() {
        return extended_information;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public String getShop_price() {
        return shop_price;
    }

    public String getVirtual_money() {
        return virtual_money;
    }
}
