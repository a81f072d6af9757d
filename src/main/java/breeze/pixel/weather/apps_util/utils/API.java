/*
 * Builds server endpoint URLs at class load. The static block runs first in textual order and
 * loads the native library that the getApiHome calls below need for the shared base.
 */
package breeze.pixel.weather.apps_util.utils;

public class API {
    private static native String getApiHome();

    static {
        System.loadLibrary("app");
    }

    public static final String _API_CRASH_RECORD=getApiHome()+"api/CrashRecord.php";
    public static final String _API_HOT_FIX_DIR=getApiHome()+"api/hotFix/";
    public static final String _API_APK=getApiHome()+"app.apk";
    public static final String _API_HOT_FIX=getApiHome()+"api/HotFix.php?version={version}";
}
