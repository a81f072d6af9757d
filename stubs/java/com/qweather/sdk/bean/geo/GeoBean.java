// Stand-in for the QWeather Android SDK's com.qweather.sdk.bean.geo.GeoBean (the SDK is not served
// by any registry here): answer of the city lookup (GeoAPI /v2/city/lookup).
package com.qweather.sdk.bean.geo;

import com.google.gson.annotations.SerializedName;
import com.qweather.sdk.bean.base.Code;

import java.util.List;

public class GeoBean {
    private Code code;
    @SerializedName("location")
    private List<LocationBean> locationBean;

    public Code getCode() {
        return code;
    }

    public List<LocationBean> getLocationBean() {
        return locationBean;
    }

    public static class LocationBean {
        private String name;
        private String id;
        private String adm2;
        private String adm1;
        private String country;
        private String utcOffset;

        public String getName() {
            return name;
        }

        /** City id without the "CN" prefix, e.g. "101010100". */
        public String getId() {
            return id;
        }

        public String getAdm2() {
            return adm2;
        }

        public String getAdm1() {
            return adm1;
        }

        public String getCountry() {
            return country;
        }

        public String getUtcOffset() {
            return utcOffset;
        }
    }
}
