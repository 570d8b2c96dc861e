/*
 * Checks the screen listing the related apps. One package is registered in the shadow package
 * manager with a launcher activity, so it counts as installed. Its card is expected to say Apri
 * and launch that activity. The other card is expected to say Installa and open a store view
 * intent. Cards are read from a RecyclerView that is measured and laid out by hand, because
 * Robolectric does not draw it.
 */
package it.evrelio.paginebianche.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.SeatAppsActivity;

import static it.evrelio.paginebianche.fragment.ScreenDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The maker's other apps, an installed one launched, another sent to its store page. */
@RunWith(RobolectricTestRunner.class)
public class SeatAppListFragmentTest {

    /**
     * The RecyclerView creates no view holders until it is measured and laid out, so without these
     * two calls findViewHolderForAdapterPosition would return null and itemView would throw.
     */
    private static View card(SeatAppsActivity a, int position) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.seat_app_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void installedAppIsLaunchedAnotherOpensItsStorePage() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName("it.evrelio.aziende", "it.evrelio.aziende.Main");
        // Registering the activity alone is not enough; the MAIN and LAUNCHER filter added below
        // makes the package resolve as launchable, which the Apri label depends on.
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);

        SeatAppsActivity a = open(SeatAppsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SeatAppsActivity.class));
        // the running app is left out of its own list
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.seat_app_recyclerview)).getAdapter().getItemCount());

        View installed = card(a, 0);
        assertEquals("Elenco aziende", ((TextView) installed.findViewById(R.id.seatapp_label)).getText().toString());
        Button open = (Button) installed.findViewById(R.id.seatapp_button);
        assertEquals("Apri", open.getText().toString());
        open.performClick();
        Intent launch = started(a);
        // The launch intent has to target exactly the launcher component registered above.
        assertEquals(launcher, launch.getComponent());

        // The second card belongs to a package with nothing registered, so it offers installation
        // and leads to a store view intent.
        Button install = (Button) card(a, 1).findViewById(R.id.seatapp_button);
        assertEquals("Installa", install.getText().toString());
        install.performClick();
        Intent store = started(a);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=it.evrelio.mappe", store.getDataString());
    }
}
