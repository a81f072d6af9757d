// Stand-in for the QWeather Android SDK's com.qweather.sdk.bean.weather.WeatherHourlyBean (the SDK
// is not served by any registry here): answer of /v7/weather/24h.
package com.qweather.sdk.bean.weather;

import java.util.List;

public class WeatherHourlyBean {
    private List<HourlyBean> hourly;

    public List<HourlyBean> getHourly() {
        return hourly;
    }

    /** Fields only: the app copies them into its own model with Gson. */
    public static class HourlyBean {
        private String fxTime;
        private String temp;
        private String icon;
        private String text;
    }
}
