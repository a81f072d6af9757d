/*
 * Fetches weather for the saved default city and pushes it into the six home-screen widget layouts
 * through AppWidgetManager. The getWeather methods send asynchronous requests through the shared
 * helper, and their callbacks call updateView, update3DWeather or update7DWeather. Each of these
 * builds fresh RemoteViews and replaces that widget's whole content. Static state ties them
 * together: context and sets come from the static initializer, and the latest current-weather bean
 * is cached for reuse by the 7-day widget. config chooses which credential pair HeConfig is
 * initialised with.
 */
package breeze.pixel.weather.service.app_widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import breeze.pixel.weather.App;
import breeze.pixel.weather.R;
import breeze.pixel.weather.adapter.AppWeatherManager;
import breeze.pixel.weather.adapter.IAppWeatherHelper;
import breeze.pixel.weather.adapter.weather.DailyWeatherAdapter;
import breeze.pixel.weather.adapter.weather.WeatherNowAdapter;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.main_view.view.MainView;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_1;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_2;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_3;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_4;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_5;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_6;

import com.qweather.sdk.view.HeConfig;

import java.util.List;

public class WeatherUtils {
    private final static String TAG = "WeatherUtils";
    /**
     * Source of the default city name and code, the widget text color and the key choice; config
     * creates it itself because config runs before the initializer's own assignment.
     */
    private static AppSettings sets;
    public static Context context;
    private static IAppWeatherHelper helper; //用以请求天气数据的HELPER
    /**
     * Last current-weather bean seen by updateView; update7DWeather reads it for its current line,
     * so it stays null until a current-weather result has arrived.
     */
    private static WeatherNowAdapter.NowBean nowBaseBean;
    private static DailyWeatherAdapter dailyBean7D;

    static {
        // Order matters here: the native library must be loaded before config calls getKeyData,
        // and context must be set before config and getInstance use it.
        helper = AppWeatherManager.getHelper();
        System.loadLibrary("app");
        context = App.getContext();
        config();
        sets = AppSettings.getInstance(context);
    }

    /**
     * Reads the credential Bundle from native code, initialises HeConfig with the name_1/key_1
     * pair when the default key is 0 or the name_2/key_2 pair when it is 1, then switches to the
     * dev service; any other value leaves HeConfig untouched here.
     */
    public static void config() {
        Bundle bundle = (Bundle) getKeyData();
        if (sets == null) {
            sets = AppSettings.getInstance(context);
        }
        int key = sets.getDefaultKey();
        switch (key) {
            case 0:
                HeConfig.init(bundle.getString("name_1"), bundle.getString("key_1"));
                HeConfig.switchToDevService();
                break;
            case 1:
                HeConfig.init(bundle.getString("name_2"), bundle.getString("key_2"));
                HeConfig.switchToDevService();
        }
    }

