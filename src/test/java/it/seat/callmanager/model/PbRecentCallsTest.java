/*
 * Checks that the recent detected calls keep only the newest ones, up to the configured limit. The
 * test reports limit + 2 spam calls in order, waits until the newest one is saved, then reads the
 * list back.
 */
package it.seat.callmanager.model;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import it.evrelio.core.service.SettingsConfig;
import it.evrelio.core.task.PbSpamListResponse;
import it.evrelio.lib.R;
import it.seat.callmanager.CallManagerConfig;
import it.seat.callmanager.data.ContactInfo;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PbRecentCallsTest {

    @Test
    public void theRecentsKeepTheLastCallsUpToTheLimit() throws Exception {
        // The settings outlive a test, so any earlier recents are cleared first.
        SettingsConfig.getInstance().remove(".detected.calls");
        // maxCalls is a static field and is set here from the resource value.
        CallManagerConfig.maxCalls = RuntimeEnvironment.getApplication().getResources()
                .getInteger(R.integer.recent_detected_calls_limit);
        // One spam reply parsed from JSON serves every call.
        PbSpamListResponse spam = PbSpamListResponse.getGson()
                .fromJson("{\"status\":\"200\",\"isSpam\":true}", PbSpamListResponse.class);
        int calls = CallManagerConfig.maxCalls + 2;
        for (int i = 1; i <= calls; i++) {
            // The numbers run 0200000011, 0200000012 and so on, one per call.
            PbRecentCalls.onNewCallDetected(new ContactInfo("02000000" + (10 + i), spam));
        }

        String last = "02000000" + (10 + calls);
        long end = System.currentTimeMillis() + 10000;
        // Saving is not immediate, so the loop idles the main looper until the newest number
        // appears in the JSON, and fails after 10 seconds.
        while (PbRecentCalls.getRecents() == null || !PbRecentCalls.getRecents().toJson().contains(last)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("recents not saved");
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<ContactInfo> recents = PbRecentCalls.getRecents().getCalls();
        assertEquals(CallManagerConfig.maxCalls, recents.size());
        // With a limit of N and N + 2 calls, the two oldest calls, 0200000011 and 0200000012, are
        // dropped. The list therefore starts at 0200000013 and ends with the newest number.
        assertEquals("0200000013", recents.get(0).getPhoneNumber());
        assertEquals(last, recents.get(recents.size() - 1).getPhoneNumber());
    }
}
