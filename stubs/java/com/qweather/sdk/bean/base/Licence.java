// Stand-in for the QWeather Android SDK's com.qweather.sdk.bean.base.Licence (the SDK is not served
// by any registry here): the answer of the licence service that LicenceManager reads.
package com.qweather.sdk.bean.base;

public class Licence {
    private String status;
    private String time;
    private String licence;

    public String getStatus() {
        return status;
    }

    /** Expiry as yyyyMMddHHmmss. */
    public String getTime() {
        return time;
    }

    public String getLicence() {
        return licence;
    }
}
