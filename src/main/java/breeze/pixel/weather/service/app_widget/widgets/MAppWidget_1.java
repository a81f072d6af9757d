/*
 * App widget provider that starts a current-weather fetch through WeatherUtils.getWeatherNow on
 * updates, on enabling and on every broadcast it receives, and stops AppWidgetUpdateService when
 * an instance is deleted.
 */
package breeze.pixel.weather.service.app_widget.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import breeze.pixel.weather.service.app_widget.AppWidgetUpdateService;
import breeze.pixel.weather.service.app_widget.WeatherUtils;

public class MAppWidget_1 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        init(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        init(context);
    }

    private void init(Context context) {
        WeatherUtils.getWeatherNow(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // This runs after super has dispatched the broadcast, so an update broadcast reaches init
        // twice: once through onUpdate and once here.
        init(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        AppWidgetUpdateService.stopService(context);
    }
}
