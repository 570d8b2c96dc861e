/*
 * Checks that DelayedAutoCompleteTextView holds back filtering after typing. After 300 ms on the
 * main looper's clock the adapter still lists all three cities; after 400 ms in total the filter
 * "M" has cut the list to Milano and Modena.
 */
package it.evrelio.core.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelayedAutoCompleteTextViewTest {

    @Test
    public void typingFiltersTheListOnlyAfterThePause() throws InterruptedException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DelayedAutoCompleteTextView field = new DelayedAutoCompleteTextView(activity, null);
        activity.setContentView(field);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, new String[]{"Milano", "Modena", "Roma"});
        field.setAdapter(adapter);
        field.setThreshold(1);

        field.setText("M");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(3, adapter.getCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // ArrayAdapter filters on a worker thread and posts the result to the main looper. The
        // loop therefore sleeps and idles up to 100 times, about 2 seconds, until the count drops
        // to 2.
        for (int i = 0; i < 100 && adapter.getCount() != 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, adapter.getCount());
    }
}
