/*
 * Passes intercept decisions and touch events straight to a wrapped ExtendedTouchListener, so
 * subclasses can override either method and call super to keep the wrapped listener's behaviour.
 */
package it.seat.callmanager.draggable;

import android.view.MotionEvent;
import android.view.View;

public abstract class ForwardingTouchListener implements ExtendedTouchListener {

    private final ExtendedTouchListener delegate;

    public ForwardingTouchListener(final ExtendedTouchListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return delegate.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        return delegate.onTouch(view, event);
    }

}
