// Stand-in for the Baidu location SDK (com.baidu.location), whose native engine cannot run here: the
// address of a fix, as far as Android's Geocoder knows it; unknown parts are empty.
package com.baidu.location;

public class BDLocation {
    String province = "";
    String city = "";
    String district = "";
    /** Baidu's own city code; Android has none, so it stays empty. */
    String cityCode = "";
    String countryCode = "";

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
