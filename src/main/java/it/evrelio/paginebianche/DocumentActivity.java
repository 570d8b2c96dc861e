/*
 * Hosts a DocumentListFragment in the frame_document container, passing it the intent extras.
 * onResume and onPause only delegate to the superclass.
 */
package it.evrelio.paginebianche;

import android.content.Intent;
import android.os.Bundle;

import it.evrelio.paginebianche.fragment.DocumentListFragment;

public class DocumentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);

        String tag = DocumentListFragment.class.getCanonicalName();

        // A fragment with this tag may already exist after re-creation, and then none is added.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null)
            showFragment(tag, getIntent().getExtras(), R.id.frame_document);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extra = intent.getExtras();
        String tag = DocumentListFragment.class.getCanonicalName();

        // Unlike onCreate, this always calls showFragment, using the new intent's extras.
        showFragment(tag, extra, R.id.frame_document);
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
