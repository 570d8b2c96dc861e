// A stand-in for Google Play services' GcmPubSub (not the real SDK): only the member the app calls.
// There is no GCM server here: a topic subscription is checked as the real one checks it and kept
// on the device.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private final Context context;

    private GcmPubSub(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IllegalArgumentException("Invalid appInstanceToken: " + registrationToken);
        }
        if (topic == null || !topic.startsWith("/topics/")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        context.getSharedPreferences("com.google.android.gms.gcm.topics", Context.MODE_PRIVATE)
                .edit().putString(topic, registrationToken).apply();
    }
}
