// Stand-in for the QWeather Android SDK's com.qweather.sdk.bean.base.Code (the SDK is not served by
// any registry here): the status codes of the API answers (those the app's HeWeatherErrorCode
// knows).
package com.qweather.sdk.bean.base;

import com.google.gson.annotations.SerializedName;

public enum Code {
    @SerializedName("200") OK("200", "请求成功"),
    @SerializedName("204") NO_CONTENT("204", "查询的地区暂时没有需要的数据"),
    @SerializedName("400") BAD_REQUEST("400", "请求错误"),
    @SerializedName("401") UNAUTHORIZED("401", "认证失败"),
    @SerializedName("402") NO_MORE_REQUESTS("402", "超过访问次数"),
    @SerializedName("403") FORBIDDEN("403", "无访问权限"),
    @SerializedName("404") NOT_FOUND("404", "查询的地区不存在"),
    @SerializedName("429") TOO_MANY_REQUESTS("429", "超过每分钟访问次数"),
    @SerializedName("500") UNKNOWN_ERROR("500", "无响应或超时");

    private final String code;
    private final String txt;

    Code(String code, String txt) {
        this.code = code;
        this.txt = txt;
    }

    public String getCode() {
        return code;
    }

    public String getTxt() {
        return txt;
    }

    /** The raw code, e.g. "404". */
    @Override
    public String toString() {
        return code;
    }
}
