/*
 * Tracks calls reported by a CallStateListener, starts a remote spam lookup for each ringing
 * number that is not a saved contact, and drives a CallView with the outcome. Each tracked call
 * stays in pendingCalls until isCallFinished reports it done after a ringing, off-hook or idle
 * event or a lookup answer. Calls that end with contact info worth notifying are gathered in
 * pendingNotification, the summary shared with PbRecentCalls, which stays until reset. With no
 * view attached, incoming calls are not tracked and tracked calls never finish.
 */
package it.seat.callmanager;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;

import it.seat.callmanager.data.ContactInfo;
import it.seat.callmanager.data.RecentCallList;
import it.seat.callmanager.model.PbRecentCalls;
import it.evrelio.core.service.DeviceHelper;
import it.evrelio.core.task.PbSpamListResponse;
import it.evrelio.core.task.ResponseTask;
import it.evrelio.core.task.ResultListener;
import it.evrelio.lib.R;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;

import java.util.Iterator;
import java.util.Map;

/**
 * Coordinates FSM with user interface and manages temporary call list
 */
public class CallManager implements CallManagerContracts.CallEventListener, CallManagerContracts.SummaryNotificationListener, ResultListener<Response> {

    /**
     * Created lazily under the class lock; the getter's return type exposes only
     * clearSummaryNotification.
     */
    private static CallManagerContracts.SummaryNotificationListener instance;

    private final CallStateListener phoneListener = new CallStateListener(this);
    /**
     * Keyed by the stripped number, which is also sent as the "tel" lookup parameter so answers
     * can be matched back to their call.
     */
    private Map<String, CallInfo> pendingCalls = new ArrayMap<>();
    /**
     * Null means no summary is held; loadPendingNotifications fills it only while null, and
     * resetNotifications clears it.
     */
    private RecentCallList pendingNotification;
    private CallManagerContracts.CallView callback;

    private CallManager(){}

    public synchronized static CallManagerContracts.SummaryNotificationListener getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /**
     * Reads the summary size limit into CallManagerConfig before loading the stored summary, which
     * is shown at once when not empty.
     */
    public void attachView(CallManagerContracts.CallView callView){
        callback = callView;
        CallManagerConfig.maxCalls = callback.getContext().getResources()
                .getInteger(R.integer.recent_detected_calls_limit);
        loadPendingNotifications();
    }

    public void detachView(){
        callback = null;
    }

    /**
     * Like attachView, this expects a view to be attached whenever the stored summary is not
     * empty.
     */
    void refresh(){
        loadPendingNotifications();
        hideIfIdle();
    }

    void resetNotifications(){
        pendingNotification = null;
        PbRecentCalls.onNotificationsChange(0);
        hideIfIdle();
    }

    /**
     * The view is reset only if a summary was being held.
     */
    void onCallsEnded(){
        if(callback != null && pendingNotification != null) {
            callback.resetView();
        }
        resetNotifications();
    }

    /**
     * callback is used without a null check, so this must only run while a view is attached.
     */
    private void loadPendingNotifications() {
        if(pendingNotification == null) {
            pendingNotification = PbRecentCalls.getPendingNotifications();
            if (!Utils.isEmpty(pendingNotification)) {
                callback.showRecentCalls(pendingNotification);
            }
        }
    }

    CallStateListener getPhoneListener(){
        return phoneListener;
    }

    private CallInfo getPendingCall(String phoneNumber) {
        return pendingCalls == null ? null : pendingCalls.get(phoneNumber);
    }

    /**
     * Returns false when the task did not start; otherwise the answer arrives later in onResult or
     * onNoResult.
     */
    private boolean lookupSpam(String phoneNumber){
        Request request = new Request("searchtel");
        request.setParam("tel", phoneNumber);
        request.setParam("client", "pbwidget");
        boolean result = false;
        ResponseTask task = new ResponseTask(PbSpamListResponse.class);
        if(task.startRequest(request) != null){
            task.addListener(this);
            result = true;
        }
        return result;
    }

