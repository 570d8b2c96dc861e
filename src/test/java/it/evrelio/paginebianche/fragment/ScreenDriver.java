package it.evrelio.paginebianche.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import it.evrelio.paginebianche.SplashActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the screens as the app does and waits for the app's network tasks. */
final class ScreenDriver {

    private ScreenDriver() {
    }

    /** Runs the main looper until cond holds; the tasks run on their own threads meanwhile. */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the main looper run what is queued (a dialog button posts its click). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one starts, once it has started it. */
    static Intent started(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A text of the row the list's adapter makes for a position. */
    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The intent SplashActivity starts for a deep link. */
    static Intent deepLink(String link) {
        return started(open(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
    }
}
