/*
 * Shows the current weather for the default city in the widget_launcher_2 layout. Only onUpdate
 * does work: it calls update, which asks the QWeather SDK for current conditions. The success
 * callback then builds a RemoteViews from the result and the AppSettings values, and pushes it to
 * every instance of this provider. The static sets field is assigned before the request and read
 * later inside the asynchronous callback. onEnabled and onReceive only defer to the base class.
 */
package breeze.pixel.weather.service.app_widget.widgets;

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

public class MAppWidget_2 extends AppWidgetProvider{
    private static final String TAG = "MAppWidget_2";
    /**
     * Static and reassigned on each update call, so the callback reads whichever AppSettings
     * instance was assigned last.
     */
    private static AppSettings sets;
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The appWidgetIds passed in are not used; update addresses all instances through a
        // ComponentName instead.
        update(context);
    }
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    private void update(final Context context){
        sets = AppSettings.getInstance(context);

        // The result arrives asynchronously in the listener. If the request fails or returns a
        // non-OK code, the error is only logged and the widget keeps its previous views.
        QWeather.getWeatherNow(context, sets.getDefaultCityCode(),
                new QWeather.OnResultWeatherNowListener() {
                    @Override
                    public void onError(Throwable throwable) {
                        LogUtils.e(TAG, "获取当前天气失败：" + throwable.toString());
                    }

                    @Override
                    public void onSuccess(WeatherNowBean weatherNowBean) {
                        // 先判断返回的status码，如果为OK则表示请求成功
                        if (Code.OK.getCode().equalsIgnoreCase(weatherNowBean.getCode())) {
                            WeatherNowBean.NowBaseBean now = weatherNowBean.getNow();
                            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                            Intent intent = new Intent(context, UpdateWidgetView.class);
                            // Tapping the background starts the UpdateWidgetView activity. With
                            // request code 0 and FLAG_UPDATE_CURRENT, an existing matching
                            // PendingIntent is reused and its extras are replaced.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            int textColor = sets.getAppwidgetTextColor();
                            RemoteViews views = new RemoteViews(context.getPackageName(),
                                    R.layout.widget_launcher_2);

                            // The custom background is used only when that file exists and is
                            // non-empty; otherwise the layout falls back to the
                            // cardview_tendp_white drawable.
                            String path = AppToolUtil.getAppWidgetBackgroundPic_2(context);

                            File file = new File(path);
                            if (file.exists() && file.length() > 0){
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                // The decoded image is rounded by AppToolUtil.roundedBitmap, which
                                // is given the settings and 50.0F.
                                views.setImageViewBitmap(R.id.wid_get_2_layout,
                                        AppToolUtil.roundedBitmap(sets, bitmap, 50.0F));
                            }else {
                                views.setImageViewResource(R.id.wid_get_2_layout,
                                        R.drawable.cardview_tendp_white);
                            }

                            // Targets every placed instance of this provider rather than
                            // individual widget ids.
                            ComponentName cn = new ComponentName(context, MAppWidget_2.class);

                            // RemoteViews invokes ImageView.setImageAlpha by name with the alpha
                            // stored in settings. That method takes values from 0 (transparent) to
                            // 255 (opaque).
                            views.setInt(R.id.wid_get_2_layout, "setImageAlpha", sets.getAppWidgetAlpha());
                            views.setOnClickPendingIntent(R.id.wid_get_2_layout, pendingIntent);

                            // A temperature string such as "23" is shown as "23℃".
                            views.setTextViewText(R.id.widget2_tem, now.getTemp() + "℃");
                            views.setTextColor(R.id.widget2_tem, textColor);

                            // Joins the condition text and the wind direction with a comma, e.g. a
                            // condition text followed by ",N".
                            views.setTextViewText(R.id.widget2_data, now.getText() + "," + now.getWindDir());
                            views.setTextColor(R.id.widget2_data, textColor);

                            // The date view is only recolored here; its text is never set by this
                            // code.
                            views.setTextColor(R.id.widget2_date, textColor);

                            views.setTextViewText(R.id.widget2_cityname, sets.getDefaultCityName());
                            views.setTextColor(R.id.widget2_cityname, textColor);

                            // The SDK's icon code is turned into a bitmap by
                            // AppToolUtil.getweatherIcon.
                            views.setImageViewBitmap(R.id.widget2_icon, AppToolUtil.getweatherIcon(context, now.getIcon()));
                            // Replaces the whole view set of all instances at once, so every view
                            // state the widget needs must be set above.
                            appWidgetManager.updateAppWidget(cn, views);
                        } else {
                            //在此查看返回数据失败的原因
                            LogUtils.e(TAG, "获取当前天气失败：" + HeWeatherErrorCode.getError(weatherNowBean.getCode()));
                        }
                    }
                });

    }

}
