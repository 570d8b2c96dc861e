package it.evrelio.paginebianche;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/** Waits shared by the tests of the app's screens: background replies reach the main looper. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The next activity the given one starts, letting network tasks finish (10 s at most). */
    public static Intent nextStarted(Activity activity) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            pause();
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " started no activity");
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitUntil(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            pause();
        }
        throw new AssertionError("condition not reached");
    }

    public interface Condition {
        boolean holds();
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
