// Stand-in for the QWeather Android SDK's com.qweather.sdk.bean.weather.WeatherDailyBean (the SDK
// is not served by any registry here): answer of /v7/weather/3d, 7d and 15d.
package com.qweather.sdk.bean.weather;

import java.util.List;

public class WeatherDailyBean {
    private List<DailyBean> daily;

    public List<DailyBean> getDaily() {
        return daily;
    }

    /** Fields only: the app copies them into its own model with Gson. */
    public static class DailyBean {
        private String fxDate;
        private String sunrise;
        private String sunset;
        private String moonrise;
        private String moonset;
        private String tempMax;
        private String tempMin;
        private String iconDay;
        private String textDay;
        private String iconNight;
        private String textNight;
        private String windDirDay;
        private String windScaleDay;
        private String windSpeedDay;
        private String humidity;
        private String precip;
        private String pressure;
        private String vis;
        private String uvIndex;
    }
}
