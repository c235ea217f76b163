/*
 * Maps the payment-method reply, where the entries sit two levels down under data and then data
 * again. Each entry pairs a numeric pay_id with the name shown to the user.
 */
package com.ixsafen.app.domin;

import java.util.List;

/**
 * Whole reply of the payment methods (支付方式), listed in data.data.
 */
public class PayListObject {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The inner list is also called data, so callers reach the entries with
         * getData().getData().
         */
        private List<DataBeanb> data;

        public List<DataBeanb> getData() {
            return data;
        }

        public static class DataBeanb {
            private int pay_id;
            private String pay_name;

            public int getPay_id() {
                return pay_id;
            }

            public String getPay_name() {
                return pay_name;
            }
        }
    }
}
