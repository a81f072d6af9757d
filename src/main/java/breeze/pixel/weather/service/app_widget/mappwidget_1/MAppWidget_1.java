/*
 * Widget provider for the first widget layout. On a system update, on first enable, and on the
 * app's weather update broadcast, it fetches current weather for the default city itself and fills
 * only widget_launcher_1. It applies the same background, alpha, icon and text fields as the first
 * block of MAppWidgetService_1.updateView, but sets no date or weekday text. On a failed or non-OK
 * response it only logs, and the widget keeps its previous views.
 */
package breeze.pixel.weather.service.app_widget.mappwidget_1;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.LogUtils;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.main_view.model.HeWeatherErrorCode;
import breeze.pixel.weather.service.app_widget.UpdateWidgetView;

import com.qweather.sdk.bean.base.Code;
import com.qweather.sdk.bean.weather.WeatherNowBean;
import com.qweather.sdk.view.QWeather;

import java.io.File;

/**
 * Implementation of App Widget functionality.
 */
public class MAppWidget_1 extends AppWidgetProvider {

    private final static String TAG = MAppWidget_1.class.getSimpleName();

    private static Intent service;
    /**
     * Reloaded on every update call, so each refresh uses the current settings.
     */
    private static AppSettings sets;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        update(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive routes the standard widget broadcasts to onUpdate and onEnabled. The
        // custom action is then handled here as an extra refresh.
        super.onReceive(context, intent);
        if ("breeze.pixel.weather.action.update_NowWeather".equals(intent.getAction())) { // 刷新widget
            update(context);
        }
    }

    /**
     * context is final because the weather callback uses it after this method has returned.
     */
    private void update(final Context context){
        sets = AppSettings.getInstance(context);
        QWeather.getWeatherNow(context, sets.getDefaultCityCode(), new QWeather.OnResultWeatherNowListener() {
            @Override
            public void onError(Throwable e) {
                LogUtils.e(TAG,"获取当前天气失败："+e.toString());
            }

            @Override
            public void onSuccess(WeatherNowBean weatherBean) {
                if(Code.OK.getCode().equalsIgnoreCase(weatherBean.getCode())){
                    WeatherNowBean.NowBaseBean now = weatherBean.getNow();

                    Intent intent = new Intent(context, UpdateWidgetView.class);
                    // Same request code and target as the service's PendingIntent, so both refer
                    // to one intent that opens UpdateWidgetView.
                    PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    int WidgetFontColor = sets.getAppwidgetTextColor();
                    String icon = now.getIcon();
                    String weatherText = now.getText();
                    String weatherTem = now.getTemp();
                    String weatherWindTxt = now.getWindDir();
                    String location = sets.getDefaultCityName();
                    ComponentName cn = new ComponentName(context, MAppWidget_1.class);
                    AppWidgetManager am = AppWidgetManager.getInstance(context);
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_launcher_1);


                    //*********************************wid_1*****************************************************
                    File bg = new File(AppToolUtil.getAppWidgetBackgroundPic_1(context));
                    // Uses the same background rule as the service: the file must exist and be
                    // non-empty, with a corner radius of 30, else the white card drawable.
                    if(bg.exists() && bg.length()>0){
                        Bitmap bitmap = BitmapFactory.decodeFile(AppToolUtil.getAppWidgetBackgroundPic_1(context));
                        Bitmap bitmap2 = AppToolUtil.roundedBitmap(sets,bitmap,30);
                        views.setImageViewBitmap(R.id.wid_get_1_layout,bitmap2);
                    }
                    else views.setImageViewResource(R.id.wid_get_1_layout,R.drawable.cardview_tendp_white);

                    views.setInt(R.id.wid_get_1_layout,"setImageAlpha",sets.getAppWidgetAlpha());
                    views.setOnClickPendingIntent(R.id.wid_get_1_layout,pi);
                    views.setImageViewBitmap(R.id.widget_icon, AppToolUtil.getweatherIcon(context,icon));
                    views.setTextColor(R.id.widget_clock,WidgetFontColor);
                    views.setTextViewText(R.id.weather_tem, weatherTem);
                    views.setTextColor(R.id.weather_tem,WidgetFontColor);
                    views.setTextViewText(R.id.widget_weather_text, weatherText);
                    views.setTextColor(R.id.widget_weather_text,WidgetFontColor);
                    views.setTextViewText(R.id.widget_location, location);
                    views.setTextColor(R.id.widget_location,WidgetFontColor);
                    views.setTextViewText(R.id.widget_windspeed, weatherWindTxt);
                    views.setTextColor(R.id.widget_windspeed,WidgetFontColor);
                    // The date and weekday fields only get their color on this path; their text is
                    // not set.
                    views.setTextColor(R.id.widget_date,WidgetFontColor);
                    views.setTextColor(R.id.widget_week,WidgetFontColor);

                    // Replaces the views of every MAppWidget_1 instance in one call.
                    am.updateAppWidget(cn,views);
                }else {
                    LogUtils.e(TAG,"获取当前天气失败："+ HeWeatherErrorCode.getError(weatherBean.getCode()));
                }
            }
        });
    }
}
