/*
 * Appends detected calls to the stored JSON list on an AsyncTask background thread, trimming it to
 * CallManagerConfig.maxCalls before writing it back under the same key PbRecentCalls reads.
 */
package it.seat.callmanager.model;

import android.os.AsyncTask;

import it.seat.callmanager.CallManagerConfig;
import it.seat.callmanager.data.ContactInfo;
import it.seat.callmanager.data.RecentCallList;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.mobile.core.service.Utils;

class SaveRecentTask extends AsyncTask<ContactInfo, Void, Void> {

    public SaveRecentTask() {
    }

    @Override
    protected Void doInBackground(ContactInfo... details) {
        SettingsConfig prefs = SettingsConfig.getInstance();
        RecentCallList rc;
        String calls = prefs.get(".detected.calls");
        if (Utils.isNotEmpty(calls)) {
            rc = RecentCallList.fromJson(calls);
        } else {
            // Starts an empty list when nothing has been stored yet.
            rc = new RecentCallList();
        }
        for (ContactInfo detail : details) {
            addSingleContact(rc, detail);
        }
        prefs.set(".detected.calls", rc.toJson());
        return null;
    }

    private void addSingleContact(RecentCallList rc, ContactInfo details) {
        if (rc != null) {
            rc.addCall(details);
            // Entries are dropped from index 0 until the size fits; with maxCalls 10 and 11
            // stored, the first one is removed.
            while (rc.getCalls().size() > CallManagerConfig.maxCalls) {
                rc.getCalls().remove(0);
            }
        }
    }
}
