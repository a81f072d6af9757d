/*
 * Asks the app's weather helper for daily forecasts for a city and hands the returned day list to
 * the forecast screen. The presenter keeps only the view it was built with and calls back into it
 * from the success callback.
 */
package breeze.pixel.weather.weather_forecast.presenter;

import android.content.Context;

import breeze.pixel.weather.adapter.AppWeatherManager;
import breeze.pixel.weather.adapter.IAppWeatherHelper;
import breeze.pixel.weather.adapter.weather.DailyWeatherAdapter;
import breeze.pixel.weather.weather_forecast.view.WeatherForecastView;

public  class  WeatherForecastPresenter implements IWeatherForecastPresenter {
    private final WeatherForecastView View;

    public WeatherForecastPresenter(Context context,WeatherForecastView view) {
        View = view;
    }

    @Override
    public void getWeatherForecast(String cityID) {

        AppWeatherManager.getHelper().getDailyWeather(cityID, 15, new IAppWeatherHelper.DailyWeatherResponse() {
            @Override
            public void success(DailyWeatherAdapter adapter) {
                // setListData builds a new adapter from this list each time it is called.
                View.setListData(adapter.getDaily());
            }

            @Override
            public void fail(String error) {

            }
        });
    }

}
