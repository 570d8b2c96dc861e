/*
 * Hosts a DetailOnMapFragment in the single-fragment layout, passing it the intent extras.
 * onResume and onPause only delegate to the superclass.
 */
package it.evrelio.paginebianche;

import android.content.Intent;
import android.os.Bundle;

import it.evrelio.paginebianche.fragment.DetailOnMapFragment;

public class DetailOnMapActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        String tag = DetailOnMapFragment.class.getCanonicalName();

        // Skips showing when a fragment with this tag already exists, as after re-creation.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null)
            showFragment(tag, getIntent().getExtras(), R.id.fragment);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent always calls showFragment with its own extras, without the tag check.
        showFragment(DetailOnMapFragment.class.getCanonicalName(), intent.getExtras(), R.id.fragment);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
