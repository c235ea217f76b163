package com.ixsafen.app.domin;

/**
 * One row of the local region table (本地地区表, assets/city.json), see CityUtil.getCity.
 */
public class City {

    private int region_id;
    private String region_name;
    /**
     * 2 marks a city.
     */
    private int region_type;
    /**
     * parent_id is text while region_id is an int. Matching a city to its province needs a
     * conversion.
     */
    private String parent_id;// 上级地区（省）

    public int getRegion_id() {
        return region_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public int getRegion_type() {
        return region_type;
    }

    public String getParent_id() {
        return parent_id;
    }
}
