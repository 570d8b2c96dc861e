/*
 * Abstract background service that turns phone-state and notification intents into calls on the
 * shared CallManager controller, and serves as that controller's view. It keeps one draggable
 * dialog per phone number, holding a CallerCard, and posts missed-call notifications as a group
 * with a summary. The controller is attached in onCreate and detached in onDestroy. In between it
 * drives the service through the view methods: showCallerLabel creates a dialog, updateCall fills
 * and shows it, showRecentCalls posts notifications and hideView stops the service. Subclasses
 * supply the main and notification intents, the notification setup and the handling of a picked
 * caller.
 */
package it.seat.callmanager;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.view.ContextThemeWrapper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;

import it.seat.callmanager.data.CallNotification;
import it.seat.callmanager.data.ContactInfo;
import it.seat.callmanager.data.RecentCallList;
import it.seat.callmanager.draggable.DraggableDialog;
import it.evrelio.callmanager.R;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.mobile.core.model.FullResult;

import java.util.List;
import java.util.Map;

public abstract class CallManagerService extends Service implements DialogInterface
        .OnDismissListener, CallerCard.ContactClickListener, CallManagerContracts.CallView {

    private int              lastStartId;
    /**
     * Dialogs keyed by phone number. Each dialog's tag is set to its key so that onDismiss can
     * find its entry again.
     */
    private Map<String, DraggableDialog> activeDialogs;
    protected CallManager callController;

    @Override
    public void onCreate() {
        super.onCreate();
        callController = (CallManager) CallManager.getInstance();
        callController.attachView(this);
        activeDialogs = new ArrayMap<>();
    }

    @Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
        // The default when the service is stopped early for a disabled setting; otherwise it is
        // replaced by the superclass result.
        int mode = START_NOT_STICKY;
        lastStartId = startId;

        // The same setting is checked in CallStateReceiver. If it is off here, the service stops
        // without touching the controller.
        boolean callDetection = SettingsConfig.getInstance().getBoolean("it.evrelio.mobile.detectcall");
        if (!callDetection) {
            stopSelf();
            return mode;
        }

        if (intent != null) {
            // Serializes intent handling, so two phone-state or notification intents never update
            // the controller at the same time.
            synchronized (this) {
                if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                    handleCallState(intent);

                } else if ("it.seat.callmanager.intent.action.NOTIF_DISMISSED".equals(intent.getAction())) {
                    callController.resetNotifications();

                } else if ("it.seat.callmanager.intent.action.NOTIF_OPENED".equals(intent.getAction())) {
                    callController.onCallsEnded();
                }
                mode = super.onStartCommand(intent, flags, startId);
            }
        } else {
            // A null intent, as when the system restarts the service, only asks the controller to
            // refresh.
            callController.refresh();
        }
        return mode;
    }

    private void handleCallState(Intent intent) {
        // Forwards the raw state string and incoming number from the intent extras. The number may
        // be null when the extra is missing.
        callController.getPhoneListener().dispatchState(intent
                .getStringExtra(TelephonyManager.EXTRA_STATE), intent
                .getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
    }

    @Override
    public void onDestroy() {
        // The controller is detached first so it stops calling view methods. Then every open
        // dialog is dismissed, and the map is cleared and the controller reference dropped.
        super.onDestroy();

        callController.detachView();

        if (activeDialogs != null) {
            for (DraggableDialog d : activeDialogs.values()) {
                d.dismiss();
            }
            activeDialogs.clear();

        }
        callController = null;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    // ---------------------------
    // DialogListener
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The tag is the phone number set in showCallerLabel. The cast assumes every dialog given
        // to this listener is a DraggableDialog.
        removeDialog((String) ((DraggableDialog) dialog).getTag());

    }

    @Override
    public void onContactClick(final String phoneNumber, final FullResult entry) {

        // A null entry is ignored. Otherwise the subclass handles the details first, and then the
        // dialog for that number is removed.
        if (entry != null) {
            applyCallerDetails(entry);

            removeDialog(phoneNumber);
        }
    }

    protected abstract void applyCallerDetails(FullResult detail);


    private void removeDialog(String phoneNumber) {
        // The dialog is removed from the map before dismiss, so the onDismiss callback finds no
        // key and does not recurse. A number that is null or not in the map is ignored.
        if (phoneNumber != null && activeDialogs != null && activeDialogs.containsKey(phoneNumber)) {
            activeDialogs.remove(phoneNumber).dismiss();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showNumber(String phoneNumber) {
        if (activeDialogs.containsKey(phoneNumber))
            removeDialog(phoneNumber);
    }

    @Override
    public void hideView() {
        stopSelf();
    }

    @Override
    public void showCallerLabel(final String phoneNumber) {
        if (!activeDialogs.containsKey(phoneNumber)) {


            ContextThemeWrapper cw = new ContextThemeWrapper(
                    this, R.style.Theme_Pb_CallPopupDialog);

            DraggableDialog dialog = new DraggableDialog(cw);

            activeDialogs.put(phoneNumber, dialog);
            dialog.setOnDismissListener(this);
            dialog.setTag(phoneNumber);

        }
    }

    @Override
    public void updateCall(String phoneNumber, CallInfo call) {
        if (activeDialogs.containsKey(phoneNumber)) {
            DraggableDialog dialog = activeDialogs.get(phoneNumber);
            if (dialog != null) {
                CallerCard card = findOrCreateCard(dialog);
                card.setDetail(call);
                card.setOnContactClickListener(this);

                dialog.setCloseView(card.findViewById(R.id.close));
                dialog.show();
            }
        }
    }

    private CallerCard findOrCreateCard(DraggableDialog dialog) {
        // The first child is taken to be the CallerCard; if there is none, one is inflated into
        // the dialog and added.
        CallerCard card;
        if (dialog.getChildCount() > 0) {
            card = (CallerCard) dialog.getChildAt(0);
        } else {
            card = (CallerCard) LayoutInflater.from(dialog.getContext()).inflate(R.layout
                    .widget_caller_card, dialog, false);
            dialog.addView(card);
        }
        return card;
    }

    @Override
    public void showRecentCalls(RecentCallList recentCallList) {
        showMissedCallNotification(recentCallList);
    }

    @Override
    public void resetView() {
        Intent main = getMainIntent();
        main.addFlags(Intent
                        .FLAG_ACTIVITY_NO_HISTORY |
                        Intent
                                .FLAG_ACTIVITY_NEW_TASK);
        main.putExtra("source", "NOTIFICA");
        startActivity(main);
    }

    public static void setCallDetection(Context context, Class<? extends CallStateReceiver>
            receiver, boolean enable) {
        CallUtils.setCallDetectionEnabled(context,
                receiver, enable);
    }

    protected abstract Intent getMainIntent();


    /**
     * Both pending intents target this service, and onStartCommand maps their actions to
     * onCallsEnded and resetNotifications. One builder posts twice. First the last call is posted
     * as a child notification, tagged with the summary id plus "." and the count, so 3 calls give
     * tag "<id>.3". Then fillInboxStyle overwrites its title, text and icon, and the result is
     * posted with the summary id as the group summary.
     */
    private void showMissedCallNotification(RecentCallList recentCallList) {
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(this);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        Intent notificationIntent = getNotificationIntent();
        notificationIntent.setAction("it.seat.callmanager.intent.action.NOTIF_OPENED");
        PendingIntent contentIntent = PendingIntent.getService(this, 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Intent delIntent = getNotificationIntent();
        delIntent.setAction("it.seat.callmanager.intent.action.NOTIF_DISMISSED");
        PendingIntent deletePending = PendingIntent.getService(this, 0, delIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent)
                .setDeleteIntent(deletePending)
                .setColor(ContextCompat.getColor(this, R.color.pb_cm_blue))
                .setAutoCancel(true);
        setupNotification(mBuilder);

        // The list is expected to be non-empty; with zero calls, get(size - 1) would be get(-1).
        int size = recentCallList.getCalls().size();

        addCallEntry(recentCallList.getCalls().get(size - 1), mBuilder);

        mBuilder
                .setGroup("notification_group_missed_calls");

        mNotificationManager.notify(R.id
                .pb_callmanager_summary_notification + "." + size, R.id.pb_callmanager_summary_notification,
                mBuilder.build());

        fillInboxStyle(mBuilder, recentCallList);

        mNotificationManager.notify(R.id.pb_callmanager_summary_notification, mBuilder.build());
    }

    protected abstract Intent getNotificationIntent();

    /*
     * Crea la vista che ci serve per la notifica estesa delle chiamate perse
     */
    private void fillInboxStyle(NotificationCompat.Builder mBuilder, RecentCallList recentCallList) {
        // Adds at most five lines. With 8 calls, five lines are shown and the summary reports 3
        // more. With exactly 5, the loop ends without setting hidden, so the plain "more" text is
        // kept.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        List<ContactInfo> calls = recentCallList.getCalls();
        int size = calls.size();

        String inboxTitle = getResources().getQuantityString
                (R.plurals.pb_cm_notif_inbox_title, size, size);
        String more = getString(R.string.pb_cm_more_details_summary);
        String summary = more;

        // One CallNotification is reused for every contact; setContact followed by build refreshes
        // its summary before each line is added.
        CallNotification notification = new CallNotification(this, null);
        // tronca la lista a 5 elementi visualizzabili
        boolean hidden = false;
        int items = 0;

        for (ContactInfo pb : calls) {
            if (items >= 5) {
                hidden = true;
                break;
            }
            notification.setContact(pb);
            notification.build();

            inboxStyle.addLine(notification.getSummary());
            items++;
        }
        items = size - 5;
        // Imposta il riepilogo solo se le chiamate sono piu' di 5

        if (hidden) {
            summary = getResources().getQuantityString(R.plurals
                    .pb_cm_notif_inbox_more, items, items, more);

        }

        // Indichiamo il riepilogo con intestazione e footer
        inboxStyle.setBigContentTitle(inboxTitle).setSummaryText(summary);

        // applichiamo lo style
        mBuilder.setContentTitle(inboxTitle)
                .setContentText(more)
                .setStyle(inboxStyle)
                .setGroup("notification_group_missed_calls")
                .setGroupSummary(true);

        // A zero cumulative icon clears the large icon that addCallEntry set on the shared
        // builder.
        if (recentCallList.getCumulativeLargeIcon() != 0)
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), recentCallList
                    .getCumulativeLargeIcon()));
        else
            mBuilder.setLargeIcon(null);
    }

    /*
     * Metodo che aggiunge al mBuilder una entry per le chiamate perse
     */
    private void addCallEntry(ContactInfo pb, NotificationCompat.Builder mBuilder) {

        // The icon, title and details come from a single build of the contact's notification data.
        CallNotification item = new CallNotification(this, pb).build();
        int iconId = item.getIcon();
        String title = item.getTitle();
        String more = item.getMoreDetails();

        mBuilder
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), iconId))
                .setGroup("notification_group_missed_calls")
                .setContentTitle(title)
                .setContentText(more);
    }

    protected abstract void setupNotification(NotificationCompat.Builder mBuilder);
}
