/*
 * Hands out the weather provider: every id, including unknown ones through the default branch,
 * resolves to a new HeFengWeatherAPI.
 */
package breeze.pixel.weather.adapter;

public class AppWeatherManager {
    private static int DEFAULT_HELPER_ID = WeatherHelperFactory.HEFENG;

    /**
     * Builds a fresh helper on each call; nothing is cached.
     */
    public static IAppWeatherHelper getHelper(){
        return WeatherHelperFactory.getWeatherHelper(DEFAULT_HELPER_ID);
    }


    protected static class WeatherHelperFactory {


        private static final int HEFENG = 1;

        public static IAppWeatherHelper getWeatherHelper(int id) {
            switch (id) {
                case HEFENG:
                default:
                    return new HeFengWeatherAPI();
            }
        }
    }

}
