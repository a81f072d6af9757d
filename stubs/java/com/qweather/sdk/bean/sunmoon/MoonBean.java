// Stand-in for the QWeather Android SDK's com.qweather.sdk.bean.sunmoon.MoonBean (the SDK is not
// served by any registry here): answer of /v7/astronomy/moon.
package com.qweather.sdk.bean.sunmoon;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MoonBean {
    private String moonrise;
    private String moonset;
    @SerializedName("moonPhase")
    private List<MoonPhaseBean> moonPhaseBeanList;

    /** e.g. "2026-12-17T15:40+08:00". */
    public String getMoonrise() {
        return moonrise;
    }

    public String getMoonset() {
        return moonset;
    }

    /** The day's phases hour by hour, the first at 00:00. */
    public List<MoonPhaseBean> getMoonPhaseBeanList() {
        return moonPhaseBeanList;
    }

    /** Fields only: the app copies them into its own model with Gson. */
    public static class MoonPhaseBean {
        private String name;
        private String icon;
        private String illumination;
    }
}
