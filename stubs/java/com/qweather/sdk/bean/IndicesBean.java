// Stand-in for the QWeather Android SDK's com.qweather.sdk.bean.IndicesBean (the SDK is not served
// by any registry here): answer of /v7/indices/1d.
package com.qweather.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IndicesBean {
    @SerializedName("daily")
    private List<DailyBean> dailyList;

    public List<DailyBean> getDailyList() {
        return dailyList;
    }

    /** Fields only: the app copies them into its own model with Gson. */
    public static class DailyBean {
        private String name;
        private String category;
        private String text;
    }
}
