// Stand-in for the QWeather Android SDK's com.qweather.sdk.view.HeConfig (the SDK is not served by
// any registry here): the account (public id and key) and the service the requests go to.
package com.qweather.sdk.view;

public class HeConfig {
    private static String publicId;
    private static String appKey;
    private static boolean devService;

    public static void init(String publicId, String appKey) {
        HeConfig.publicId = publicId;
        HeConfig.appKey = appKey;
    }

    /** Requests go to the free (dev) weather service from now on. */
    public static void switchToDevService() {
        devService = true;
    }

    public static String getPublicId() {
        return publicId;
    }

    public static String getAppKey() {
        return appKey;
    }

    /** Base address of the weather data API, e.g. "http://devapi.qweather.com/v7/". */
    static String weatherHost() {
        return devService ? "http://devapi.qweather.com/v7/" : "http://api.qweather.com/v7/";
    }
}
