/*
 * Holds constants shared across the app: broadcast action strings, server addresses, the default
 * city code and the three background mode types. AppSettings extends this class, so these
 * constants are also reachable through an AppSettings instance.
 */
package breeze.pixel.weather.apps_util.utils.appsettings;

public class SettingsStaticData {

    /**
     * Broadcast actions; SettingsView sends the key and get-city actions after the matching
     * preference changes.
     */
    public static final String _ACTION_UPDATE_APPWIDGET_NOW_WEATHER = "breeze.pixel.weather.action.update_NowWeather";

    public static final String _ACTION_UPDATE_DEFAULT_HEWEATHER_KEY = "breeze.pixel.weather.action.update.heweather.key";

    public static final String _ACTION_UPDATE_GET_CITY_METHOD = "breeze.pixel.weather.action.update.getcityInfo";

    public static final String _ACTION_UPDATE_MAINVIEW_BACKGROUND ="breeze.pixel.weather.action.updateBackground";

    public static final String _API_HOST = "http://www.weather-app.example";

    public static final String _UPDATE_APP_URI = "http://www.weather-app.example/pixelweather/update.php";

    public static final String _ANNOTATION_URI = "http://www.weather-app.example/pixelweather/annotation.txt";

    public static final String DEFAULT_CITY_CODE = "CN101010100";

    /**
     * Values stored through setBackgroundModeType; getBackgroundModeType returns the default (0)
     * when unset.
     */
    public static final int TYPE_BACKGROUNDMODE_DEFAULT = 0;

    public static final int TYPE_BACKGROUNDMODE_CUSTOM = 1;

    public static final int TYPE_BACKGROUNDMODE_GESTURE = 2;


}
