// A stand-in for the audience measurement SDK's launch measurement (not the real SDK), under the
// short names the app calls: a(Context) = the app came to the foreground, b(Context) = it went to
// the background. No measurement is sent: the change is logged.
package com.torvetia.app.sdk;

import android.content.Context;
import android.util.Log;

public class g {

    public static void a(Context context) {
        Log.i(m.TAG, "app in foreground: " + context.getPackageName());
    }

    public static void b(Context context) {
        Log.i(m.TAG, "app in background: " + context.getPackageName());
    }
}
