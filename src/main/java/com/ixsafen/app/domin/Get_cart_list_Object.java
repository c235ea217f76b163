/*
 * Nested holders for the cart-list reply: data.data.total holds the sums and data.data.goods_list
 * holds the lines. Every value arrives as text, so counts and prices need parsing before use.
 */
package com.ixsafen.app.domin;

import java.util.List;

/**
 * Whole reply of the cart list (购物车清单): totals in data.data.total, one entry per goods in
 * data.data.goods_list.
 */
public class Get_cart_list_Object {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private DataBeanb data;

        public DataBeanb getData() {
            return data;
        }

        public static class DataBeanb {
            private TotalBean total;
            /**
             * One entry per goods in the cart, each carrying its id, its quantity in the cart and
             * its stock.
             */
            private List<GoodsListBean> goods_list;

            public TotalBean getTotal() {
                return total;
            }

            public List<GoodsListBean> getGoods_list() {
                return goods_list;
            }

            public static class TotalBean {
                private String goods_price;// 商品总价
                /**
                 * Empty when the cart is empty.
                 */
                private String total_number;// 商品总数

                public String getGoods_price() {
                    return goods_price;
                }

                public String getTotal_number() {
                    return total_number;
                }
            }

            public static class GoodsListBean {
                private String goods_id;
                /**
                 * Comes as text. Comparing it against stock means parsing both as numbers first.
                 */
                private String goods_number;// 购物车中的数量
                private String stock;// 库存

                public String getGoods_id() {
                    return goods_id;
                }

                public String getGoods_number() {
                    return goods_number;
                }

                public String getStock() {
                    return stock;
                }
            }
        }
    }
}
