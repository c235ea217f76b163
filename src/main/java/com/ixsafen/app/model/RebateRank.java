package com.ixsafen.app.model;

/**
 * A row of the rebate ranking (返利排行): a name, how many friends (工友) and the points earned.
 */
public class RebateRank {
    private String name;
    /**
     * Both counts are text; parse them before comparing or adding.
     */
    private String peopleNumber;
    private String integral;

    public String getName() {
        return name;
    }

    public String getPeopleNumber() {
        return peopleNumber;
    }

    public String getIntegral() {
        return integral;
    }
}
