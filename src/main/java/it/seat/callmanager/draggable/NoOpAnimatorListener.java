package it.seat.callmanager.draggable;

import android.animation.Animator;

/**
 * <p>
 * An animation listener with empty implementations of the interface methods.
 * </p>
 */
class NoOpAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(final Animator animation) {
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {
    }

}
