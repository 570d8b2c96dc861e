/*
 * Holds the calls for the summary notification, serialized with Gson under "callList" and
 * "cumulativeLargeIcon". The icon field keeps the icon shared by all calls, or 0 once they differ.
 */
package it.seat.callmanager.data;

import com.google.gson.annotations.SerializedName;

import it.evrelio.core.task.PbSpamListResponse;

import java.util.ArrayList;
import java.util.List;

public class RecentCallList {

    @SerializedName("cumulativeLargeIcon")
    int cumulativeLargeIcon = 0;

    @SerializedName("callList")
    List<ContactInfo> calls;

    public List<ContactInfo> getCalls() {
        return calls;
    }

    /**
     * The first call sets the shared icon; a later call with another icon sets it to 0, which then
     * stays. E.g. spam then spam keeps logo_spam, and adding a person gives 0.
     */
    public void addCall(ContactInfo contactInfo) {
        int callIcon = CallNotification.chooseIcon(contactInfo);
        if(calls == null) {
            calls = new ArrayList<>();
            cumulativeLargeIcon = callIcon;
        }
        calls.add(contactInfo);
        if(cumulativeLargeIcon != 0 && callIcon == cumulativeLargeIcon) {
            cumulativeLargeIcon = callIcon;
        } else {
            cumulativeLargeIcon = 0;
        }
    }

    public static RecentCallList fromJson(String json){
        return PbSpamListResponse.getGson().fromJson(json, RecentCallList.class);
    }

    public String toJson(){
        return PbSpamListResponse.getGson().toJson(this);
    }

    public int getCumulativeLargeIcon() {
        return cumulativeLargeIcon;
    }

    public int size(){
        // A null list, with nothing added or none in the JSON, counts as 0.
        return (calls != null ? calls.size() : 0);
    }
}
