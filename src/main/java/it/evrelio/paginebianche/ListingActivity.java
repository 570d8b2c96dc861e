/*
 * Shows search results in up to three panes: the ListingFragment, a ListingOnMapFragment, and a
 * DetailFragment when the extras carry "index". Every pane gets the same intent extras. When
 * started with a "source" extra it sends a start-page statistics request, and each onStart records
 * a "VISITA"/"Listato" analytics event. onNewIntent shows the panes again with the new extras and
 * refreshes the options menu.
 */
package it.evrelio.paginebianche;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.paginebianche.fragment.DetailFragment;
import it.evrelio.paginebianche.fragment.ListingFragment;
import it.evrelio.paginebianche.fragment.ListingOnMapFragment;
import it.evrelio.paginebianche.utils.AnalyticsManager;

import java.util.Locale;

public class ListingActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing);

        // With an "index" extra the response is read from "listing", otherwise from "response".
        // The map branch below reads response.hasResults() without a null check, so the chosen
        // extra must be present whenever that branch runs.
        PBListingResponse response = getIntent().getExtras().get("index") != null ? (PBListingResponse)
                getIntent().getExtras().get("listing") :
                (PBListingResponse) getIntent().getExtras().get("response");

        String tag = ListingFragment.class.getCanonicalName();

        if (getSupportFragmentManager().findFragmentByTag(tag) == null)
            showFragment(tag, getIntent().getExtras(), R.id.listing);
        // Only layouts that define a listing_on_map view get a map pane; in the others the whole
        // map block is skipped.
        boolean showMap = findViewById(R.id.listing_on_map) != null;
        tag =ListingOnMapFragment.class.getCanonicalName();
        // The inner if/else runs only when no map fragment with this tag exists yet. After
        // re-creation with a restored fragment, the visibility of the map and the dividers is left
        // unchanged.
        if (showMap && getSupportFragmentManager().findFragmentByTag(tag) == null)
            if (response.hasResults())
            {
                showFragment(tag, getIntent().getExtras(), R.id.listing_on_map);

                // The is_landscape resource picks the divider: the vertical one in landscape, the
                // horizontal one otherwise.
                if (getResources().getBoolean(R.bool.is_landscape))
                    findViewById(R.id.vertical_layout_divider).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.horizontal_layout_divider).setVisibility(View.VISIBLE);


                findViewById(R.id.listing_on_map).setVisibility(View.VISIBLE);
            }
            else
            {
                // Without results, both the divider and the map container are hidden and no map
                // fragment is shown.
                if (getResources().getBoolean(R.bool.is_landscape))
                    findViewById(R.id.vertical_layout_divider).setVisibility(View.GONE);
                else
                    findViewById(R.id.horizontal_layout_divider).setVisibility(View.GONE);


                findViewById(R.id.listing_on_map).setVisibility(View.GONE);
            }

        tag =DetailFragment.class.getCanonicalName();
        // The detail pane is shown whenever "index" is present, without checking for an existing
        // DetailFragment.
        if (getIntent().getExtras().get("index") != null)
        {
            showFragment(DetailFragment.class.getCanonicalName(), getIntent().getExtras(), R.id.detail);
            findViewById(R.id.detail_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.toggle_layout_divider).setVisibility(View.VISIBLE);
        }

        // Set parameter for SHINYSTAT
        if (getIntent().getExtras().get("source") != null)
        {
            Request statReq = new AndroidShinystatRequest();
            statReq.setParam("PAG", "START");
            statReq.setParam("LISTING", "0");
            statReq.setParam("FONTE", "LANCIO");

            statReq.setParam("COSA", Locale.getDefault().getLanguage());
            statReq.setParam("SA", "1");
            // This replaces the FONTE value set above, so the request carries the text of the
            // "source" extra.
            statReq.setParam("FONTE", getIntent().getStringExtra("source"));
            new StringTask("http.shinystat").startRequest(statReq);
        }

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        Bundle b = intent.getExtras();

        // Unlike onCreate, the map fragment below is shown whenever its container exists,
        // regardless of results, and no visibility is changed.
        showFragment(ListingFragment.class.getCanonicalName(), b, R.id.listing);

        if (findViewById(R.id.listing_on_map) != null)
            showFragment(ListingOnMapFragment.class.getCanonicalName(), b, R.id.listing_on_map);
        // b is checked for null only here; the two showFragment calls above pass it as it is.
        if (b != null && b.get("index") != null)
        {
            showFragment(DetailFragment.class.getCanonicalName(), b, R.id.detail);
            findViewById(R.id.detail_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.toggle_layout_divider).setVisibility(View.VISIBLE);
        }
        // Asks the framework to rebuild the options menu so it reflects the new intent.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every onStart, including each return to this activity from another one.
        AnalyticsManager.getInstance().track(new AnalyticsManager.Event("VISITA", "Listato", null));
    }
}
