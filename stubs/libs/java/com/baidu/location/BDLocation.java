package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's result (not served by any registry): the result type
 * (161 = located by network, 62 = no basis to locate on) and, when located, the city name and
 * city code.
 */
public class BDLocation {

    /** 网络定位成功 */
    static final int TYPE_NETWORK_LOCATION = 161;
    /** 无法获取有效定位依据，定位失败 */
    static final int TYPE_CRITERIA_EXCEPTION = 62;

    private final int locType;
    private final String city;
    private final String cityCode;

    BDLocation(int locType, String city, String cityCode) {
        this.locType = locType;
        this.city = city;
        this.cityCode = cityCode;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
