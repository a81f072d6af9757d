// Stand-in for the QWeather Android SDK's com.qweather.sdk.network.PrefsStore (the SDK is not
// served by any registry here): the SDK's own small preference file.
package com.qweather.sdk.network;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("qweather_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
