package brz.breeze.service_utils;

import android.content.Context;
import android.util.Log;

import breeze.pixel.weather.error_view.service.ErrorCatchService;

/**
 * Stand-in for the maker's utility library (brz.breeze, not served by any registry): crash
 * handling. The process's handler is the app's own ErrorCatchService.
 */
public class BExceptionCatcher {

    public static Thread.UncaughtExceptionHandler getInstance(Context context) {
        return ErrorCatchService.getInstance(context);
    }

    /**
     * Logs a caught exception with its trace under the package name.
     */
    public static void e(Context context, Exception e) {
        Log.e(context.getPackageName(), Log.getStackTraceString(e));
    }
}
