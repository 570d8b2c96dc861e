/*
 * Registers the device for push delivery: it gets a GCM token, sends the device to the library's
 * server when it differs from the one saved last, and subscribes the token to the listed topics.
 * onCreate copies the app id and api key from this service's manifest meta-data into PushoPrefs
 * before any intent is handled, and onHandleIntent reads them back from there. As an IntentService
 * it handles intents one at a time on a worker thread, and the saved device is what keeps repeated
 * runs from registering again.
 */
package it.seat.pusho;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import it.seat.pusho.model.Device;
import it.seat.pusho.model.PushoClient;

import java.io.IOException;

public class PushoRegistrationIntentService extends IntentService {

    /**
     * Each entry becomes a subscription to "/topics/" followed by the entry, here
     * "/topics/global".
     */
    private static final String[] topics = {"global"};
    /**
     * Created on first use by getClient and reused while this service instance lives.
     */
    private PushoClient client;

    public PushoRegistrationIntentService() {
        super("PUSHO");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushoLog.info("PUSHO", "PushoRegistrationIntentService > onCreate");
        saveAppCredentials();
    }

    /**
     * A missing meta-data bundle throws NullPointerException, rethrown as RuntimeException, so
     * service creation fails; a missing key only stores null.
     */
    private void saveAppCredentials() {
        PackageManager pm = getPackageManager();

        try {
            ServiceInfo serviceInfo = pm.getServiceInfo(new ComponentName(this, PushoRegistrationIntentService.class),
                    PackageManager.GET_META_DATA);

            String appId = serviceInfo.metaData.getString("it.seat.pusho.app_id");
            String apiKey = serviceInfo.metaData.getString("it.seat.pusho.api_key");

            PushoPrefs.saveAppKey(this, apiKey);
            PushoPrefs.saveAppId(this, appId);

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            throw new RuntimeException("Failed to load meta-data, NullPointer: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushoLog.info("PUSHO", "PushoRegistrationIntentService > onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PushoLog.info("PUSHO", "PushoRegistrationIntentService > onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        PushoLog.info("PUSHO", "PushoRegistrationIntentService > onBind");
        return super.onBind(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // The saved app id is passed as the authorized entity, with scope "GCM".
            String token = instanceID.getToken(PushoPrefs.getAppId(this), "GCM", null);

            PushoLog.info("PUSHO", "GCM Registration Token: " + token);

            Device device = Device.create(this, token);
            Device oldDevice = PushoPrefs.getDevice(this);

            // The device is saved only after the server accepts it, so a failed or skipped
            // registration is tried again on the next run.
            if (oldDevice == null || !oldDevice.equals(device)) {
                String apiKey = PushoPrefs.getAppKey(this);

                if (apiKey != null) {
                    if (registerWithServer(apiKey, device)) {
                        PushoPrefs.saveDevice(this, device);
                    }
                } else {
                    PushoLog.error("PUSHO", "AppKey not found!!!");
                }
            }

            // Subscribe to topic channels
            subscribeTopics(token);
        } catch (Exception e) {
            // Failures from the token request, the server call or the topic subscriptions all end
            // here and are only logged at debug level.
            PushoLog.debug("PUSHO", "Failed to complete token refresh", e);
        }
    }

    private boolean registerWithServer(String apiKey, Device device) throws IOException {
        PushoClient pushoClient = getClient();
        // The server address comes from the pusho_server string resource.
        return pushoClient.register(getString(PushoResources.StringIds.pusho_server), apiKey, device);
    }

    private PushoClient getClient() {
        if (this.client == null) {
            this.client = new PushoClient();
        }
        return this.client;
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the topics constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : topics) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
