/*
 * Nested holders for the add-to-cart reply. The fields have no setters and take their values from
 * the reply by matching names, so renaming a field breaks the mapping. The totals sit under one of
 * two paths, so a reader has to check whether data.data or data.cart_details is present before
 * reading total.
 */
package com.ixsafen.app.domin;

/**
 * Whole reply of adding goods to the cart (加入购物车). The current reply carries the cart totals in
 * data.data.total; the older reply carried them in data.cart_details.cart_goods.total.
 */
public class Add_to_cart_Object {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Either this or cart_details can be null, depending on which reply shape arrives.
         */
        private DataBeanb data;
        private CartDetailsBean cart_details;// 旧版接口

        public DataBeanb getData() {
            return data;
        }

        public CartDetailsBean getCart_details() {
            return cart_details;
        }

        public static class DataBeanb {
            private TotalBean total;

            public TotalBean getTotal() {
                return total;
            }

            public static class TotalBean {
                /**
                 * The amount to pay is kept as the text sent, so it must be parsed before any
                 * arithmetic.
                 */
                private String goods_amount;// 应付款
                private String total_number;// 购物车商品总数

                public String getGoods_amount() {
                    return goods_amount;
                }

                public String getTotal_number() {
                    return total_number;
                }
            }
        }

        public static class CartDetailsBean {
            private CartGoodsBean cart_goods;

            public CartGoodsBean getCart_goods() {
                return cart_goods;
            }

            public static class CartGoodsBean {
                private TotalBean total;

                public TotalBean getTotal() {
                    return total;
                }

                public static class TotalBean {
                    /**
                     * Plays the same role as goods_amount in the newer shape, but under a
                     * different key.
                     */
                    private String goods_price;
                    private String total_number;

                    public String getGoods_price() {
                        return goods_price;
                    }

                    public String getTotal_number() {
                        return total_number;
                    }
                }
            }
        }
    }
}
