package com.ixsafen.app.domin;

/**
 * A city the shop serves (城市站点). is_open is 1 when the city is open.
 */
public class CitySite {

    private int region_id;
    private String region_name;
    private String city_name;
    /**
     * A city is open only at 1. Any other value counts as closed, including 0 when the field is
     * absent.
     */
    private int is_open;

    public int getRegion_id() {
        return region_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public int getIs_open() {
        return is_open;
    }
}
