/*
 * Contract for the main weather screen: setup hooks plus setters that take the chosen city's
 * GeoBean and adapters holding current, warning, hourly, lifestyle, moon and air data.
 */
package breeze.pixel.weather.main_view.view;

import breeze.pixel.weather.adapter.weather.AirNowAdapter;
import breeze.pixel.weather.adapter.weather.HourlyAdapter;
import breeze.pixel.weather.adapter.weather.IndicesAdapter;
import breeze.pixel.weather.adapter.weather.MoonAdapter;
import breeze.pixel.weather.adapter.weather.WarnAdapter;
import breeze.pixel.weather.adapter.weather.WeatherNowAdapter;

import com.qweather.sdk.bean.geo.GeoBean;

public interface IMainView {

    void initListner();

    void initHeConfig();

    /**
     * GeoBean comes from the QWeather SDK geo lookup and describes the city the later weather
     * setters refer to.
     */
    void setCityDataInfo(GeoBean info);

    void setWeatherNow(WeatherNowAdapter now);

    void setWeatherWarning(WarnAdapter info);

    void setHourlyWeatherData(HourlyAdapter hourly);

    void setLifeStyleData(IndicesAdapter indices);

    void setMoonInfo(MoonAdapter info);

    void setAirNowData(AirNowAdapter airNow);
}