    /**
     * Every widget opens MainView through this intent; NEW_TASK is needed because it starts from a
     * non-activity context, and the fixed request code 1001 with FLAG_UPDATE_CURRENT makes all
     * widgets share one PendingIntent.
     */
    private static PendingIntent getIntentToApp() {
        Intent intent = new Intent(context, MainView.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Native method from the library loaded in the static block; config casts its result to
     * Bundle.
     */
    private native static Object getKeyData();

    /**
     * 更新Widgets的方法
     */
    public static void updateView(WeatherNowAdapter adapter) {
        // A null adapter starts a fresh fetch of 3-day and current weather instead of an update;
        // the current-weather result then comes back into this method.
        if (adapter == null) {
            getData();
            return;
        }
        nowBaseBean = adapter.getNowBean();
        // With no bean there is nothing to show, and the cache is now null too, so the 7-day
        // widget will skip its current line.
        if (nowBaseBean == null) return;
        String icon = nowBaseBean.getIcon();
        String tem = nowBaseBean.getTemp();
        String info = nowBaseBean.getText();
        String win = nowBaseBean.getWindDir();

        //更新第一个widget
        String cityName = sets.getDefaultCityName();
        String week = AppToolUtil.getDayInWeek();
        // Widget 1 shows icon, temperature, text, city, wind direction, an MM月dd日 date and the
        // weekday; updateAppWidget replaces the views of every instance of that provider.
        ComponentName componentName = new ComponentName(context, MAppWidget_1.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_launcher_1);
        views.setImageViewBitmap(R.id.widget_icon, AppToolUtil.getweatherIcon(context, icon));
        views.setTextViewText(R.id.weather_tem, tem);
        views.setTextViewText(R.id.widget_weather_text, info);
        views.setTextViewText(R.id.widget_location, cityName);
        views.setTextViewText(R.id.widget_windspeed, win);
        views.setTextViewText(R.id.widget_date, AppToolUtil.getSimpleDate("MM月dd日"));
        views.setTextViewText(R.id.widget_week, week);
        views.setOnClickPendingIntent(R.id.wid_get_1_layout, getIntentToApp());
        manager.updateAppWidget(componentName, views);

        //更新第二个widget
        views = new RemoteViews(context.getPackageName(), R.layout.widget_launcher_2);
        // Widget 2 adds the unit, so a temp of 20 shows as 20℃, and joins text and wind direction
        // with a comma.
        componentName = new ComponentName(context, MAppWidget_2.class);
        views.setOnClickPendingIntent(R.id.wid_get_2_layout, getIntentToApp());
        views.setTextViewText(R.id.widget2_tem, nowBaseBean.getTemp() + "℃");
        views.setTextViewText(R.id.widget2_data, nowBaseBean.getText() + "," + nowBaseBean.getWindDir());
        views.setTextViewText(R.id.widget2_date, AppToolUtil.getSimpleDate("yyyy-MM-dd"));
        views.setTextViewText(R.id.widget2_cityname, sets.getDefaultCityName());
        views.setImageViewBitmap(R.id.widget2_icon, AppToolUtil.getweatherIcon(context, nowBaseBean.getIcon()));
        manager.updateAppWidget(componentName, views);

        //更新第三个widget
        int color = sets.getAppwidgetTextColor();
        views = new RemoteViews(context.getPackageName(), R.layout.widget_launcher_3);
        componentName = new ComponentName(context, MAppWidget_3.class);
        views.setOnClickPendingIntent(R.id.wid_get_3_layout, getIntentToApp());
        views.setTextViewText(R.id.wid3_time, AppToolUtil.getSimpleDate("MM月dd日") + " " + AppToolUtil.getDayInWeek());
        views.setTextColor(R.id.wid3_time, color);
        views.setTextViewText(R.id.wid3_weather_text, nowBaseBean.getTemp() + "℃");
        views.setTextColor(R.id.wid3_weather_text, color);
        views.setImageViewBitmap(R.id.wid3_icon, AppToolUtil.getweatherIcon(context, nowBaseBean.getIcon()));
        manager.updateAppWidget(componentName, views);

        //更新第四个widget
        views = new RemoteViews(context.getPackageName(), R.layout.widget_launcher_4);
        componentName = new ComponentName(context, MAppWidget_4.class);
        views.setOnClickPendingIntent(R.id.wid_get_4_layout, getIntentToApp());
        views.setTextViewText(R.id.wid4_data, nowBaseBean.getText() + " " + nowBaseBean.getTemp());
        views.setTextColor(R.id.wid4_data, sets.getAppwidgetTextColor());
        views.setTextViewText(R.id.wid4_date, AppToolUtil.getSimpleDate("MM月dd日"));
        views.setTextColor(R.id.wid4_date, sets.getAppwidgetTextColor());
        views.setTextViewText(R.id.wid4_week, AppToolUtil.getDayInWeek());
        views.setTextColor(R.id.wid4_week, sets.getAppwidgetTextColor());
        views.setTextColor(R.id.widget4_clock, sets.getAppwidgetTextColor());
        manager.updateAppWidget(componentName, views);
    }

    public static void update7DWeather(DailyWeatherAdapter adapter) {
        // Stores the adapter, then fills at most six day slots: a 7-day list fills slots 1–6 from
        // days 0–5 and leaves day 6 unused, while a shorter list leaves the later slots as the
        // layout defines them.
        dailyBean7D = adapter;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_launcher_6);
        ComponentName componentName = new ComponentName(context, MAppWidget_6.class);
        views.setOnClickPendingIntent(R.id.widget6_baseView, getIntentToApp());
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        List<DailyWeatherAdapter.DailyBean> list = adapter.getDaily();
        Log.i(TAG, "update7DWeather: " + list.size());
        if (list.size() > 0) {
            DailyWeatherAdapter.DailyBean bean = list.get(0);
            views.setTextViewText(R.id.widget6_time1, AppToolUtil.getDayInWeekOfDate(bean.getFxDate()));
            views.setTextViewText(R.id.widget6_temperature_1, getTemperature(bean));
            views.setImageViewBitmap(R.id.widget6_icon_1, AppToolUtil.getweatherIcon(context, bean.getIconDay()));
        }
        if (list.size() > 1) {
            DailyWeatherAdapter.DailyBean bean = list.get(1);
            views.setTextViewText(R.id.widget6_time2, AppToolUtil.getDayInWeekOfDate(bean.getFxDate()));
            views.setTextViewText(R.id.widget6_temperature_2, getTemperature(bean));
            views.setImageViewBitmap(R.id.widget6_icon_2, AppToolUtil.getweatherIcon(context, bean.getIconDay()));
        }
        if (list.size() > 2) {
            DailyWeatherAdapter.DailyBean bean = list.get(2);
            views.setTextViewText(R.id.widget6_time3, AppToolUtil.getDayInWeekOfDate(bean.getFxDate()));
            views.setTextViewText(R.id.widget6_temperature_3, getTemperature(bean));
            views.setImageViewBitmap(R.id.widget6_icon_3, AppToolUtil.getweatherIcon(context, bean.getIconDay()));
        }
        if (list.size() > 3) {
            DailyWeatherAdapter.DailyBean bean = list.get(3);
            views.setTextViewText(R.id.widget6_time4, AppToolUtil.getDayInWeekOfDate(bean.getFxDate()));
            views.setTextViewText(R.id.widget6_temperature_4, getTemperature(bean));
            views.setImageViewBitmap(R.id.widget6_icon_4, AppToolUtil.getweatherIcon(context, bean.getIconDay()));
        }
        if (list.size() > 4) {
            DailyWeatherAdapter.DailyBean bean = list.get(4);
            views.setTextViewText(R.id.widget6_time5, AppToolUtil.getDayInWeekOfDate(bean.getFxDate()));
            views.setTextViewText(R.id.widget6_temperature_5, getTemperature(bean));
            views.setImageViewBitmap(R.id.widget6_icon_5, AppToolUtil.getweatherIcon(context, bean.getIconDay()));
        }
        if (list.size() > 5) {
            DailyWeatherAdapter.DailyBean bean = list.get(5);
            views.setTextViewText(R.id.widget6_time6, AppToolUtil.getDayInWeekOfDate(bean.getFxDate()));
            views.setTextViewText(R.id.widget6_temperature_6, getTemperature(bean));
            views.setImageViewBitmap(R.id.widget6_icon_6, AppToolUtil.getweatherIcon(context, bean.getIconDay()));
        }
        //当前天气：城市 天气 温度
        if (nowBaseBean != null) {
            views.setImageViewBitmap(R.id.widget6_icon_current, AppToolUtil.getweatherIcon(context, nowBaseBean.getIcon()));
            views.setTextViewText(R.id.widget6_info, sets.getDefaultCityName() + " " + nowBaseBean.getText() + " " + nowBaseBean.getTemp() + "℃");
            views.setTextColor(R.id.widget6_info, sets.getAppwidgetTextColor());
            views.setTextColor(R.id.widget6_clock, sets.getAppwidgetTextColor());

        }
        manager.updateAppWidget(componentName, views);
    }

    /**
     * Formats one day's range as min~max; for example 12 and 20 give 12~20℃.
     */
    private static String getTemperature(DailyWeatherAdapter.DailyBean bean) {
        return bean.getTempMin() + "~" + bean.getTempMax() + "℃";
    }


    /**
     * 更新5号窗口的天气 -3天
     */
    public static void update3DWeather(DailyWeatherAdapter adapter) {
        // Fills widget 5 with today, tomorrow and the day after only when at least three days
        // arrived; with fewer, the widget is still updated but keeps only its click action.
        if (adapter == null) return;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_launcher_5);
        ComponentName componentName = new ComponentName(context, MAppWidget_5.class);
        views.setOnClickPendingIntent(R.id.wid_get_5_layout, getIntentToApp());
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        List<DailyWeatherAdapter.DailyBean> list = adapter.getDaily();
        if (list == null) return;
        if (list.size() >= 3) {
            DailyWeatherAdapter.DailyBean bean = list.get(0);
            views.setImageViewBitmap(R.id.widget5_icon, AppToolUtil.getweatherIcon(context, bean.getIconDay()));
            // Today shows its text and then max/min in one view, for example Sunny 25℃/18℃, while
            // the next two days split text and range into separate views.
            views.setTextViewText(R.id.wdiget5_weather_info, bean.getTextDay() + " " + bean.getTempMax() + "℃/" + bean.getTempMin() + "℃");
            bean = list.get(1);
            views.setImageViewBitmap(R.id.widget5_tmo_icon, AppToolUtil.getweatherIcon(context, bean.getIconDay()));
            views.setTextViewText(R.id.widget5_tom_weather, bean.getTextDay());
            views.setTextViewText(R.id.widget5_temp, bean.getTempMax() + "℃/" + bean.getTempMin() + "℃");
            bean = list.get(2);
            views.setImageViewBitmap(R.id.widget5_atmo_icon, AppToolUtil.getweatherIcon(context, bean.getIconDay()));
            views.setTextViewText(R.id.widget5_atom_weather, bean.getTextDay());
            views.setTextViewText(R.id.widget5_atemp, bean.getTempMax() + "℃/" + bean.getTempMin() + "℃");
        }
        manager.updateAppWidget(componentName, views);
    }

