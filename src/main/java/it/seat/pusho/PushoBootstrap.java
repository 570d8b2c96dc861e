package it.seat.pusho;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;

public class PushoBootstrap {

    /**
     * Starts the Pusho registration service if Google Play Services is available.
     * @param context context used to start the service
     */
    public static void start(Context context) {
        // Without Play Services nothing is started, so no token is requested and no topic is
        // subscribed.
        if (isPlayServicesAvailable(context)) {
            Intent intent = new Intent(context, PushoRegistrationIntentService.class);
            context.startService(intent);
        }
    }

    private static boolean isPlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Only 0, the library's success code, counts. Any other result, such as an update being
        // required, is treated as unsupported.
        if (resultCode == 0) {
            return true;
        }

        PushoLog.error("PUSHO", "This device is not supported.");

        return false;
    }
}
