// Stand-in for the QWeather Android SDK's com.qweather.sdk.bean.base.Range (the SDK is not served
// by any registry here): the country a city lookup is limited to, sent as the range parameter.
package com.qweather.sdk.bean.base;

public enum Range {
    CN("cn");

    private final String code;

    Range(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
