/*
 * Declares the weather provider contract. Each request takes a location, or search text for the
 * city lookup, and answers asynchronously through its own callback type. In each callback type,
 * success carries the matching adapter and fail carries a message string.
 */
package breeze.pixel.weather.adapter;

import breeze.pixel.weather.adapter.weather.AirNowAdapter;
import breeze.pixel.weather.adapter.weather.CityAdapter;
import breeze.pixel.weather.adapter.weather.DailyWeatherAdapter;
import breeze.pixel.weather.adapter.weather.HourlyAdapter;
import breeze.pixel.weather.adapter.weather.IndicesAdapter;
import breeze.pixel.weather.adapter.weather.MoonAdapter;
import breeze.pixel.weather.adapter.weather.WarnAdapter;
import breeze.pixel.weather.adapter.weather.WeatherNowAdapter;

public interface IAppWeatherHelper {

    void getWeatherNow(String location, NowWeatherResponse response);

    void getAirQuality(String location, AirQualityResponse response);


    void getWeatherWarn(String location, WeatherWarnResponse response);

    void getHourlyWeather(String location, HourlyWeatherResponse response);

    void getIndices(String location, IndicesResponse response);

    void getMoonInfo(String location, MoonInfoResponse response);

    /**
     * days selects the forecast length; HeFengWeatherAPI acts only on 3, 7 and 15.
     */
    void getDailyWeather(String location, int days, DailyWeatherResponse response);

    /**
     * input is free search text rather than a resolved location, and matches come back as a
     * CityAdapter.
     */
    void  getCityInfo(String input,CityQueryResponse response);


    /**
     * There is one callback interface per request, so each success method receives only its own
     * adapter type.
     */
    interface NowWeatherResponse {
        void success(WeatherNowAdapter data);

        void fail(String message);
    }

    interface AirQualityResponse {
        void success(AirNowAdapter data);

        void fail(String message);
    }

    interface WeatherWarnResponse {
        /**
         * Can receive null when no warning is active, as HeFengWeatherAPI sends for an empty list.
         */
        void success(WarnAdapter data);

        void fail(String message);
    }

    interface HourlyWeatherResponse {
        void success(HourlyAdapter data);

        void fail(String message);
    }

    interface DailyWeatherResponse {
        void success(DailyWeatherAdapter data);

        void fail(String message);
    }

    interface IndicesResponse {
        void success(IndicesAdapter data);

        void fail(String message);
    }

    interface MoonInfoResponse {
        void success(MoonAdapter data);

        void fail(String message);
    }

    interface CityQueryResponse {
        void success(CityAdapter data);

        void fail(String message);
    }


}
