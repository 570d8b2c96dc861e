/*
 * Reads and summarizes the recent-call list kept as JSON in SettingsConfig, and tracks how many
 * calls still have a pending notification. Saving a new call is handed to SaveRecentTask off the
 * calling thread. getPendingNotifications combines the stored count with the stored list to return
 * its last entries.
 */
package it.seat.callmanager.model;

import it.seat.callmanager.data.ContactInfo;
import it.seat.callmanager.data.RecentCallList;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.mobile.core.service.Utils;

import java.util.List;

public class PbRecentCalls {
    public static void onNewCallDetected(ContactInfo details) {
        // Returns at once; the call is stored later on a background thread, so an immediate
        // getRecents() may not include it.
        new SaveRecentTask().execute(details);
    }

    public static RecentCallList getRecents() {
        // Stays null when nothing has been stored yet.
        RecentCallList rc = null;
        SettingsConfig prefs = SettingsConfig.getInstance();
        String calls = prefs.get(".detected.calls");
        if (Utils.isNotEmpty(calls)) {
            rc = RecentCallList.fromJson(calls);
        }
        return rc;
    }

    /**
     * Get the most recent calls that still have a pending notification.
     * @return the pending calls, or null if there are none
     */
    public static RecentCallList getPendingNotifications() {
        RecentCallList pendingCalls = null;
        SettingsConfig prefs = SettingsConfig.getInstance();
        int pending = prefs.get("it.evrelio.mobile.pendingCallNotifications", 0);
        if (pending > 0) {
            RecentCallList rc = getRecents();
            if (Utils.isNotEmpty(rc)) {
                List<ContactInfo> calls = rc.getCalls();
                pendingCalls = new RecentCallList();
                // Takes the last pending entries. Example: 5 calls and 2 pending gives indexes
                // 3..4; 8 pending gives start 0 and end 5, so all 5 calls.
                int start = Math.max(0, calls.size()-pending);
                int end = Math.min(calls.size(), start+pending);
                for (int i = start; i < end; i++) {
                    pendingCalls.addCall(calls.get(i));
                }
            }
        }
        return pendingCalls;
    }

    public static void onNotificationsChange(int pendingNotifications) {
        SettingsConfig prefs = SettingsConfig.getInstance();
        prefs.set("it.evrelio.mobile.pendingCallNotifications", pendingNotifications);
    }
}
