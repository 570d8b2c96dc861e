/*
 * Drives the app's start under Robolectric with a paused main looper. SplashActivity is built on a
 * launcher or deep-link intent, and the intent it starts is handed to a newly built MainActivity.
 * The test then checks the fragment in R.id.content_frame, the search pager and the drawer.
 * AppTestSupport.nextStarted idles the looper until the splash has started its next screen. The
 * stub server is started once for the whole class.
 */
package it.evrelio.paginebianche;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import it.evrelio.core.model.DrawerItem;
import it.evrelio.paginebianche.callmanager.PbCallDetectService;
import it.evrelio.paginebianche.fragment.FavouritesFragment;
import it.evrelio.paginebianche.fragment.HomeFragment;
import it.evrelio.paginebianche.fragment.RecentsFragment;
import it.evrelio.paginebianche.fragment.SeatInfoFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start of the app: launcher, home screen, drawer, links into MainActivity. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStartTest {

    /**
     * Runs once, before any test of the class.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Waits up to 10 s for the splash to start its next activity and requires MainActivity. It
     * then builds MainActivity on that same intent, so the splash's extras reach it. In paused
     * mode, work posted during setup runs only when the looper is idled, hence the idle before
     * returning.
     */
    private static MainActivity openFromSplash(Intent splashIntent) {
        Intent next = AppTestSupport.nextStarted(Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * The section on screen is whichever fragment sits in content_frame.
     */
    private static Fragment section(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void launcherOpensHomeWithSearchTabsAndServices() {
        MainActivity main = openFromSplash(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        assertTrue(section(main) instanceof HomeFragment);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Three search tabs, with the first one selected at launch.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        GridView services = (GridView) main.findViewById(R.id.grid_view_services);
        assertTrue(services.getAdapter().getCount() > 0);
        assertEquals(main.getString(R.string.section_home), main.getTitle().toString());
    }

    @Test
    public void drawerSwitchesSections() {
        // Built directly on an empty intent, without going through the splash.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        Class<?>[] sections = {HomeFragment.class, RecentsFragment.class, FavouritesFragment.class, SeatInfoFragment.class};

        // The order 1, 2, 3, 0 ends back on home. Each position indexes both the sections array
        // and the drawer adapter.
        for (int position : new int[]{1, 2, 3, 0}) {
            // performItemClick needs a row view; getView with a null convertView builds one.
            drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(sections[position].isInstance(section(main)));
            assertEquals(((DrawerItem) drawer.getAdapter().getItem(position)).getItemName(), main.getTitle().toString());
            assertEquals(position, drawer.getCheckedItemPosition());
        }
    }

    @Test
    public void numberSearchLinkOpensNumberTab() {
        // This link must leave the pager on index 1 rather than the default 0.
        MainActivity main = openFromSplash(new Intent(Intent.ACTION_VIEW, Uri.parse("directory://cerca-da-numero")));

        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void incomingCallLinkOpensRecents() {
        // The intent comes from the service itself and goes straight to MainActivity, with no
        // splash in between.
        Intent link = Robolectric.setupService(PbCallDetectService.class).getMainIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(section(main) instanceof RecentsFragment);
    }
}
