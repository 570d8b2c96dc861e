package it.seat.pusho;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PushoInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        // Reruns registration whenever the token changes, so the server record and topic
        // subscriptions follow the new token.
        PushoLog.info("PUSHO", "onTokenRefresh");
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, PushoRegistrationIntentService.class);
        startService(intent);
    }
}
