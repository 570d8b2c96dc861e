package it.evrelio.paginebianche;

import android.content.Intent;
import android.os.Bundle;

import it.evrelio.paginebianche.fragment.PlacesFragment;

/**
 * Activity che implementa il fragment {@link PlacesFragment}: schede dei prefissi italiani e internazionali; l'extra "places" va alla scheda internazionale
 */
public class PrefixActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // inizializzo activity e aggancio il fragment
        String onCreateFragmentTag = PlacesFragment.class.getCanonicalName();
        if (getSupportFragmentManager().findFragmentByTag(onCreateFragmentTag) == null) {
            this.showFragment(onCreateFragmentTag, this.getIntent().getExtras(), R.id.fragment);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle args = intent.getExtras();
        // inizializzo activity e aggancio il fragment
        this.showFragment(PlacesFragment.class.getCanonicalName(), args, R.id.fragment);
    }
}
