package brz.breeze.app_utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's utility library (brz.breeze, not served by any registry): background
 * and main-thread execution and the app's version.
 */
public class BAppUtils {

    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "BAppUtils-exec");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Runs r on a background thread.
     */
    public static void execute(Runnable r) {
        executor.execute(r);
    }

    /**
     * Posts r to the main thread.
     */
    public static void uiExecute(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
