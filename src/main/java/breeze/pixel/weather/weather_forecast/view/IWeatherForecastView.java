/*
 * Callback that the forecast presenter uses to deliver the list of daily forecasts.
 */
package breeze.pixel.weather.weather_forecast.view;

import breeze.pixel.weather.adapter.weather.DailyWeatherAdapter;

import java.util.List;

public interface IWeatherForecastView {
    void setListData(List<DailyWeatherAdapter.DailyBean> list);
}
