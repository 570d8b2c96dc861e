/*
 * Abstract broadcast receiver that, when the call-detection setting is on, passes each broadcast's
 * extras on to the subclass's service. The service receives them as a phone-state-changed intent.
 */
package it.seat.callmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import it.evrelio.core.service.SettingsConfig;

public abstract class CallStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean callDetection = SettingsConfig.getInstance().getBoolean("it.evrelio.mobile.detectcall");
        if (!callDetection)
            return;

        forwardCallState(context, intent);
    }

    /**
     * The action is always set to phone-state-changed, whatever the received broadcast was, so the
     * service routes it to handleCallState.
     */
    private void forwardCallState(Context context, Intent intent) {

        Intent callIntent = createServiceIntent(context);

        // impostiamo l'azione di cambio stato del telefono
        callIntent.setAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        // riportiamo tutti gli extra
        callIntent.putExtras(intent.getExtras());

        // Starts or reuses the service named by the subclass's intent.
        context.startService(callIntent);

    }

    public abstract Intent createServiceIntent(Context context);
}
