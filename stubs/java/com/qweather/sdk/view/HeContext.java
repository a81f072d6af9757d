// Stand-in for the QWeather Android SDK's com.qweather.sdk.view.HeContext (the SDK is not served by
// any registry here): the application context the SDK keeps once LicenceManager has set it.
package com.qweather.sdk.view;

import android.content.Context;

public class HeContext {
    public static Context context;
}
