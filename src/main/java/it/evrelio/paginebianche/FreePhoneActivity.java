/*
 * Hosts a FreephoneFragment in the frame_freephone container, passing it the intent extras.
 * onResume and onPause only delegate to the superclass.
 */
package it.evrelio.paginebianche;

import android.content.Intent;
import android.os.Bundle;

import it.evrelio.paginebianche.fragment.FreephoneFragment;

public class FreePhoneActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freephone);

        String tag = FreephoneFragment.class.getCanonicalName();

        // No fragment is shown when one with this tag already exists, as after re-creation.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null)
            showFragment(tag, getIntent().getExtras(), R.id.frame_freephone);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extra = intent.getExtras();
        String tag = FreephoneFragment.class.getCanonicalName();

        // Always calls showFragment with the new intent's extras, without checking for an existing
        // fragment.
        showFragment(tag, extra, R.id.frame_freephone);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
