package it.evrelio.paginebianche.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Waits of the screen tests: the replies of the server reach the main looper from a pool thread. */
final class ScreenWait {

    private ScreenWait() {
    }

    interface Condition {
        boolean holds();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    static void until(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("condition not reached");
    }

    /** The next activity the given one starts. */
    static Intent started(final Activity activity) {
        final Intent[] next = new Intent[1];
        until(new Condition() {
            @Override
            public boolean holds() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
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
