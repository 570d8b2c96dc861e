package it.evrelio.paginebianche;

import android.content.Intent;
import android.os.Bundle;

import it.evrelio.paginebianche.fragment.SSNFragment;

/**
 * Activity che implementa il fragment {@link SSNFragment} (calcolo del codice fiscale)
 */
public class SSNActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // inizializzo activity e aggancio il fragment
        String onCreateFragmentTag = SSNFragment.class.getCanonicalName();
        if (getSupportFragmentManager().findFragmentByTag(onCreateFragmentTag) == null) {
            this.showFragment(onCreateFragmentTag, this.getIntent().getExtras(), R.id.fragment);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle args = intent.getExtras();
        // inizializzo activity e aggancio il fragment
        this.showFragment(SSNFragment.class.getCanonicalName(), args, R.id.fragment);
    }
}
