/*
 * Keeps the library's state in the app's default SharedPreferences: the last registered device as
 * a JSON string, plus the app id and app key as plain strings.
 */
package it.seat.pusho;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import it.seat.pusho.model.Device;

class PushoPrefs {
    static Device getDevice(Context context) {
        String deviceString = PreferenceManager.getDefaultSharedPreferences(context).getString("PROP_PUSHO_DEVICE", null);

        // Returns null when no device has been saved yet, which the registration service treats as
        // a changed device.
        return deviceString != null ? Device.fromJson(deviceString) : null;
    }

    static void saveDevice(Context context, Device device) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("PROP_PUSHO_DEVICE", Device.toJson(device));
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following get already sees the new value.
        editor.apply();
    }

    static void saveAppKey(Context context, String apiKey) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("PROP_PUSHO_APP_KEY", apiKey);
        editor.apply();
    }

    /**
     * Null until saveAppKey has stored a value; the registration service skips server registration
     * in that case.
     */
    static String getAppKey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PROP_PUSHO_APP_KEY", null);
    }

    static void saveAppId(Context context, String appId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("PROP_PUSHO_APP_ID", appId);
        editor.apply();
    }

    static String getAppId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PROP_PUSHO_APP_ID", null);
    }
}
