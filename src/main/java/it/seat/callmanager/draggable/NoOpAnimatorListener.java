package it.seat.callmanager.draggable;

import android.support.v4.a.b;
import android.support.v4.a.g;

/**
 * <p>
 * An animation listener with empty implementations of the interface methods.
 * </p>
 */
class NoOpAnimatorListener implements b {

    @Override
    public void a(final g animation) {
    }

    @Override
    public void b(final g animation) {
    }

    @Override
    public void c(final g animation) {
    }

    @Override
    public void d(final g animation) {
    }

}
