package it.seat.callmanager.draggable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeDismissTouchListener implements ExtendedTouchListener {

    private long animationDuration;

    private View view;
    private Object token;

    private float translationX;
    private float downRawX;
    private int swipeWidth = 1;

    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private VelocityTracker velocityTracker;

    private boolean dragging;
    private DismissCallback callback;

    /**
     * Callback for when the user has indicated they are ready to dismiss the given view.
     */
    public interface DismissCallback {

        /**
         * Called when the user has indicated they would like to dismiss the item.
         *
         * @param dismissView the view that should be dismissed
         * @param token       the view's associated token
         */
        void onDismissed(View dismissView, Object token);
    }

    /**
     * The given {@code view} will be translated as the user swipes, and when the swipe completes,
     * the {@code callback} will be called.
     * <p>
     * The dismiss animations use the system's short animation time.
     *
     * @param view     the view to make dismissible
     * @param token    an optional token for this View to pass back to the callback when it is
     *                 dismissed
     * @param callback the callback to trigger when the user has indicated that she would like to
     *                 dismiss this view
     */
    public SwipeDismissTouchListener(final View view, final Object token, final DismissCallback callback) {
        final ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationDuration = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.view = view;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        boolean intercept = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                recordTouchDown(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float deltaX = ev.getRawX() - downRawX;
                if (dragging || Math.abs(deltaX) > touchSlop) {
                    intercept = true;
                }
                break;
            }
        }
        return intercept;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // offset because the view is translated during swipe
        event.offsetLocation(translationX, 0);

        if (swipeWidth < 2) {
            swipeWidth = view.getWidth();
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                recordTouchDown(event);
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }

                float deltaX = event.getRawX() - downRawX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float absVelocityX = Math.abs(velocityTracker.getXVelocity());
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    // a cancelled swipe dismisses nothing: the view goes back
                } else if (Math.abs(deltaX) > swipeWidth / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX) {
                    dismiss = true;
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                if (dismiss) {
                    ViewCompat.animate(view).translationX(dismissRight ? swipeWidth : -swipeWidth).alpha(0f).setDuration(animationDuration).setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final View view) {
                            animateDismiss();
                        }
                    });

                } else {
                    ViewCompat.animate(view).translationX(0f).alpha(1f).setDuration(animationDuration).setListener(null);
                }

                velocityTracker.recycle();
                velocityTracker = null;
                translationX = 0;
                downRawX = 0;
                dragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    break;
                }

                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downRawX;
                if (Math.abs(deltaX) > touchSlop) {
                    dragging = true;
                    if (view.getParent() != null) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // Cancel the view's own touch handling
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (dragging) {
                    translationX = deltaX;
                    ViewCompat.setTranslationX(view, deltaX);
                    ViewCompat.setAlpha(view, Math.max(0, Math.min(1, 1 - 2 * Math.abs(deltaX) / swipeWidth)));
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    private void recordTouchDown(final MotionEvent event) {
        downRawX = event.getRawX();
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    private void animateDismiss() {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int originalHeight = view.getHeight();
        // the view's height shrinks from its own to 1 px, then the callback runs
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1);
        animator.setDuration(animationDuration);
        animator.addListener(new NoOpAnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                callback.onDismissed(view, token);
                ViewCompat.setAlpha(view, 1f);
                ViewCompat.setTranslationX(view, 0f);
                lp.height = originalHeight;
                view.setLayoutParams(lp);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        animator.start();
    }

}
