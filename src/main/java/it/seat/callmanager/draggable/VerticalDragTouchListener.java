/*
 * Adds vertical dragging on top of a wrapped listener that sees every event first, in
 * DraggableDialog the horizontal swipe-to-dismiss handler. A touch down records the start Y and
 * reports it through onDragStart. Once a move passes the touch slop, dragging stays on until up or
 * cancel, and every move calls onDragMove. When the wrapped listener neither consumes nor
 * intercepts, the view's alpha dims to 0.8 during the press and returns to 1.0 on release.
 */
package it.seat.callmanager.draggable;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class VerticalDragTouchListener extends ForwardingTouchListener {

    private final float touchSlop;
    private float startY;
    /**
     * Stays true from the first move past the slop until up or cancel, so small later moves still
     * drag.
     */
    private boolean dragging;
    private DragCallbacks callbacks;

    /**
     * <p>
     * Callbacks are used to communicate with the view that is being manipulated.
     * </p>
     */
    public interface DragCallbacks {

        Context getContext();

        void setAlpha(float alpha);

        void onDragStart(float startY);

        void onDragMove(float startY, float currentY);

    }

    /**
     * @param callbacks the callbacks of the dragged view
     * @param delegate  the listener that receives every event first
     */
    public VerticalDragTouchListener(final DragCallbacks callbacks, final ExtendedTouchListener delegate) {
        super(delegate);
        ViewConfiguration config = ViewConfiguration.get(callbacks.getContext());
        touchSlop = config.getScaledTouchSlop();
        this.callbacks = callbacks;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(motionEvent);
                break;
        }
        // Intercepts either for a vertical drag or when the wrapped listener wants the gesture,
        // such as a horizontal swipe.
        return isDragging(motionEvent) || super.onInterceptTouchEvent(motionEvent);
    }

    private void recordTouchDown(final MotionEvent motionEvent) {
        startY = motionEvent.getRawY();
        callbacks.onDragStart(startY);
    }

    /**
     * <p>
     * Performs the drag.
     * </p>
     */
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // The wrapped listener gets the event before the drag logic runs.
        boolean consumed = super.onTouch(view, motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(motionEvent);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before handleTouchFallback runs, so the fallback sees the release and
                // restores full alpha.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging(motionEvent)) {
                    dragging = true;
                    callbacks.onDragMove(startY, motionEvent.getRawY());
                }
                break;
            default:
                break;
        }
        if (!consumed) {
            handleTouchFallback(motionEvent);
        }
        // The event counts as handled if a drag is active or the wrapped listener consumed it.
        return dragging || consumed;
    }

    /**
     * <p>
     * Update alpha based on events. We only do this if this event has not been processed
     * by super.onTouch.
     * </p>
     *
     * @param motionEvent the event
     */
    private void handleTouchFallback(final MotionEvent motionEvent) {
        if (!super.onInterceptTouchEvent(motionEvent)) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    callbacks.setAlpha(0.8f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves within the slop leave alpha as it is.
                    if (!dragging) {
                        return;
                    }
                    callbacks.setAlpha(0.8f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    callbacks.setAlpha(1.0f);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Example: slop 8, startY 100; rawY 105 differs by 5 and is no drag, while rawY 110 differs by
     * 10 and starts one. Once dragging is set, any distance counts.
     */
    private boolean isDragging(final MotionEvent motionEvent) {
        float yDiff = motionEvent.getRawY() - startY;
        return dragging || Math.abs(yDiff) > touchSlop;
    }
}
