/*
 * Declares the contracts around CallManager: CallEventListener carries phone-state events into it,
 * CallView is the screen it drives, and SummaryNotificationListener clears the summary
 * notification.
 */
package it.seat.callmanager;

import android.content.Context;

import it.seat.callmanager.data.ContactInfo;
import it.seat.callmanager.data.RecentCallList;

public class CallManagerContracts {

    interface CallEventListener {
        /**
         * phoneNumber is rawPhoneNumber with its country prefix stripped by
         * CallUtils.stripCountryPrefix.
         */
        void onIncomingCall(String rawPhoneNumber, String phoneNumber);
        void onCallOffHook();
        void onCallIdle();
    }

    interface CallView {
        Context getContext();
        void showCallInfo(ContactInfo contactInfo);
        void showRecentCalls(RecentCallList pendingNotification);
        void showNumber(String phoneNumber);
        void updateCall(String phoneNumber, CallInfo callInfo);
        void hideView();
        void showCallerLabel(String callerNumber);
        void resetView();
    }

    public interface SummaryNotificationListener {
        void clearSummaryNotification(Context context);
    }

}
