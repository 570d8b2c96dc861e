package it.evrelio.paginebianche.fragment;

import android.app.Activity;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import it.evrelio.paginebianche.AppTestSupport;

/** Waits of the screen tests: the replies of the server reach the main looper from a pool thread. */
final class ScreenWait {

    private ScreenWait() {
    }

    interface Condition {
        boolean holds();
    }

    /** Idles the main looper until the condition holds. */
    static void until(Condition condition) {
        AppTestSupport.waitUntil(condition::holds);
    }

    /** The next activity the given one starts. */
    static Intent started(Activity activity) {
        return AppTestSupport.nextStarted(activity);
    }

    /** True when one of the last searches the server received (decoded) holds every part. */
    static boolean searched(String... parts) {
        List<String> hits = stubserver.StubServer.hits("mwrapper");
        for (int i = hits.size() - 1; i >= 0 && i >= hits.size() - 5; i--) {
            try {
                String hit = URLDecoder.decode(hits.get(i), "UTF-8");
                boolean all = true;
                for (String part : parts) {
                    all &= hit.contains(part);
                }
                if (all) {
                    return true;
                }
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }
}
