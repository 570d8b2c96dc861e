// A stand-in for the audience measurement SDK's launch measurement (not the real SDK), with the calls
// the app makes: appInForeground(Context) = the app came to the foreground, appInBackground(Context) =
// it went to the background. No measurement is sent: the change is logged.
package com.torvetia.app.sdk;

import android.content.Context;
import android.util.Log;

public class AppLaunchMeasurement {

    public static void appInForeground(Context context) {
        Log.i(AppSdk.TAG, "app in foreground: " + context.getPackageName());
    }

    public static void appInBackground(Context context) {
        Log.i(AppSdk.TAG, "app in background: " + context.getPackageName());
    }
}
