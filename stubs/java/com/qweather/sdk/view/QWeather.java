// Stand-in for the QWeather Android SDK's com.qweather.sdk.view.QWeather (the SDK is not served by
// any registry here): the API calls the app makes. Each one checks the licence and signs its
// parameters through LicenceManager, asks the API through the project's HttpClient and reads the
// JSON answer into the bean; answers arrive on the main thread.
package com.qweather.sdk.view;

import android.content.Context;

import com.google.gson.Gson;
import com.qweather.sdk.bean.IndicesBean;
import com.qweather.sdk.bean.WarningBean;
import com.qweather.sdk.bean.air.AirNowBean;
import com.qweather.sdk.bean.base.IndicesType;
import com.qweather.sdk.bean.base.Lang;
import com.qweather.sdk.bean.base.Range;
import com.qweather.sdk.bean.geo.GeoBean;
import com.qweather.sdk.bean.sunmoon.MoonBean;
import com.qweather.sdk.bean.weather.WeatherDailyBean;
import com.qweather.sdk.bean.weather.WeatherHourlyBean;
import com.qweather.sdk.bean.weather.WeatherNowBean;
import com.qweather.sdk.licence.DataCallback;
import com.qweather.sdk.licence.LicenceBridge;
import com.qweather.sdk.network.HttpClient;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QWeather {
    private static final String GEO_LOOKUP = "http://geoapi.qweather.com/v2/city/lookup";

    /** Failure of a request; the bean of a successful one (read into its class). */
    private interface Listener<T> {
        void onError(Throwable throwable);

        void onSuccess(T bean);
    }

    public interface OnResultGeoListener extends Listener<GeoBean> {
    }

    public interface OnResultWeatherNowListener extends Listener<WeatherNowBean> {
    }

    public interface OnResultAirNowListener extends Listener<AirNowBean> {
    }

    public interface OnResultWarningListener extends Listener<WarningBean> {
    }

    public interface OnResultWeatherHourlyListener extends Listener<WeatherHourlyBean> {
    }

    public interface OnResultWeatherDailyListener extends Listener<WeatherDailyBean> {
    }

    public interface OnResultIndicesListener extends Listener<IndicesBean> {
    }

    public interface OnResultMoonListener extends Listener<MoonBean> {
    }

    /** location: a city name (or part of one), a city id, or "lon,lat". */
    public static void getGeoCityLookup(Context context, String location, Range range, int number, Lang lang, OnResultGeoListener listener) {
        Map<String, String> params = params(location);
        params.put("range", range.getCode());
        params.put("number", String.valueOf(number));
        params.put("lang", lang.getCode());
        request(context, GEO_LOOKUP, params, GeoBean.class, true, listener);
    }

    public static void getWeatherNow(Context context, String location, OnResultWeatherNowListener listener) {
        request(context, HeConfig.weatherHost() + "weather/now", params(location), WeatherNowBean.class, true, listener);
    }

    public static void getAirNow(Context context, String location, Lang lang, OnResultAirNowListener listener) {
        Map<String, String> params = params(location);
        params.put("lang", lang.getCode());
        request(context, HeConfig.weatherHost() + "air/now", params, AirNowBean.class, false, listener);
    }

    public static void getWarning(Context context, String location, OnResultWarningListener listener) {
        request(context, HeConfig.weatherHost() + "warning/now", params(location), WarningBean.class, false, listener);
    }

    public static void getWeather24Hourly(Context context, String location, OnResultWeatherHourlyListener listener) {
        request(context, HeConfig.weatherHost() + "weather/24h", params(location), WeatherHourlyBean.class, false, listener);
    }

    public static void getIndices1D(Context context, String location, Lang lang, List<IndicesType> types, OnResultIndicesListener listener) {
        StringBuilder type = new StringBuilder();
        for (IndicesType t : types) type.append(type.length() > 0 ? "," : "").append(t.getCode());
        Map<String, String> params = params(location);
        params.put("type", type.toString());
        params.put("lang", lang.getCode());
        request(context, HeConfig.weatherHost() + "indices/1d", params, IndicesBean.class, false, listener);
    }

    /** date: yyyyMMdd. */
    public static void getMoon(Context context, String location, String date, OnResultMoonListener listener) {
        Map<String, String> params = params(location);
        params.put("date", date);
        request(context, HeConfig.weatherHost() + "astronomy/moon", params, MoonBean.class, false, listener);
    }

    public static void getWeather3D(Context context, String location, OnResultWeatherDailyListener listener) {
        request(context, HeConfig.weatherHost() + "weather/3d", params(location), WeatherDailyBean.class, false, listener);
    }

    public static void getWeather7D(Context context, String location, OnResultWeatherDailyListener listener) {
        request(context, HeConfig.weatherHost() + "weather/7d", params(location), WeatherDailyBean.class, false, listener);
    }

    public static void getWeather15D(Context context, String location, OnResultWeatherDailyListener listener) {
        request(context, HeConfig.weatherHost() + "weather/15d", params(location), WeatherDailyBean.class, false, listener);
    }

    private static Map<String, String> params(String location) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("location", location);
        return params;
    }

    /**
     * Licence check first, then the signed request. withCode: the bean carries the API's status
     * code, so every answer goes to onSuccess; other beans have no code, so an answer whose code
     * is not "200" goes to onError.
     */
    private static <T> void request(Context context, final String url, final Map<String, String> params,
                                    final Class<T> type, final boolean withCode, final Listener<T> listener) {
        final LicenceBridge licence = new LicenceBridge(context);
        licence.checkLicence(() -> {
            licence.signRequest(params);
            HttpClient.getInstance().getAsync(url, params, new DataCallback<T>() {
                @Override
                public void onSuccess(List<String> data) {
                    T bean;
                    String code;
                    try {
                        Gson gson = new Gson();
                        bean = gson.fromJson(data.get(0), type);
                        code = gson.fromJson(data.get(0), Answer.class).code;
                        if (bean == null) throw new IllegalStateException("empty answer from " + url);
                    } catch (Exception e) {
                        listener.onError(e);
                        return;
                    }
                    // For beans read without a code, a non-200 answer goes to onError here,
                    // whereas the SDK hands each parsed answer to onSuccess and leaves the check
                    // of its code to the caller.
                    if (withCode || "200".equals(code)) {
                        listener.onSuccess(bean);
                    } else {
                        listener.onError(new RuntimeException("QWeather answered code " + code));
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    listener.onError(e);
                }
            });
        });
    }

    private static class Answer {
        String code;
    }
}
