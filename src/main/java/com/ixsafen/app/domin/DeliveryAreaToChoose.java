package com.ixsafen.app.domin;

import java.util.List;

/**
 * One delivery area (配送区域) of the checkout: its fee text and the regions it covers. Built by
 * SubmitOrderActivity, one per shipping area; each Address is parsed from the reply.
 */
public class DeliveryAreaToChoose {

    /**
     * This must be set to a non-null list before the adapter counts children.
     */
    private List<Address> addresses;
    private String delivery_name;// 以下地区运费X元
    private String delivery_name2;// （满X元免运费)

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public String getDelivery_name() {
        return delivery_name;
    }

    public void setDelivery_name(String delivery_name) {
        this.delivery_name = delivery_name;
    }

    public String getDelivery_name2() {
        return delivery_name2;
    }

    public void setDelivery_name2(String delivery_name2) {
        this.delivery_name2 = delivery_name2;
    }

    /**
     * A region that can be chosen for delivery. The ids are numeric text.
     */
    public static class Address {
        /**
         * The ids are numeric text. Compare them as text or parse them first.
         */
        private String shipping_area_id;
        private String shipping_id;
        private String region_id;
        private String region_name;
        /**
         * The fee and free-shipping amounts are text and need parsing before any arithmetic.
         */
        private ShippingConfigBean shippingConfig;
        /**
         * Local choice only, never sent by the server.
         */
        private boolean ischecked;

        public String getShipping_area_id() {
            return shipping_area_id;
        }

        public String getShipping_id() {
            return shipping_id;
        }

        public String getRegion_id() {
            return region_id;
        }

        public String getRegion_name() {
            return region_name;
        }

        public ShippingConfigBean getShippingConfig() {
            return shippingConfig;
        }

        public boolean isIschecked() {
            return ischecked;
        }

        public void setIschecked(boolean ischecked) {
            this.ischecked = ischecked;
        }

        public static class ShippingConfigBean {
            private String base_fee;// 运费
            private String free_money;// 满多少免运费

            public String getBase_fee() {
                return base_fee;
            }

            public String getFree_money() {
                return free_money;
            }
        }
    }
}
