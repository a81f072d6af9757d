package brz.breeze.tool_utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's utility library (brz.breeze, not served by any registry): log helper
 * over android.util.Log. A Blog made with a context names the tag of Blog.e(Throwable).
 */
public class Blog {

    private static String tag = "Blog";

    public Blog(Context context) {
        tag = context.getPackageName();
    }

    public static void d(String tag, String s) {
        Log.d(tag, s);
    }

    public static void i(String tag, String s) {
        Log.i(tag, s);
    }

    public static void e(String tag, String s) {
        Log.e(tag, s);
    }

    public static void e(Throwable throwable) {
        Log.e(tag, Log.getStackTraceString(throwable));
    }
}
