/*
 * Keeps the home-screen widgets supplied with current weather through static state shared with
 * AlarmScheduleRecevier, UpdateWidgetView and the service's own thread. onCreate stores the
 * application context and settings, then starts a thread that calls getData once. getData asks
 * QWeather for the default city's current weather; on an OK response it caches the data and calls
 * updateView. updateView fills four widget layouts and pushes each one to its provider. A caller
 * outside the service must set context before calling getData or updateView, because both load
 * settings and build views from it.
 */
package breeze.pixel.weather.service.app_widget.mappwidget_1;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.LogUtils;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.main_view.model.HeWeatherErrorCode;
import breeze.pixel.weather.service.app_widget.UpdateWidgetView;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_1;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_2;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_3;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_4;

import com.qweather.sdk.bean.base.Code;
import com.qweather.sdk.bean.weather.WeatherNowBean;
import com.qweather.sdk.view.QWeather;

import java.io.File;

public class MAppWidgetService_1 extends Service {

    private static String TAG="MAppWidgetService_1";
    private static int _SLEEP_TIME = 1*60*60*1000;
    /**
     * Loaded lazily by getData and updateView when the service's onCreate has not run.
     */
    private static AppSettings sets;
    /**
     * The last successful result from getData. updateView falls back to it when called with null
     * data.
     */
    private static WeatherNowBean.NowBaseBean lastData;
    private static MThread thread;
    /**
     * Public so that the receiver and the tap screen can seed it when the service is not running.
     * Every static method here reads it.
     */
    public static Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // context and sets must be set before the thread starts, because getData reads both as
        // soon as it runs.
        context = getApplicationContext();
        sets = AppSettings.getInstance(context);
        thread = new MThread();
        thread.start();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if(thread!=null) thread.interrupt();
        LogUtils.i(TAG,"进程被杀死");
        super.onDestroy();
    }

    /**
     * Makes a single getData call and then ends; it does not repeat.
     */
    static class MThread extends Thread{
        @Override
        public void run() {
            getData();
        }
    }

    /**
     * Only the OK branch updates the widgets. An error or a non-OK code is only logged, so the
     * widgets keep showing whatever they had.
     */
    public static void getData(){
        if(sets==null) sets = AppSettings.getInstance(context);
        QWeather.getWeatherNow(context, sets.getDefaultCityCode(), new QWeather.OnResultWeatherNowListener() {
            @Override
            public void onError(Throwable e) {
                LogUtils.e(TAG,"获取当前天气失败："+e.toString());
            }

            @Override
            public void onSuccess(WeatherNowBean weatherBean) {
                if(Code.OK.getCode().equalsIgnoreCase(weatherBean.getCode())){
                    // Cached before the views are updated, so a later updateView(null) can redraw
                    // without another request.
                    lastData = weatherBean.getNow();
                    updateView(weatherBean.getNow());
                }else {
                    LogUtils.e(TAG,"获取当前天气失败："+HeWeatherErrorCode.getError(weatherBean.getCode()));
                }
            }
        });
    }

    /**
     * data may be null: in that case it is replaced by the cached lastData, or fetched.
     */
    public static void updateView(WeatherNowBean.NowBaseBean data){
        Log.i(TAG,"更新桌面部件");
        // With no data and no cache, getData is started and this call returns. If the fetch
        // succeeds, getData calls updateView again with real data. If it fails, nothing is
        // redrawn.
        if(data== null && lastData!=null) data = lastData;
        if(data == null && lastData == null) {
            getData();
            return ;
        }

        if(sets==null) sets = AppSettings.getInstance(context);
        Intent intent = new Intent(context, UpdateWidgetView.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields a single PendingIntent that opens
        // UpdateWidgetView. It is shared by the click handlers of widgets 1, 2 and 3, so tapping
        // any of them triggers a refresh.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The text color is read once here from settings and applied to every text field of
        // widgets 1 through 3.
        int WidgetFontColor = sets.getAppwidgetTextColor();
        String icon = data.getIcon();
        String weatherText = data.getText();
        String weatherTem = data.getTemp();
        String weatherWindTxt = data.getWindDir();
        String location = sets.getDefaultCityName();
        String day = AppToolUtil.getDayInWeek();
        ComponentName cn = new ComponentName(context, MAppWidget_1.class);
        AppWidgetManager am = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_launcher_1);


        //*********************************wid_1*****************************************************
        File bg = new File(AppToolUtil.getAppWidgetBackgroundPic_1(context));
        // A custom background is used only when the file exists and is non-empty. It is drawn with
        // a corner radius of 30; otherwise the white card drawable is used.
        if(bg.exists() && bg.length()>0){
            Bitmap bitmap = BitmapFactory.decodeFile(AppToolUtil.getAppWidgetBackgroundPic_1(context));
            Bitmap bitmap2 = AppToolUtil.roundedBitmap(sets,bitmap,30);
            views.setImageViewBitmap(R.id.wid_get_1_layout,bitmap2);
        }
        else views.setImageViewResource(R.id.wid_get_1_layout,R.drawable.cardview_tendp_white);

        // Calls ImageView.setImageAlpha by name on the background, with the alpha level from
        // settings (0 to 255 for that method).
        views.setInt(R.id.wid_get_1_layout,"setImageAlpha",sets.getAppWidgetAlpha());
        views.setOnClickPendingIntent(R.id.wid_get_1_layout,pi);
        views.setImageViewBitmap(R.id.widget_icon, AppToolUtil.getweatherIcon(context,icon));
        // widget_clock only has its color set here; this code never sets its text.
        views.setTextColor(R.id.widget_clock,WidgetFontColor);
        views.setTextViewText(R.id.weather_tem, weatherTem);
        views.setTextColor(R.id.weather_tem,WidgetFontColor);
        views.setTextViewText(R.id.widget_weather_text, weatherText);
        views.setTextColor(R.id.widget_weather_text,WidgetFontColor);
        views.setTextViewText(R.id.widget_location, location);
        views.setTextColor(R.id.widget_location,WidgetFontColor);
        views.setTextViewText(R.id.widget_windspeed, weatherWindTxt);
        views.setTextColor(R.id.widget_windspeed,WidgetFontColor);
        // The date uses the pattern "MM月dd日", while widget 2 uses "yyyy-MM-dd".
        views.setTextViewText(R.id.widget_date,AppToolUtil.getSimpleDate("MM月dd日"));
        views.setTextColor(R.id.widget_date,WidgetFontColor);
        views.setTextViewText(R.id.widget_week,day);
        views.setTextColor(R.id.widget_week,WidgetFontColor);

        // Updating by ComponentName applies these views to every instance of the MAppWidget_1
        // provider.
        am.updateAppWidget(cn,views);
//*****************************wid_2******************************************************************************
        RemoteViews wid_2 = new RemoteViews(context.getPackageName(),R.layout.widget_launcher_2);
        File wid_2_bg = new File(AppToolUtil.getAppWidgetBackgroundPic_2(context));
        String wid_2_bg_path = AppToolUtil.getAppWidgetBackgroundPic_2(context);
        // Same background rule as widget 1, but with a corner radius of 50.
        if(wid_2_bg.exists() && wid_2_bg.length()>0){
            Bitmap bitmap = BitmapFactory.decodeFile(wid_2_bg_path);
            Bitmap bitmap2 = AppToolUtil.roundedBitmap(sets,bitmap,50);
            wid_2.setImageViewBitmap(R.id.wid_get_2_layout,bitmap2);
        }else{
            wid_2.setImageViewResource(R.id.wid_get_2_layout,R.drawable.cardview_tendp_white);
        }

        ComponentName wid_2_name = new ComponentName(context,MAppWidget_2.class);
        wid_2.setInt(R.id.wid_get_2_layout,"setImageAlpha",sets.getAppWidgetAlpha());
        wid_2.setOnClickPendingIntent(R.id.wid_get_2_layout,pi);
        // The unit is appended here, so a temp of "23" shows as "23℃". Widget 1 shows the bare
        // value.
        wid_2.setTextViewText(R.id.widget2_tem, data.getTemp()+"℃");
        wid_2.setTextColor(R.id.widget2_tem,WidgetFontColor);
        // Joins condition and wind direction with a comma, for example "Cloudy" and "North" become
        // "Cloudy,North".
        wid_2.setTextViewText(R.id.widget2_data,data.getText()+","+data.getWindDir());
        wid_2.setTextColor(R.id.widget2_data,WidgetFontColor);
        wid_2.setTextViewText(R.id.widget2_date,AppToolUtil.getSimpleDate("yyyy-MM-dd"));
        wid_2.setTextColor(R.id.widget2_date,WidgetFontColor);
        wid_2.setTextViewText(R.id.widget2_cityname,sets.getDefaultCityName());
        wid_2.setTextColor(R.id.widget2_cityname,WidgetFontColor);
        wid_2.setImageViewBitmap(R.id.widget2_icon,AppToolUtil.getweatherIcon(context,data.getIcon()));
        am.updateAppWidget(wid_2_name,wid_2);

//*****************************wid_3******************************************************************************************
        RemoteViews wid_3 = new RemoteViews(context.getPackageName(),R.layout.widget_launcher_3);
        ComponentName wid_3_name = new ComponentName(context,MAppWidget_3.class);
        wid_3.setOnClickPendingIntent(R.id.wid_get_3_layout,pi);
        // Date and weekday share one field with two spaces between them. This widget gets no
        // background image and no alpha.
        wid_3.setTextViewText(R.id.wid3_time,AppToolUtil.getSimpleDate("yyyy-MM-dd")+"  "+AppToolUtil.getDayInWeek());
        wid_3.setTextColor(R.id.wid3_time,WidgetFontColor);
        wid_3.setTextViewText(R.id.wid3_weather_text,data.getTemp()+"℃");
        wid_3.setTextColor(R.id.wid3_weather_text,WidgetFontColor);
        wid_3.setImageViewBitmap(R.id.wid3_icon,AppToolUtil.getweatherIcon(context,data.getIcon()));

            am.updateAppWidget(wid_3_name,wid_3);
//******************************wid_4****************************************************************
        RemoteViews wid_4 = new RemoteViews(context.getPackageName(),R.layout.widget_launcher_4);
        ComponentName wid_4_name = new ComponentName(context,MAppWidget_4.class);
        // Shows condition and temperature separated by a space without the ℃ unit, for example
        // "Cloudy 23".
        wid_4.setTextViewText(R.id.wid4_data,data.getText()+" "+data.getTemp());
        wid_4.setTextColor(R.id.wid4_data,sets.getAppwidgetTextColor());
        wid_4.setTextViewText(R.id.wid4_date,AppToolUtil.getSimpleDate("MM月dd日"));
        wid_4.setTextColor(R.id.wid4_date,sets.getAppwidgetTextColor());
        wid_4.setTextViewText(R.id.wid4_week,AppToolUtil.getDayInWeek());
        wid_4.setTextColor(R.id.wid4_week,sets.getAppwidgetTextColor());
        wid_4.setTextColor(R.id.widget4_clock,sets.getAppwidgetTextColor());
        // Widget 4 gets no click intent and no background in this method.
        am.updateAppWidget(wid_4_name,wid_4);
    }
}
