/*
 * Hands all widget drawing to MAppWidgetService_1 and keeps no state of its own. Each callback
 * first seeds the service's shared static context, but only if it is still null, and then asks the
 * service to redraw. Because the context is stored before updateView is called, that call sees a
 * non-null static context whichever callback comes first.
 */
package breeze.pixel.weather.service.app_widget.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import breeze.pixel.weather.service.app_widget.mappwidget_1.MAppWidgetService_1;

/**
 * Every lifecycle callback, including disable and delete, redraws through
 * MAppWidgetService_1.updateView(null).
 */
public class MAppWidget_4 extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The static context is set only while it is still null, so a later context never replaces
        // the first one.
        if (MAppWidgetService_1.context == null) {
            MAppWidgetService_1.context = context;
        }

        MAppWidgetService_1.updateView(null);
    }

    @Override
    public void onEnabled(Context context) {
        // Android calls onEnabled when the first instance of this provider is placed.
        super.onEnabled(context);
        if (MAppWidgetService_1.context == null) {
            MAppWidgetService_1.context = context;
        }

        MAppWidgetService_1.updateView(null);
    }

    @Override
    public void onDisabled(Context context) {
        // Android calls onDisabled after the last instance is removed, yet this still requests a
        // redraw.
        super.onDisabled(context);
        if (MAppWidgetService_1.context == null) {
            MAppWidgetService_1.context = context;
        }

        MAppWidgetService_1.updateView(null);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        if (MAppWidgetService_1.context == null) {
            MAppWidgetService_1.context = context;
        }

        MAppWidgetService_1.updateView(null);
    }
}
