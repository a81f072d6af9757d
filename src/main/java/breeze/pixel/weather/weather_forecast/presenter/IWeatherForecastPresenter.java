/*
 * Contract for loading the daily forecast of the city given by cityID.
 */
package breeze.pixel.weather.weather_forecast.presenter;

public interface IWeatherForecastPresenter {

    void getWeatherForecast(String cityID);
}
