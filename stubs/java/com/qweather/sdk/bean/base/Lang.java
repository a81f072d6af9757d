// Stand-in for the QWeather Android SDK's com.qweather.sdk.bean.base.Lang (the SDK is not served by
// any registry here): the answer language, sent as the lang parameter.
package com.qweather.sdk.bean.base;

public enum Lang {
    ZH_HANS("zh");

    private final String code;

    Lang(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
