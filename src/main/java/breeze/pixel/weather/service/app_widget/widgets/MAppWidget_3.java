/*
 * App widget provider that leaves its refresh to AppWidgetUpdateService and does no weather work
 * itself. Updates, enabling and disabling all start that service, and deleting an instance stops
 * it.
 */
package breeze.pixel.weather.service.app_widget.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import breeze.pixel.weather.service.app_widget.AppWidgetUpdateService;

public class MAppWidget_3 extends AppWidgetProvider{

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        init(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Stops the service on each deletion, whatever number of instances remain.
        AppWidgetUpdateService.stopService(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        init(context);
    }

    /**
     * This is the single action that onUpdate, onEnabled and onDisabled share.
     */
    private void init(Context context) {
        AppWidgetUpdateService.startService(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        init(context);
    }

    /**
     * Super routes each broadcast to the matching callback above.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
