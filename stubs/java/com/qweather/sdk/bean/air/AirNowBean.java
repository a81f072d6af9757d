// Stand-in for the QWeather Android SDK's com.qweather.sdk.bean.air.AirNowBean (the SDK is not
// served by any registry here): answer of /v7/air/now.
package com.qweather.sdk.bean.air;

public class AirNowBean {
    private NowBean now;

    public NowBean getNow() {
        return now;
    }

    /** Fields only: the app copies them into its own model with Gson. */
    public static class NowBean {
        private String aqi;
        private String category;
        private String pm10;
        private String pm2p5;
        private String no2;
        private String so2;
        private String co;
    }
}
