package it.seat.callmanager.draggable;

import android.view.MotionEvent;
import android.view.View;

public interface ExtendedTouchListener extends View.OnTouchListener {

    /**
     * Decides whether a touch event should be intercepted.
     *
     * @param ev the event to check
     * @return true to intercept the event
     */
    boolean onInterceptTouchEvent(MotionEvent ev);

}
