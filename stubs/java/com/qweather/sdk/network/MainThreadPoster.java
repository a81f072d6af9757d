// Stand-in for the QWeather Android SDK's com.qweather.sdk.network.MainThreadPoster (the SDK is
// not served by any registry here): hands HttpClient's answers to the main thread.
package com.qweather.sdk.network;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {
    private static volatile MainThreadPoster instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadPoster() {
    }

    public static MainThreadPoster getInstance() {
        if (instance == null) {
            synchronized (MainThreadPoster.class) {
                if (instance == null) instance = new MainThreadPoster();
            }
        }
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
