// A stand-in for the audience measurement SDK's main object (not the real SDK), with the calls the
// app makes: new AppSdk(context, config, listener); isValid() = the configuration is valid;
// loadMetadata(metadata) = load the metadata of what is shown; getDeviceId() = the id of this device
// for the measurement. No network: the device id is made on the device, and events go to the
// listener and the log.
package com.torvetia.app.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class AppSdk {

    static final String TAG = "AppSdk";

    /** events sent to the listener */
    static final int EVENT_STARTUP = 2001;
    static final int EVENT_FATAL = 2003;

    private final AppSdkListener listener;
    private final boolean valid;
    private final String deviceId;

    public AppSdk(Context context, JSONObject config, AppSdkListener listener) {
        this.listener = listener;
        this.valid = config != null && !config.optString("appid").trim().isEmpty()
                && !config.optString("sfcode").trim().isEmpty();
        SharedPreferences prefs = context.getSharedPreferences("com.torvetia.app.sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        this.deviceId = id;
        if (valid) {
            Log.i(TAG, "startup " + config);
            notify(EVENT_STARTUP, "App SDK started");
        } else {
            notify(EVENT_FATAL, "appid and sfcode are required");
        }
    }

    public boolean isValid() {
        return valid;
    }

    public void loadMetadata(JSONObject metadata) {
        if (valid && metadata != null) {
            Log.i(TAG, "loadMetadata " + metadata);
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** Events reach the listener later on the main thread, as the SDK's own thread sends them. */
    private void notify(final int code, final String description) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAppSdkEvent(System.currentTimeMillis(), code, description);
                }
            });
        }
    }
}
