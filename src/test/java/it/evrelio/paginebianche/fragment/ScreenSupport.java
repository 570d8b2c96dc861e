/*
 * Static helpers for Robolectric screen tests. Each one builds an activity with setup and then
 * idles the main looper. They reach screens the way a user would: by deep link through
 * SplashActivity, the home search, a listing row or recents from the side menu. They take the next
 * started intent through AppTestSupport. restart clears SettingsConfig's static instance, hits
 * counts StubServer requests that contain given parts, and texts and withText walk a view tree,
 * skipping anything not visible.
 */
package it.evrelio.paginebianche.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import it.evrelio.core.service.SettingsConfig;
import it.evrelio.paginebianche.AppTestSupport;
import it.evrelio.paginebianche.DetailActivity;
import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.MainActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.SplashActivity;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The ways the tests of the detail and recents screens reach them, and the waits for replies. */
final class ScreenSupport {

    private ScreenSupport() {
    }

    /** As after a restart of the app: the settings are read again from storage. */
    static void restart() throws Exception {
        // Sets SettingsConfig's static field named instance to null through reflection, and
        // setAccessible lets the write through.
        Field instance = SettingsConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The looper is idled after setup, so work the activity posted while starting has run
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Activity splash(String link) {
        return build(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    static DetailActivity openDeepLink(String id) {
        // The splash activity resolves the link, and the detail is built from the intent it
        // starts.
        return build(DetailActivity.class, nextStarted(splash("paginebianche://info/" + id)));
    }

    /** The search form of the home, then the listing it opens. */
    static ListingActivity searchAndList(String what, String where) {
        MainActivity main = build(MainActivity.class, new Intent());
        ((TextView) main.findViewById(R.id.what)).setText(what);
        ((TextView) main.findViewById(R.id.where)).setText(where);
        main.findViewById(R.id.search_pb_button).performClick();
        // nextStarted supplies the intent the search button started, and the listing is built from
        // it.
        return build(ListingActivity.class, nextStarted(main));
    }

    static DetailActivity openRow(ListingActivity listing, int row) {
        ListView list = (ListView) listing.findViewById(R.id.results_list);
        // Rows are counted after the list's header views, so row 0 is at the first position past
        // them.
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return build(DetailActivity.class, nextStarted(listing));
    }

    /** The recents section of the main screen, from the side menu, showing the given type. */
    static MainActivity openRecents(int type) {
        MainActivity main = build(MainActivity.class, new Intent());
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Clicks the drawer row at SECTION_RECENTS with a view from its adapter, as a tap would.
        drawer.performItemClick(drawer.getAdapter().getView(MainActivity.SECTION_RECENTS, null, drawer),
                MainActivity.SECTION_RECENTS, MainActivity.SECTION_RECENTS);
        // Idling after the drawer click and again after the selection lets each change land before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) main.findViewById(R.id.recent_spinner)).setSelection(type);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static ListView recentsList(Activity main) {
        return (ListView) main.findViewById(R.id.favs_recent_list);
    }

    static void tapRow(ListView list, int row) {
        // Position and id are both the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DetailActivity openRecentResult(int row) {
        MainActivity main = openRecents(4);
        tapRow(recentsList(main), row);
        return build(DetailActivity.class, nextStarted(main));
    }

    /** The next activity the given one starts, letting network tasks finish. */
    static Intent nextStarted(Activity activity) {
        // Delegates to AppTestSupport, so both helper classes wait for started activities the same
        // way.
        return AppTestSupport.nextStarted(activity);
    }

    /**
     * Lets callers pass a lambda, which waitUntil adapts to AppTestSupport through a method
     * reference.
     */
    interface Condition {
        boolean holds();
    }

    /** Idles the main looper until the condition holds. */
    static void waitUntil(Condition condition) {
        AppTestSupport.waitUntil(condition::holds);
    }

    /** Requests the server got on a service containing every part. */
    static int hits(String service, String... parts) {
        // Counts the hits that contain every part; with no parts given, every hit counts.
        int count = 0;
        for (String hit : StubServer.hits(service)) {
            boolean all = true;
            for (String part : parts) {
                // &= goes on checking the remaining parts after a miss, but the result is still an
                // all-of test.
                all &= hit.contains(part);
            }
            count += all ? 1 : 0;
        }
        return count;
    }

    static boolean hit(String service, String... parts) {
        // True when at least one hit matches.
        return hits(service, parts) > 0;
    }

    /** The texts a person sees inside a view, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE (INVISIBLE or GONE) is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView also covers its subclasses, such as Button and EditText.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are walked depth-first in child order, so the lines follow the layout's
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The shown text view with exactly this text. */
    static TextView withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly, so a text view that contains more than this is passed
        // over.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The walk is depth-first, and the first match in child order is returned.
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no visible text view has this text.
        return null;
    }
}
