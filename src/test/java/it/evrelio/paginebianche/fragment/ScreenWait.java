package it.evrelio.paginebianche.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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

    /** Idles until the requests received by the server on a service grow past the given count. */
    static void hitsPast(final String service, final int count) {
        until(new Condition() {
            @Override
            public boolean holds() {
                return stubserver.StubServer.hits(service).size() > count;
            }
        });
    }
}
