package com.ixsafen.app.domin;

import java.util.List;

/**
 * One block of the home page goods: a banner ad and the goods shown beside it.
 */
public class MainGoodsList {

    private AdBean ad;
    /**
     * Not initialised here, so it is null unless set; check before iterating.
     */
    private List<GoodsListBean> goods_list;

    public AdBean getAd() {
        return ad;
    }

    public List<GoodsListBean> getGoods_list() {
        return goods_list;
    }

    public static class AdBean {
        private String ad_id;
        private String ad_name;
        private String ad_link;// 网页地址
        private String ad_code;// 图片地址

        public String getAd_id() {
            return ad_id;
        }

        public String getAd_name() {
            return ad_name;
        }

        public String getAd_link() {
            return ad_link;
        }

        public String getAd_code() {
            return ad_code;
        }
    }

    /**
     * Prices and virtual money are text; a price of "0" or "0.00" is shown as the join label.
     */
    public static class GoodsListBean {
        /**
         * goods_id is text here, while GoodsArray holds it as an int; convert when moving between
         * them.
         */
        private String goods_id;
        private String goods_name;
        private String goods_short_name;
        private String extended_information;// 规格
        private String goods_thumb;
        /**
         * Text price: "0" and "0.00" are different strings, so check both before showing the join
         * label.
         */
        private String shop_price;
        private String virtual_money;// 赠送辅材币

        public String getGoods_id() {
            return goods_id;
        }

        public String getGoods_name() {
            return goods_name;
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
}
