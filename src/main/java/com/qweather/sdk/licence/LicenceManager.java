/*
 * Keeps a device licence fresh and signs request parameters for the SDK. checkLicence reuses a
 * licence held in static fields or loaded from preferences. Only when there is none, or its stored
 * time is more than 15 days old, does it gather device identifiers, sign them with signRequest and
 * post them through HttpClient. An "ok" reply carrying a licence is written to both preferences
 * and the static fields. The AuthCallback is told when the check ends, whether the licence was
 * reused, refreshed or the request failed.
 */
package com.qweather.sdk.licence;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qweather.sdk.bean.base.Licence;
import com.qweather.sdk.network.DeviceInfo;
import com.qweather.sdk.network.HttpClient;
import com.qweather.sdk.network.PrefsStore;
import com.qweather.sdk.network.SignUtil;
import com.qweather.sdk.view.HeConfig;
import com.qweather.sdk.view.HeContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class LicenceManager {

    /**
     * Preference keys under which the licence text and its time, in epoch milliseconds, are
     * stored.
     */
    private final String licenceKey = "he_l";
    private final String expiryKey = "he_t";
    protected Context context;
    /**
     * Static, so every instance shares one cached licence and time; empty until loaded from
     * preferences or the server.
     */
    private static String licence;
    private static long licenceExpiry;

    /**
     * Records the application context in HeContext when none is set yet, which HttpClient reads
     * for its package-name header.
     */
    public LicenceManager(Context context) {
        this.context = context;
        if (HeContext.context == null) {
            HeContext.context = context.getApplicationContext();
        }
    }

    /**
     * Changes the map in place: it drops entries with empty or null values, adds username and t,
     * removes key, then adds sign computed with the app key. If the map is null or either config
     * value is empty, it returns with the map untouched.
     */
    void signRequest(Map<String, String> requestParams) {
        if (requestParams == null
                || TextUtils.isEmpty(HeConfig.getAppKey())
                || TextUtils.isEmpty(HeConfig.getPublicId())
        ) return;
        // Keys are gathered first and removed after the loop, because removing from the map while
        // iterating its entry set would throw ConcurrentModificationException.
        List<String> nullKeys = new ArrayList<>();
        for (Map.Entry<String, String> entry : requestParams.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())){
                nullKeys.add(entry.getKey());
            }
        }
        for (String key : nullKeys) {
            requestParams.remove(key);
        }
        requestParams.put("username", HeConfig.getPublicId());
        // Whole seconds, e.g. 1234567890 ms becomes "1234567".
        requestParams.put("t", System.currentTimeMillis()/1000+"");
        // key is removed before signing, so it is neither sent nor part of the signature; sign is
        // computed last, so username and t are covered by it.
        requestParams.remove("key");
        requestParams.put("sign", SignUtil.sign(requestParams, HeConfig.getAppKey()));
    }

    void checkLicence(final AuthCallback callback) {
        if (TextUtils.isEmpty(licence)){
            licence = PrefsStore.getString(context, licenceKey);
            licenceExpiry = PrefsStore.getLong(context, expiryKey);
        }
        // 3600000 * 24 * 15 is 1,296,000,000 ms (15 days) and still fits in an int. A time stored
        // 16 days ago gives a larger difference and triggers a new request, as does an empty
        // licence.
        if (TextUtils.isEmpty(licence)
                || System.currentTimeMillis() - licenceExpiry > 3600000 * 24 * 15 ) {
            String deviceId= DeviceInfo.getDeviceId(context);
            String androidId = DeviceInfo.getAndroidId(context);
            String sim = DeviceInfo.getSim();
            String wifiMac = DeviceInfo.getWifiMac(context);
            String other = DeviceInfo.getOther(context);
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            params.put("androidId", androidId);
            params.put("sim", sim);
            params.put("wifiMac", wifiMac);
            params.put("other", other);
            signRequest(params);
            HttpClient.getInstance().postAsync("https://auth.qweather.net/sdk/authorize", params, new TextCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        Licence result = new Gson().fromJson(json, Licence.class);
                        // A null parse result becomes an empty Licence, so the status check below
                        // fails instead of throwing.
                        if (result == null) {
                            result = new Licence();
                        }
                        if ("ok".equals(result.getStatus())) {
                            // Parses the reply's time in the device's default time zone; a null or
                            // malformed time throws into the catch and leaves the cached licence
                            // unchanged.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                            Date expiryDate = simpleDateFormat.parse(result.getTime());
                            if (!TextUtils.isEmpty(result.getLicence())) {
                                // Preferences and static fields are updated together, and only
                                // when a non-empty licence arrives.
                                PrefsStore.putString(context, licenceKey, result.getLicence());
                                PrefsStore.putLong(context, expiryKey, expiryDate.getTime());
                                licence = result.getLicence();
                                licenceExpiry = expiryDate.getTime();
                            }
                        }
                    } catch (Exception e) {

                    }
                    // Placed after the try, so the caller is released even when the reply couldn't
                    // be parsed.
                    if (callback != null) callback.onComplete();
                }

                @Override
                public void onFailure(Throwable e) {
                    if (callback != null) callback.onComplete();
                }
            });
        } else {
            // With a fresh cached licence the callback runs at once on the caller's thread, with
            // no network call.
            callback.onComplete();
        }
    }

    interface AuthCallback{
        void onComplete();
    }
}
