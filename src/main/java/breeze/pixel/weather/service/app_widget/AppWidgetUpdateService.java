/*
 * Service that refreshes the home-screen widgets once: on creation it sends the current, 3-day and
 * 7-day weather requests through WeatherUtils and then stops itself right away. startService and
 * stopService share the static intent, so stopService does nothing until startService has run.
 */
package breeze.pixel.weather.service.app_widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import brz.breeze.tool_utils.Blog;

public class AppWidgetUpdateService extends Service {
    public static final String TAG = "AppWeatherUtils";
    private static Intent service;

    @Override
    public void onCreate() {
        // From Android 8.0, a service started with startForegroundService must call
        // startForeground, which needs a notification on a registered channel; 10001 is that
        // notification's id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //在8.0以后，后台服务不允许通过startService()来启动
            //需要通过startForegroundService来启动前台服务
            NotificationChannel channel = new NotificationChannel("PixelID",
                    "Pixel_OneName",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(this, "PixelID");
            Notification notification = builder.setChannelId("PixelID").build();
            startForeground(10001, notification);
        }
        WeatherUtils.getWeatherNow(this);
        WeatherUtils.getWeather3D(this);
        WeatherUtils.getWeather7D(this);
        // The three calls only send the requests; their results reach the widgets through
        // WeatherUtils callbacks.
        stopSelf();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void startService(Context context) {
        service = new Intent(context, AppWidgetUpdateService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }

        } catch (Exception e) {
            // Start failures are logged and swallowed, so callers never see them.
            Blog.e(e);

        }
    }

    public static void stopService(Context context) {
        if (service != null) context.stopService(service);
    }
}
