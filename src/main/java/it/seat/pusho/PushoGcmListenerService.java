/*
 * Turns each incoming GCM message into a system notification. The title, color, icon and id are
 * read once per service instance in onCreate and kept in notificationInfo, so every message
 * handled by that instance uses the same values. onMessageReceived pulls the "action" and
 * "message" strings from the data bundle and hands them to showNotification, which picks the tap
 * target from the action and posts the notification.
 */
package it.seat.pusho;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.gcm.GcmListenerService;

public class PushoGcmListenerService extends GcmListenerService {

    /**
     * Filled in onCreate, which runs before onMessageReceived, so it is set before any message is
     * shown.
     */
    private NotificationInfo notificationInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationInfo = loadNotificationInfo(this);
    }

    @Override
    public void onMessageReceived(String payload, Bundle dataInput) {
        // Either value is null when the sender omits that key; the message text goes straight into
        // the notification body.
        String action = dataInput.getString("action");
        String message = dataInput.getString("message");
        PushoLog.info("PUSHO", String.format("action: %s, message: %s", action, message));
        showNotification(this, notificationInfo, action, message);
    }

    protected static void showNotification(Context context, NotificationInfo notificationInfo, String action, String message) {

        if (notificationInfo == null) {
            PushoLog.error("PUSHO", "Error loading application info");
        }

        Intent intent;

        // A non-empty action is parsed as a URI and opened with ACTION_VIEW, so tapping the
        // notification goes to whatever activity handles that URI; a null or empty action
        // relaunches the app's own launcher activity instead.
        if (action != null && !action.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(action));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
        }

        // FLAG_ONE_SHOT lets this pending intent fire only once; request code 0 is the same for
        // every message.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // DEFAULT_ALL: sound, vibration and lights all use the system defaults.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(notificationInfo.title)
                .setColor(ContextCompat.getColor(context, notificationInfo.color))
                .setSmallIcon(notificationInfo.icon)
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id comes from manifest meta-data, not from the message, so each new notification
        // replaces the one shown before it.
        notificationManager.notify(notificationInfo.notificationId, notificationBuilder.build());
    }

    /**
     * Starts from defaults and overwrites them from the package manager. With no meta-data bundle
     * on the service, metaData is null and the NullPointerException is caught after the title is
     * already set, so the result keeps the app label with id 0; a bundle without the id key also
     * gives 0, since getInt returns 0 for a missing key.
     */
    static public NotificationInfo loadNotificationInfo(Context context) {
        final PackageManager pm = context.getPackageManager();

        String title = "";
        // Color and icon are always the library's own resources; nothing here reads them from
        // meta-data.
        int color = PushoResources.ColorIds.pusho_notification_color;
        int icon = PushoResources.DrawableIds.pusho_notification_icon;
        int notificationId = 0;

        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            ServiceInfo serviceInfo = pm.getServiceInfo(new ComponentName(context, PushoGcmListenerService.class),
                    PackageManager.GET_META_DATA);

            title = pm.getApplicationLabel(applicationInfo).toString();
            notificationId = serviceInfo.metaData.getInt("it.seat.pusho.notification.id");

        } catch (PackageManager.NameNotFoundException e) {
            PushoLog.debug("PushoGcmListenerService", "Failed to load meta-data, NameNotFound: " + e.getMessage(), e);
        } catch (NullPointerException e) {
            PushoLog.error("PushoGcmListenerService", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return NotificationInfo.create(notificationId, title, color, icon);
    }

    protected static class NotificationInfo {
        public final int notificationId;
        protected final String title;
        protected final int icon;
        protected final int color;

        private NotificationInfo(int notificationId, String title, int color, int icon) {
            this.notificationId = notificationId;
            this.title = title;
            this.icon = icon;
            this.color = color;
        }

        public static NotificationInfo create(int notificationId, String title, int color, int icon) {
            return new NotificationInfo(notificationId, title, color, icon);
        }

    }
}
