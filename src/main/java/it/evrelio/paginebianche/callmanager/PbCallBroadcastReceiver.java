/*
 * Receiver that normalizes custom call-state intents through CallStateIntents before the base
 * receiver handles them, and points the base class at PbCallDetectService.
 */
package it.evrelio.paginebianche.callmanager;

import android.content.Context;
import android.content.Intent;

import it.seat.callmanager.CallStateReceiver;

public class PbCallBroadcastReceiver extends CallStateReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, CallStateIntents.withCallState(context, intent));
	}

	@Override
	public Intent createServiceIntent(Context ctx) {
		return new Intent(ctx, PbCallDetectService.class);
	}

}
