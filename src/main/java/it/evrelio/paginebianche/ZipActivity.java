package it.evrelio.paginebianche;

import android.content.Intent;
import android.os.Bundle;

import it.evrelio.paginebianche.fragment.ZipFragment;

/**
 * Activity che implementa il fragment {@link ZipFragment}
 */
public class ZipActivity extends BaseActivity {
    /*
     * (non-Javadoc)
     *
     * @see it.evrelio.paginebianche.BaseActivity#onCreate(android.os.Bundle)
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zip);
        // inizializzo activity e aggancio il fragment
        String onCreateFragmentTag = ZipFragment.class.getCanonicalName();
        if (getSupportFragmentManager().findFragmentByTag(onCreateFragmentTag) == null) {
            this.showFragment(onCreateFragmentTag, this.getIntent().getExtras(), R.id.frame_zip);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle args = intent.getExtras();
        // inizializzo activity e aggancio il fragment
        this.showFragment(ZipFragment.class.getCanonicalName(), args, R.id.frame_zip);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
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
