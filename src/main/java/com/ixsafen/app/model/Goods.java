package com.ixsafen.app.model;

import java.util.List;

/**
 * Whole reply of a shop goods list. The current reply lists the goods in data.data; the older one
 * listed them in data.goodslist.
 */
public class Goods {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Current reply: the goods list. It is null when the reply uses goodslist.
         */
        private List<DataBeanb> data;
        /**
         * Older reply; null when the current reply is used. Callers have to check both lists.
         */
        private List<GoodslistBean> goodslist;// 旧版接口

        public List<DataBeanb> getData() {
            return data;
        }

        public List<GoodslistBean> getGoodslist() {
            return goodslist;
        }

        /**
         * Price, virtual money and stock are text holding numbers; cart_num is the count already
         * in the cart.
         */
        public static class DataBeanb {
            private String goods_id;
            private String goods_name;
            private String goods_thumb;
            /**
             * Price, virtual money and stock are text. Parse them before any arithmetic; empty or
             * non-numeric text fails to parse.
             */
            private String shop_price;
            private String virtual_money;// 赠送辅材币
            private String extended_information;// 规格
            private String stock;// 库存
            /**
             * Gson leaves this 0 when the reply has no cart_num. The setter lets the list track
             * cart changes.
             */
            private int cart_num;

            public String getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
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

            public String getExtended_information() {
                return extended_information;
            }

            public String getStock() {
                return stock;
            }

            public int getCart_num() {
                return cart_num;
            }

            public void setCart_num(int cart_num) {
                this.cart_num = cart_num;
            }
        }

        /**
         * A goods of the older list; shop_num is the count in the cart, kept on the phone.
         */
        public static class GoodslistBean {
            private String goods_id;
            private String goods_name;
            private String goods_thumb;
            private String shop_price;
            private String virtual_money;
            private String extended_information;
            /**
             * Gson leaves this 0 when the reply lacks it. The phone keeps the real count through
             * the setter.
             */
            private int shop_num;

            public String getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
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

            public String getExtended_information() {
                return extended_information;
            }

            public int getShop_num() {
                return shop_num;
            }

            public void setShop_num(int shop_num) {
                this.shop_num = shop_num;
            }
        }
    }
}
