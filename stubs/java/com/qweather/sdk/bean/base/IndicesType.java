// Stand-in for the QWeather Android SDK's com.qweather.sdk.bean.base.IndicesType (the SDK is not
// served by any registry here): life index types, sent as the type parameter (0 = all).
package com.qweather.sdk.bean.base;

public enum IndicesType {
    ALL("0");

    private final String code;

    IndicesType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
