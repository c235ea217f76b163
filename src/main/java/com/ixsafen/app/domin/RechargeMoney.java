/*
 * Maps the recharge-offer reply, with the offers nested under data and then data again. Each offer
 * carries its amount and cashback as text, its time window, an is_on flag and the kind of
 * cashback. It also holds one local flag that marks the offer chosen on screen.
 */
package com.ixsafen.app.domin;

import java.util.List;

/**
 * Whole reply of the recharge offers (充值活动), listed in data.data.
 */
public class RechargeMoney {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<DataBeanb> data;

        public List<DataBeanb> getData() {
            return data;
        }

        public static class DataBeanb {
            private String activity_name;
            /**
             * The amount and cashback are text and must be parsed before any arithmetic.
             */
            private String amount;// 充值金额
            private String cashback;// 赠送
            private long start_time;
            private long end_time;
            /**
             * A string flag, so it is compared with "1" rather than treated as a boolean.
             */
            private String is_on;// "1" 活动进行中
            /**
             * What the cashback is paid in: "1" 余额, "2" 辅材币, "3" 积分.
             */
            private String type;
            /**
             * Local only: the offer chosen in the grid.
             */
            private boolean backGround;

            public String getActivity_name() {
                return activity_name;
            }

            public String getAmount() {
                return amount;
            }

            public String getCashback() {
                return cashback;
            }

            public long getStart_time() {
                return start_time;
            }

            public long getEnd_time() {
                return end_time;
            }

            public String getIs_on() {
                return is_on;
            }

            public String getType() {
                return type;
            }

            public boolean isBackGround() {
                return backGround;
            }

            /**
             * Only this offer is flagged, so nothing here clears the others; keeping a single
             * choice is up to the caller that walks the list.
             */
            public void setBackGround(boolean backGround) {
                this.backGround = backGround;
            }
        }
    }
}
