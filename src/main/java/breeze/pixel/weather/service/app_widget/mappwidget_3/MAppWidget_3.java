/*
 * Keeps every widget callback pointing at the shared refresh in MAppWidgetService_1. Each of the
 * four callbacks stores the incoming context into that class's static field if it is still null,
 * so the first context received stays in use. Each then calls updateView with null.
 */
package breeze.pixel.weather.service.app_widget.mappwidget_3;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import breeze.pixel.weather.service.app_widget.mappwidget_1.MAppWidgetService_1;

public class MAppWidget_3 extends AppWidgetProvider{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (MAppWidgetService_1.context == null) {
            MAppWidgetService_1.context = context;
        }

        MAppWidgetService_1.updateView(null);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (MAppWidgetService_1.context == null) {
            MAppWidgetService_1.context = context;
        }

        MAppWidgetService_1.updateView(null);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (MAppWidgetService_1.context == null) {
            MAppWidgetService_1.context = context;
        }

        MAppWidgetService_1.updateView(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For widget broadcasts, super.onReceive dispatches to onUpdate, onEnabled or onDisabled,
        // which already call updateView. Such a broadcast therefore triggers the refresh twice.
        super.onReceive(context, intent);
        if (MAppWidgetService_1.context == null) {
            MAppWidgetService_1.context = context;
        }

        MAppWidgetService_1.updateView(null);
    }
}
