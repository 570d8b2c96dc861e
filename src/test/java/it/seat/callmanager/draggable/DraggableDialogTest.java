/*
 * Drives DraggableDialog with synthetic touch events in two gestures. One is a short, quick
 * sideways fling; the other is a vertical drag that the system cancels, followed by a tap on the
 * close view. Each test starts from a shown dialog that holds one 200-pixel-high close view, with
 * a listener that records the dismissal. The looper is paused, so settle advances main-thread time
 * to let animations and the dismissal run.
 */
package it.seat.callmanager.draggable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

/** The caller card's floating dialog under the finger: swiped away sideways, dragged up and down, closed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DraggableDialogTest {

    private DraggableDialog dialog;
    /**
     * Set by the dismiss listener and checked after settling.
     */
    private boolean dismissed;
    /**
     * Start time of the current gesture, shared by all of its events.
     */
    private long downTime;

    @Before
    public void setUp() {
        dialog = new DraggableDialog(RuntimeEnvironment.getApplication());
        View close = new View(dialog.getContext());
        // Full width and 200 px high, so a touch at y 100 lands on it.
        close.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        dialog.addView(close);
        dialog.setCloseView(close);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dismissed = true;
            }
        });
        dialog.show();
        // Shown and laid out before any touch, so getWidth is known to the first test.
        shadowOf(getMainLooper()).idle();
    }

    /** One finger event at (x, y) of the dialog, t ms after the gesture's start */
    private void touch(int action, float x, float y, long t) {
        if (action == MotionEvent.ACTION_DOWN) {
            // Each ACTION_DOWN moves to the next whole second: 0 becomes 1000 and 1000 becomes
            // 2000. This way a new gesture never starts before the previous one's events.
            downTime = 1000 * (downTime / 1000 + 1);
        }
        // The event time is downTime + t, so t is relative to the start of the gesture. The meta
        // state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + t, action, x, y, 0);
        dialog.dispatchTouchEvent(event);
        event.recycle();
    }

    private void settle() {
        // Advances the paused main looper by 2 seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aQuickShortFlingSidewaysDismissesIt() {
        // The fling travels 60 px, from x 50 to 110. This check makes sure that is less than half
        // the width, so only the fling's speed can dismiss the dialog.
        assertTrue("the fling is shorter than half the width", 60 < dialog.getWidth() / 2);
        touch(MotionEvent.ACTION_DOWN, 50, 100, 0);
        // The finger moves 20 px every 10 ms, a sideways speed of 2 px per ms.
        touch(MotionEvent.ACTION_MOVE, 70, 100, 10);
        touch(MotionEvent.ACTION_MOVE, 90, 100, 20);
        touch(MotionEvent.ACTION_UP, 110, 100, 30);
        settle();

        assertTrue("a fling not dismissed", dismissed);
    }

    @Test
    public void aDragCancelledBySystemLeavesTheCloseButtonWorking() {
        touch(MotionEvent.ACTION_DOWN, 50, 100, 0);
        // Moving straight down by 30 px every 100 ms drags the dialog, which dims to 0.8 while
        // dragged.
        touch(MotionEvent.ACTION_MOVE, 50, 130, 100);
        touch(MotionEvent.ACTION_MOVE, 50, 160, 200);
        assertEquals(0.8f, dialog.getAlpha(), 0f);

        // A cancel must end the drag and restore full opacity.
        touch(MotionEvent.ACTION_CANCEL, 50, 160, 300);
        assertEquals(1f, dialog.getAlpha(), 0f);

        // A new gesture, a tap at (50, 100) on the close view. It closes the dialog only if the
        // cancelled drag left no drag state behind.
        touch(MotionEvent.ACTION_DOWN, 50, 100, 0);
        touch(MotionEvent.ACTION_UP, 50, 100, 50);
        settle();
        assertTrue("the close button did not close it", dismissed);
    }
}
