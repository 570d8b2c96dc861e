package it.evrelio.core.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

/**
 * Extension of {@link ClearableAutoCompleteTextView} that adds a delay to the process of filtering the shown
 * items.
 *
 */
public class DelayedAutoCompleteTextView extends ClearableAutoCompleteTextView {

  public DelayedAutoCompleteTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  Handler handler = new Handler();
  Runnable filterRunnable;

  @Override
  protected void performFiltering(final CharSequence text, final int keyCode) {
    // Each call cancels the pending filter, so filtering runs only after 400 ms with no further
    // input.
    handler.removeCallbacks(filterRunnable);
    filterRunnable = new Runnable() {

      public void run() {
        // This calls the superclass filtering, not this override, which would schedule itself
        // again.
        DelayedAutoCompleteTextView.super.performFiltering(text, keyCode);
      }
    };

    handler.postDelayed(filterRunnable, /* delay = */ 400 /* ms */);
  }

}
