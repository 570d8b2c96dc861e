/*
 * Turns phone call-state changes, given either as TelephonyManager state ints or as EXTRA_STATE_*
 * strings, into calls on a CallEventListener.
 */
package it.seat.callmanager;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import it.evrelio.mobile.core.service.Utils;

class CallStateListener extends PhoneStateListener {

    /**
     * Held as the interface, though the constructor only accepts a CallManager.
     */
    private final CallManagerContracts.CallEventListener listener;

    public CallStateListener(CallManager callEventListener){
        listener = callEventListener;
    }

    /**
     * An unknown string maps to Integer.MIN_VALUE, which matches no case below and is ignored.
     */
    public void dispatchState(String detailedState, String number){
        int state = parseCallState(detailedState);
        onCallStateChanged(state, number);
    }

    private static int parseCallState(String detailedState){
        int state = Integer.MIN_VALUE;
        if(TelephonyManager.EXTRA_STATE_RINGING.equals(detailedState)){
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(detailedState)){
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if(TelephonyManager.EXTRA_STATE_IDLE.equals(detailedState)){
            state = TelephonyManager.CALL_STATE_IDLE;
        }
        return state;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch(state){
            case TelephonyManager.CALL_STATE_IDLE:
                listener.onCallIdle();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // Ringing passes both forms, e.g. "+391234" and "1234"; a null or empty raw number
                // sends no event.
                String rawPhoneNumber = incomingNumber;
                incomingNumber = CallUtils.stripCountryPrefix(incomingNumber);
                if(!Utils.isEmpty(rawPhoneNumber)){
                    listener.onIncomingCall(rawPhoneNumber, incomingNumber);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                listener.onCallOffHook();
                break;
        }
    }
}
