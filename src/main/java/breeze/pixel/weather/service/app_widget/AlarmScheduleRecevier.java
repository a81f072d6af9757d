/*
 * Refreshes the home-screen widgets when the weather update action arrives; broadcasts with any
 * other action are ignored.
 */
package breeze.pixel.weather.service.app_widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import breeze.pixel.weather.service.app_widget.mappwidget_1.MAppWidgetService_1;

public class AlarmScheduleRecevier extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if("breeze.pixel.weather.action.update_NowWeather".equals(intent.getAction())){
            // getData needs a context to load settings and query weather, so the static context is
            // seeded first if the service never created it.
            if(MAppWidgetService_1.context==null) MAppWidgetService_1.context=context;
            MAppWidgetService_1.getData();
        }
    }
}
