/*
 * Shows PrefixFragment for the places list from the launch intent. It is added only when no
 * fragment with its tag exists, so a recreated activity keeps the restored one.
 */
package it.evrelio.paginebianche;

import android.os.Bundle;

import it.evrelio.mobile.core.model.Place;
import it.evrelio.paginebianche.fragment.PrefixFragment;

import java.util.ArrayList;

/**
 * Activity che implementa il fragment {@link PrefixFragment} (prefissi
 * internazionali) sui paesi dell'extra "places"
 */
public class PrefixForActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // inizializzo activity e aggancio il fragment
        String onCreateFragmentTag = PrefixFragment.class.getCanonicalName();
        if (getSupportFragmentManager().findFragmentByTag(onCreateFragmentTag) == null) {
            // The cast is unchecked, and a missing extra yields null, which is passed on to
            // newInstance.
            ArrayList<Place> places = (ArrayList<Place>) getIntent().getSerializableExtra("places");
            // attachFragment also receives every intent extra as arguments, the class name as tag
            // and the container id.
            attachFragment(PrefixFragment.newInstance(1, this, places), getIntent().getExtras(),
                    onCreateFragmentTag, R.id.fragment, null, false);
        }
    }
}