    /**
     * An error response (e.g. a number the server does not know) leaves the call without contact
     * info, as onNoResult does, and the view gets showCallInfo(null). Otherwise only contacts that
     * should notify are kept on the call.
     */
    @Override
    public void onResult(Request request, Response response) {
        PbSpamListResponse spamResponse = (PbSpamListResponse) response;
        String phoneNumber = getNumberFromRequest(request);
        CallInfo call = pendingCalls.get(phoneNumber);
        if(call != null){
            ContactInfo contactInfo = null;
            if(!DeviceHelper.isResponseError(spamResponse)) {
                contactInfo = new ContactInfo(call.getPhoneNumber(), spamResponse);
                if (contactInfo.shouldNotify()) {
                    notifyNewCall(contactInfo);
                    call.setContactInfo(contactInfo);
                } else {
                    call.setContactInfo(null);
                }
            } else {
                call.setContactInfo(null);
            }
            // Runs before the view update and may itself update the view or the summary.
            removeIfFinished(phoneNumber, call);

            if(callback != null) {
                callback.showCallInfo(contactInfo);
            }
        }
    }

    @Override
    public void onNoResult(Request request) {
        String phoneNumber = getNumberFromRequest(request);
        CallInfo call = pendingCalls.get(phoneNumber);
        if(call != null) {
            call.setContactInfo(null);
            removeIfFinished(phoneNumber, call);
        }
    }

    private void removeIfFinished(String phoneNumber, CallInfo callInfo) {
        // isCallFinished runs first, so its side effects happen even when nothing is removed.
        if(isCallFinished(phoneNumber, callInfo) && pendingCalls != null){
            pendingCalls.remove(phoneNumber);
        }
    }

    private void hideIfIdle(){
        if(callback != null && pendingNotification == null && pendingCalls.isEmpty()) {
            callback.hideView();
        }
    }

    @Override
    public void onIncomingCall(String rawNumber, String phoneNumber) {
        boolean lookupFailed = false;
        CallInfo call = getPendingCall(phoneNumber);

        // Numbers saved in the contacts are shown as whitelisted and not looked up
        if((callback == null) || DeviceHelper.hasContact(callback.getContext(), rawNumber)) {
            if (callback != null) {
                callback.showCallInfo(new ContactInfo(rawNumber));
            }
            return;
        }

        /** CallInfo FSM **/
        if(call == null){
            // Only the first ring of a number creates an entry and starts a lookup; a repeated
            // ring while it is still pending reuses the entry.
            call = new CallInfo(rawNumber, phoneNumber);
            pendingCalls.put(phoneNumber, call);
            call.setCallType(2);
            // A new call in state 0 moves to 1 while the lookup runs, or to 3 when it could not
            // start.
            switch (call.getState()) {
                case 0:
                    if (!lookupSpam(phoneNumber)) {
                        lookupFailed = true;
                    }
                    if (lookupFailed) {
                        call.setState(3);
                    } else {
                        call.setState(1);
                    }
                    break;
            }
        }

        // For a new call the type was just set to 2, so the label is always shown.
        switch (call.getCallType()) {
            case 1:
                break;
            default:
                if(callback != null) {
                    callback.showCallerLabel(rawNumber);
                }
                break;
        }
        // Marking the call as ringing lets isCallFinished refresh the card of a state 2 call that
        // has contact info.
        call.setPrevState(TelephonyManager.CALL_STATE_RINGING);
        call.setCallType(2);

        // the lookup could not be started: only the number is shown
        if (lookupFailed && callback != null) {
            callback.showNumber(rawNumber);
        }

        // A call in state 3 with a view is shown and dropped here at once, because its previous
        // state is now CALL_STATE_RINGING.
        removeIfFinished(phoneNumber, call);
    }

