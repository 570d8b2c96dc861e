/*
 * Rewrites an intent in place so that three custom call-state actions become a standard
 * phone-state-changed intent aimed at PbCallDetectService, carrying the matching TelephonyManager
 * state extra. The same intent object is changed and returned, and any other action passes through
 * untouched.
 */
package it.evrelio.paginebianche.callmanager;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class CallStateIntents {

	/** Turns the call manager's call state actions into a phone state intent for the detect service */
	static Intent withCallState(Context context, Intent intent) {
		// Each branch sets the state extra, swaps the action and sets the explicit target class;
		// the three differ only in the state value.
		if ("it.seat.callmanager.intent.action.CALL_STATE_RINGING".equals(intent.getAction())) {
			intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
			intent.setAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			intent.setClass(context, PbCallDetectService.class);
		} else if ("it.seat.callmanager.intent.action.CALL_STATE_OFFHOOK".equals(intent.getAction())) {
			intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK);
			intent.setAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			intent.setClass(context, PbCallDetectService.class);
		} else if ("it.seat.callmanager.intent.action.CALL_STATE_IDLE".equals(intent.getAction())) {
			intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
			intent.setAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			intent.setClass(context, PbCallDetectService.class);
		}
		return intent;
	}
}
