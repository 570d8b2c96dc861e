// A stand-in for the audience measurement SDK's main object (not the real SDK), under the short names
// the app calls: new m(context, config, listener); a() = the configuration is valid; a(metadata) =
// load the metadata of what is shown; b() = the id of this device for the measurement. No network:
// the device id is made on the device, and events go to the listener and the log.
package com.torvetia.app.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class m {

    static final String TAG = "AppSdk";

    /** events sent to the listener */
    static final int EVENT_STARTUP = 2001;
    static final int EVENT_FATAL = 2003;

    private final r listener;
    private final boolean valid;
    private final String deviceId;

    public m(Context context, JSONObject config, r listener) {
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

    /** isValid */
    public boolean a() {
        return valid;
    }

    /** loadMetadata */
    public void a(JSONObject metadata) {
        if (valid && metadata != null) {
            Log.i(TAG, "loadMetadata " + metadata);
        }
    }

    /** the device id */
    public String b() {
        return deviceId;
    }

    /** Events reach the listener later on the main thread, as the SDK's own thread sends them. */
    private void notify(final int code, final String description) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.a(System.currentTimeMillis(), code, description);
                }
            });
        }
    }
}
