package com.ixsafen.app.domin;

import java.util.List;

/**
 * Whole reply of the addresses used before (历史收货地址), listed in data.data.
 */
public class OldAddressList {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Reach the addresses with getData().getData(); neither level is initialised here, so
         * either may be null.
         */
        private List<DataBeanb> data;

        public List<DataBeanb> getData() {
            return data;
        }

        public static class DataBeanb {
            private String address;

            public String getAddress() {
                return address;
            }
        }
    }
}
