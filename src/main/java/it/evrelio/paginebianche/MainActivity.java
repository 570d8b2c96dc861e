/*
 * Hosts a side drawer that switches the content frame among four sections, with one fragment per
 * section. markSection keeps currentSection, the drawer highlight and the title in step. The first
 * section comes from the launch intent's data path. A later intent either passes fresh arguments
 * to the open section other than Home or swaps sections. After recreation the saved index is only
 * re-marked, not shown again.
 */
package it.evrelio.paginebianche;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.evrelio.core.model.DrawerItem;
import it.evrelio.paginebianche.adapter.DrawerAdapter;
import it.evrelio.paginebianche.fragment.FavouritesFragment;
import it.evrelio.paginebianche.fragment.HomeFragment;
import it.evrelio.paginebianche.fragment.RecentsFragment;
import it.evrelio.paginebianche.fragment.SeatInfoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity principale: menu laterale sulle sezioni Cerca (0), Recenti (1),
 * Preferiti (2) e Info (3).
 * <p>
 * Extra letti: "page" (scheda di ricerca della home: 1 numero, 2 indirizzo),
 * "where" (localita' passata al form di ricerca). Il link
 * paginebianche://deeplink/recents/... apre i Recenti.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * These values are also drawer row positions. onItemClick passes the row position straight to
     * showSection, and markSection indexes drawerItems with it, so drawer_items must list the
     * sections in this order.
     */
    public static final int SECTION_HOME = 0;
    public static final int SECTION_RECENTS = 1;
    public static final int SECTION_FAVOURITES = 2;
    public static final int SECTION_INFO = 3;

    /**
     * Bundle key under which onSaveInstanceState stores currentSection for onCreate to read back.
     */
    private static final String CURRENT_SECTION = "MainActivity.section";

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private List<DrawerItem> drawerItems;
    private DrawerAdapter drawerAdapter;
    private int currentSection = SECTION_HOME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        // The loop runs over the names' length, so drawer_icons needs at least as many entries as
        // drawer_items, or icons[i] throws ArrayIndexOutOfBoundsException.
        String[] names = getResources().getStringArray(R.array.drawer_items);
        String[] icons = getResources().getStringArray(R.array.drawer_icons);
        drawerItems = new ArrayList<DrawerItem>();
        for (int i = 0; i < names.length; i++) {
            drawerItems.add(new DrawerItem(names[i], icons[i]));
        }
        drawerAdapter = new DrawerAdapter(this, R.layout.component_drawer_item, drawerItems);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(this);

        // Registered as a drawer listener so the action bar icon follows the drawer's slides;
        // onPostCreate and onConfigurationChanged keep it in sync.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        // On a fresh start the section comes from the launch intent: for example, a data path
        // /recents/123 opens Recents, and anything else opens Home.
        if (savedInstanceState == null) {
            showSection(sectionOf(getIntent()));
        } else {
            // il fragment della sezione e' ripristinato dal FragmentManager
            markSection(savedInstanceState.getInt(CURRENT_SECTION, SECTION_HOME));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after the restored state is applied, so the icon matches whether the drawer is
        // open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int section = sectionOf(intent);
        // mergeArguments can be used only when this fragment is a BaseFragment; otherwise the
        // section is rebuilt.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // la sezione gia' aperta riceve i nuovi argomenti
        if (section == currentSection && section != SECTION_HOME && current instanceof BaseFragment) {
            ((BaseFragment) current).mergeArguments(argumentsOf(section));
        } else {
            // Here the section's fragment is replaced, for example when a Recents link arrives
            // while Favourites is open, or on any intent for Home.
            showSection(section);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_SECTION, currentSection);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // il tasto home apre e chiude il menu laterale
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does the usual back
        // handling run.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showSection(position);
    }

    /**
     * Mostra una sezione nel contenuto e la seleziona nel menu.
     *
     * @param section SECTION_HOME, SECTION_RECENTS, SECTION_FAVOURITES o SECTION_INFO
     */
    public void showSection(int section) {
        String tag;
        switch (section) {
            case SECTION_RECENTS:
                tag = RecentsFragment.class.getCanonicalName();
                break;
            case SECTION_FAVOURITES:
                tag = FavouritesFragment.class.getCanonicalName();
                break;
            case SECTION_INFO:
                tag = SeatInfoFragment.class.getCanonicalName();
                break;
            default:
                // Any other value, such as -1, falls back to Home, and section is reset so that
                // markSection and argumentsOf get a valid index.
                section = SECTION_HOME;
                tag = HomeFragment.class.getCanonicalName();
                break;
        }
        // The fragment's canonical class name serves as its tag. The drawer closes last, after the
        // content and the highlight are updated.
        showFragment(tag, argumentsOf(section), R.id.content_frame);
        markSection(section);
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Seleziona una scheda di ricerca della home (0 nome, 1 numero, 2 indirizzo).
     */
    public void selectTab(int tab) {
        // The pager is looked up on each call, so a view with id pager must be in the current
        // layout; findViewById returns null otherwise.
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setCurrentItem(tab);
    }

    private void markSection(int section) {
        currentSection = section;
        // Only the item at the section index is selected, and the adapter is then told to redraw
        // its rows.
        for (int i = 0; i < drawerItems.size(); i++) {
            drawerItems.get(i).setSelected(i == section);
        }
        drawerAdapter.notifyDataSetChanged();
        drawerList.setItemChecked(section, true);
        // The title comes from that drawer item; for example, section 1 shows the second name of
        // drawer_items.
        setTitle(drawerItems.get(section).getItemName());
    }

    /** Gli extra dell'intent vanno alla home (page, where); i Recenti aprono le chiamate ricevute */
    private Bundle argumentsOf(int section) {
        switch (section) {
            case SECTION_HOME:
                // Home receives every extra of the activity's current intent, such as page and
                // where.
                return getIntent().getExtras();
            case SECTION_RECENTS:
                return RecentsFragment.newArguments(this);
            default:
                // Favourites and Info receive no arguments.
                return null;
        }
    }

    /**
     * Only a data URI whose path starts with /recents selects Recents; no data, a null path or any
     * other path gives Home.
     */
    private static int sectionOf(Intent intent) {
        Uri data = intent.getData();
        if (data != null && data.getPath() != null && data.getPath().startsWith("/recents")) {
            return SECTION_RECENTS;
        }
        return SECTION_HOME;
    }
}
