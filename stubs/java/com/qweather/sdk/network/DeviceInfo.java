// Stand-in for the QWeather Android SDK's com.qweather.sdk.network.DeviceInfo (the SDK is not
// served by any registry here): the device fields that the licence request sends.
package com.qweather.sdk.network;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class DeviceInfo {

    /** An id made once per installation and kept in the SDK's preferences. */
    public static String getDeviceId(Context context) {
        String id = PrefsStore.getString(context, "he_d");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            PrefsStore.putString(context, "he_d", id);
        }
        return id;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** No phone permission is asked for, so the SIM is unknown: empty, and not sent. */
    public static String getSim() {
        return "";
    }

    /** Hardware address of wlan0, or empty when the device does not tell it. */
    public static String getWifiMac(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getOther(Context context) {
        return Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.RELEASE + "," + context.getPackageName();
    }
}
