/*
 * Implements every IAppWeatherHelper request with an empty body, so no method reads its arguments
 * or ever calls the response it is given. A caller that waits for success or fail from this class
 * gets neither.
 */
package breeze.pixel.weather.adapter;

public class ChinaWeatherAPI implements IAppWeatherHelper{
    @Override
    public void getWeatherNow(String location, NowWeatherResponse response) {

    }

    @Override
    public void getAirQuality(String location, AirQualityResponse response) {

    }

    @Override
    public void getWeatherWarn(String location, WeatherWarnResponse response) {

    }

    @Override
    public void getHourlyWeather(String location, HourlyWeatherResponse response) {

    }

    @Override
    public void getIndices(String location, IndicesResponse response) {

    }

    @Override
    public void getMoonInfo(String location, MoonInfoResponse response) {

    }

    /**
     * days is ignored like location, and the callback is never invoked.
     */
    @Override
    public void getDailyWeather(String location, int days, DailyWeatherResponse response) {

    }

    @Override
    public void getCityInfo(String location, CityQueryResponse response) {

    }
}
