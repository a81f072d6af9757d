// Stand-in for the QWeather Android SDK's com.qweather.sdk.bean.WarningBean (the SDK is not served
// by any registry here): answer of /v7/warning/now.
package com.qweather.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WarningBean {
    @SerializedName("warning")
    private List<WarningBeanBase> warningList;

    /** Empty when the city has no warning in force. */
    public List<WarningBeanBase> getWarningList() {
        return warningList;
    }

    /** Fields only: the app copies them into its own model with Gson. */
    public static class WarningBeanBase {
        private String title;
        private String text;
    }
}