    /**
     * Each pending call is marked off-hook; isCallFinished finishes only calls whose previous
     * state is idle or ringing, so every call stays pending here while cards with contact info get
     * updateCall.
     */
    @Override
    public void onCallOffHook() {
        if(!Utils.isEmpty(pendingCalls)) {
            Iterator<CallInfo> pendingCallsIterator = pendingCalls.values().iterator();
            while (pendingCallsIterator.hasNext()){
                CallInfo call = pendingCallsIterator.next();
                if (call != null) {
                    resumeCall(call.getPhoneNumber(), call);
                    if (isCallFinished(call.getPhoneNumber(), call)) {
                        pendingCallsIterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public void onCallIdle() {
        if(!Utils.isEmpty(pendingCalls)) {
            Iterator<CallInfo> pendingCallsIterator = pendingCalls.values().iterator();
            while (pendingCallsIterator.hasNext()){
                CallInfo call = pendingCallsIterator.next();
                if (call != null) {
                    endCall(call.getPhoneNumber(), call);
                    if (isCallFinished(call.getPhoneNumber(), call)) {
                        pendingCallsIterator.remove();
                    }
                }
            }
        }
        // Runs after finished calls are removed, so the map is empty if all of them ended.
        hideIfIdle();
    }

    private void endCall(String phoneNumber, CallInfo call) {
        if(call.getCallType() == 1){
            call.setCallType(1);
        }
        call.setPrevState(TelephonyManager.CALL_STATE_IDLE);
        if(callback != null) {
            callback.showNumber(call.getPhoneNumber());
        }
    }

    private void resumeCall(String phoneNumber, CallInfo call) {
        if(call.getCallType() == 1){
            call.setCallType(0);
        }
        // This previous state is what isCallFinished reads next.
        call.setPrevState(TelephonyManager.CALL_STATE_OFFHOOK);
        if(callback != null) {
            callback.showNumber(call.getPhoneNumber());
        }
    }

    /**
     * Returns false for null arguments and for states other than 2 and 3. The previous state is the
     * phone's (TelephonyManager.CALL_STATE_*). With contact info in state 2, a call that is ringing
     * or answered updates its card, and a call that has ended is added to the summary and finished.
     * Without a view the call is never finished.
     */
    private boolean isCallFinished(String phoneNumber, CallInfo callInfo) {
        boolean canForget = true;
        if(phoneNumber != null && callInfo != null) {
            switch (callInfo.getState()){
                case 2:
                    // With contact info the call goes on to the previous-state switch below.
                    if (callInfo.getContactInfo() != null) {
                        break;
                    }
                    // without contact info the call is handled as in state 3
                case 3:
                    if(callback != null) {
                        callback.showNumber(callInfo.getPhoneNumber());
                        // Idle or ringing finishes the call once its number is shown; off-hook
                        // keeps it.
                        switch (callInfo.getPrevState()) {
                            case TelephonyManager.CALL_STATE_IDLE:
                            case TelephonyManager.CALL_STATE_RINGING:
                                return canForget;
                            default:
                                return false;
                        }
                    }
                    break;
                default:
                    return false;
            }

            // Reached for state 2 with contact info, or for state 3 with no view.
            if(callback == null) {
                return false;
            }
            // Example: state 2 with contact info and previous state idle adds the contact to the
            // summary and returns true. These side effects repeat on every check, so checking the
            // same idle call twice would add it to the summary twice.
            switch (callInfo.getPrevState()){
                case TelephonyManager.CALL_STATE_IDLE:
                    updateSummary(callInfo);
                    return canForget;

                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callback.updateCall(callInfo.getPhoneNumber(), callInfo);
                    break;
            }
        }

        return false;
    }

    /**
     * Runs as soon as the answer arrives, before the call ends.
     */
    private void notifyNewCall(ContactInfo customContactInfo) {
        PbRecentCalls.onNewCallDetected(customContactInfo);
    }

    /**
     * callback must be non-null here, which isCallFinished checks before calling this.
     */
    private void updateSummary(CallInfo call){
        if(pendingNotification == null) {
            pendingNotification = new RecentCallList();
        }
        pendingNotification.addCall(call.getContactInfo());
        PbRecentCalls.onNotificationsChange(pendingNotification.size());
        callback.showRecentCalls(pendingNotification);
    }

    private static String getNumberFromRequest(Request request){
        return request.getParam("tel");
    }

    @Override
    public void clearSummaryNotification(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(R.id.pb_callmanager_summary_notification);
        resetNotifications();
    }
}