    //*********************************************获取数据************************************************************
    public static void getWeatherNow(Context context) {
        // Asks for current weather of the saved default city; success refreshes widgets 1–4, while
        // failure is only logged and leaves the widgets as they were.
        helper.getWeatherNow(sets.getDefaultCityCode(), new IAppWeatherHelper.NowWeatherResponse() {
            @Override
            public void success(WeatherNowAdapter adapter) {
                updateView(adapter);
            }

            @Override
            public void fail(String error) {
                Log.i(TAG, "获取现在：fail: " + error);
            }
        });
    }

    public static void getWeather3D(Context context) {
        // Requests 3 days for widget 5; failure is only logged.
        helper.getDailyWeather(sets.getDefaultCityCode(), 3, new IAppWeatherHelper.DailyWeatherResponse() {
            @Override
            public void success(DailyWeatherAdapter adapter) {
                update3DWeather(adapter);
            }

            @Override
            public void fail(String error) {
                Log.i(TAG, "获取三天：fail: " + error);
            }
        });
    }

    @Deprecated
    public static void getWeather7D(Context context) {
        // Requests 7 days for widget 6, whose current line depends on a current-weather result
        // cached before this one returns.
        helper.getDailyWeather(sets.getDefaultCityCode(), 7, new IAppWeatherHelper.DailyWeatherResponse() {
            @Override
            public void success(DailyWeatherAdapter adapter) {
                update7DWeather(adapter);
            }

            @Override
            public void fail(String error) {
                Log.i(TAG, "获取七天：fail: " + error);
            }
        });
    }

    /**
     * Fetches 3-day and then current weather; both are asynchronous, so their updates may arrive
     * in either order.
     */
    public static void getData() {
        getWeather3D(context);
        getWeatherNow(context);
    }

}
