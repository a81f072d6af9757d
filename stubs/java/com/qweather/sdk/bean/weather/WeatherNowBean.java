// Stand-in for the QWeather Android SDK's com.qweather.sdk.bean.weather.WeatherNowBean (the SDK is
// not served by any registry here): answer of /v7/weather/now.
package com.qweather.sdk.bean.weather;

public class WeatherNowBean {
    private String code;
    private String updateTime;
    private NowBaseBean now;

    /** The API's status code as text, e.g. "200" or "402". */
    public String getCode() {
        return code;
    }

    public Basic getBasic() {
        Basic basic = new Basic();
        basic.updateTime = updateTime;
        return basic;
    }

    public NowBaseBean getNow() {
        return now;
    }

    public static class Basic {
        private String updateTime;

        /** e.g. "2026-12-17T10:00+08:00". */
        public String getUpdateTime() {
            return updateTime;
        }
    }

    public static class NowBaseBean {
        private String temp;
        private String feelsLike;
        private String icon;
        private String text;
        private String windDir;
        private String windScale;
        private String windSpeed;
        private String humidity;
        private String precip;
        private String pressure;
        private String vis;
        private String cloud;

        public String getTemp() {
            return temp;
        }

        public String getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }

        public String getWindDir() {
            return windDir;
        }
    }
}
