// Stand-in part of the QWeather Android SDK (not served by any registry here): the public door
// through which view.QWeather reaches the package-private LicenceManager of this package.
package com.qweather.sdk.licence;

import android.content.Context;

import java.util.Map;

public class LicenceBridge {
    private final LicenceManager manager;

    public LicenceBridge(Context context) {
        manager = new LicenceManager(context);
    }

    /** Runs the licence check as LicenceManager does it; then runs next. */
    public void checkLicence(final Runnable next) {
        manager.checkLicence(next::run);
    }

    /** Adds username, t and sign to the request parameters. */
    public void signRequest(Map<String, String> params) {
        manager.signRequest(params);
    }
}
