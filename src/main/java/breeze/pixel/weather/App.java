package breeze.pixel.weather;

import android.content.Context;

import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;

import brz.breeze.app_hook.BHookApp;

/**
 * The application. BHookApp installs the crash handler; the native "app" library is loaded when
 * this class is loaded, before any native method can be called.
 */
public class App extends BHookApp {

    public static final String TAG = "App";
    private static final String _FILE_PROVIDER = "breeze.pixel.weather.fileprovider";
    private static Context mContext;

    static {
        System.loadLibrary("app");
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so the crash handler and the log helpers already find it.
        mContext = getApplicationContext();
        BaseView.mBaseContext = mContext;
        super.onCreate();
    }

    public static Context getContext() {
        return mContext;
    }

    public static AppSettings getAppSettings() {
        return AppSettings.getInstance(mContext);
    }

    /**
     * The FileProvider authority, as declared in the manifest.
     */
    public static String getFileProvider() {
        return _FILE_PROVIDER;
    }
}
