/*
 * Shows a DetailFragment in the single-fragment layout, built from the intent extras. When the
 * extras contain "fromwidget", it also sends a start-page statistics request that carries the
 * device language.
 */
package it.evrelio.paginebianche;

import android.content.Intent;
import android.os.Bundle;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.paginebianche.fragment.DetailFragment;

import java.util.Locale;

public class DetailActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        String tag = DetailFragment.class.getCanonicalName();

        // If the fragment manager already holds a fragment with this tag, as after the activity is
        // re-created, no second one is shown.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null)
            showFragment(tag, getIntent().getExtras(), R.id.fragment);

        // Sets shinystat parameters when launched from the widget
        if (getIntent().getExtras().get("fromwidget") != null)
        {
            Request statReq = new AndroidShinystatRequest();
            statReq.setParam("PAG", "START");
            statReq.setParam("LISTING", "0");
            // COSA gets the default locale's language code, for example "it" or "en".
            statReq.setParam("COSA", Locale.getDefault().getLanguage());
            statReq.setParam("SA", "1");
            statReq.setParam("FONTE", "NOTIFICA");
            new StringTask("http.shinystat").startRequest(statReq);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Calls showFragment with the new intent's extras without the tag check. Unlike onCreate,
        // it sends no statistics request.
        showFragment(DetailFragment.class.getCanonicalName(), intent.getExtras(), R.id.fragment);
    }
}
