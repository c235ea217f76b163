package com.ixsafen.app.model;

import java.util.List;

/**
 * Whole reply of the shop filters (所有品牌品类): the brands and the attribute lists. The current
 * reply has them in data.data; the older one had them straight in data.
 */
public class ShopGoodsType {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Current reply layout. It is null when the brands and attributes sit straight in data.
         */
        private DataBeanb data;
        /**
         * Older layout; null when the current one is used. Callers have to check both places.
         */
        private List<BrandsBean> brands;// 旧版接口
        private List<AllAttrListBean> all_attr_list;// 旧版接口

        public DataBeanb getData() {
            return data;
        }

        public List<BrandsBean> getBrands() {
            return brands;
        }

        public List<AllAttrListBean> getAll_attr_list() {
            return all_attr_list;
        }

        public static class DataBeanb {
            /**
             * May be null or empty when the region has no brands.
             */
            private List<BrandsBean> brands;
            private List<AllAttrListBean> all_attr_list;

            public List<BrandsBean> getBrands() {
                return brands;
            }

            public List<AllAttrListBean> getAll_attr_list() {
                return all_attr_list;
            }
        }
    }

    /**
     * A brand (品牌); brand_id is numeric text.
     */
    public static class BrandsBean {
        /**
         * Numeric text; parse it before sending it as an integer, and expect parsing to fail on
         * empty text.
         */
        private String brand_id;
        private String brand_name;

        public String getBrand_id() {
            return brand_id;
        }

        public String getBrand_name() {
            return brand_name;
        }
    }

    /**
     * An attribute (筛选属性) and its values.
     */
    public static class AllAttrListBean {
        private String filter_attr_name;
        private List<AttrListBean> attr_list;

        public String getFilter_attr_name() {
            return filter_attr_name;
        }

        public List<AttrListBean> getAttr_list() {
            return attr_list;
        }

        public static class AttrListBean {
            /**
             * Numeric text identifying the value; attr_value is the label shown to the user.
             */
            private String goods_attr_id;// 数字文本
            private String attr_value;

            public String getGoods_attr_id() {
                return goods_attr_id;
            }

            public String getAttr_value() {
                return attr_value;
            }
        }
    }
}
