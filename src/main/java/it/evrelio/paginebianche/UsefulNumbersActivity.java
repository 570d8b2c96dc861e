/*
 * Hosts the useful-numbers fragment in R.id.frame_useful_numbers and passes the launching intent's
 * extras (request, response and category from the splash) as its arguments. onCreate calls
 * showFragment only when no fragment with the class's canonical name as tag is found. This keeps a
 * recreated activity from adding a second copy. onNewIntent shows the fragment again with the new
 * intent's extras.
 */
package it.evrelio.paginebianche;

import android.content.Intent;
import android.os.Bundle;

import it.evrelio.paginebianche.fragment.UsefulNumbersFragment;

/**
 * Activity che implementa il fragment {@link UsefulNumbersFragment}
 */
public class UsefulNumbersActivity extends BaseActivity {
    /*
     * (non-Javadoc)
     *
     * @see it.evrelio.paginebianche.BaseActivity#onCreate(android.os.Bundle)
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useful_numbers);
        // inizializzo activity e aggancio il fragment
        String onCreateFragmentTag = UsefulNumbersFragment.class.getCanonicalName();
        if (getSupportFragmentManager().findFragmentByTag(onCreateFragmentTag) == null) {
            this.showFragment(onCreateFragmentTag, this.getIntent().getExtras(), R.id.frame_useful_numbers);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the new intent's extras, not the original ones from onCreate.
        Bundle args = intent.getExtras();
        // inizializzo activity e aggancio il fragment
        this.showFragment(UsefulNumbersFragment.class.getCanonicalName(), args, R.id.frame_useful_numbers);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        // Only delegates, so BaseActivity still starts and stops analytics tracking.
        super.onResume();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

}
