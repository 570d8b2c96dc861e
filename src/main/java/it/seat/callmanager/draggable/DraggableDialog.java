/*
 * Hosts a single child view in its own system overlay window that the user can drag vertically and
 * swipe sideways to dismiss. show() builds the window parameters, either restoring a saved
 * position or centering the window, then adds the view to the WindowManager and installs a
 * VerticalDragTouchListener wrapping swipeHandler. Vertical drags arrive through dragCallbacks as
 * setOffset and dragBy calls, which move the window's y. dismiss() removes the window and stores a
 * dragged position in SettingsConfig for the next show(). The detached flag and a non-null
 * windowManager together mark the shown state, and most operations do nothing outside it.
 */
package it.seat.callmanager.draggable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import it.seat.callmanager.CallUtils;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.resources.R;

public class DraggableDialog extends FrameLayout implements DialogInterface {

    private WindowManager windowManager;
    private DialogLayoutParams layoutParams;
    /**
     * Screen bounds measured in show(); dragBy uses the height to keep the window on screen.
     */
    private Point screenSize;
    private boolean detached;
    /**
     * Reused buffer for getLocationOnScreen, so a drag allocates no new array per move.
     */
    private int[] location = new int[2];
    private DialogInterface.OnDismissListener dismissListener;
    private ForwardingTouchListener touchHandler;

    final SwipeDismissTouchListener swipeHandler = new SwipeDismissTouchListener(
            this,
            null,
            new SwipeDismissTouchListener.DismissCallback() {
                @Override
                public void onDismissed(final View view, final Object o) {
                    // Hide the view before the swipe listener restores its alpha and translation.
                    setVisibility(View.GONE);
                    DraggableDialog.this.onDismissed(true);
                }
            });

    final VerticalDragTouchListener.DragCallbacks dragCallbacks = new VerticalDragTouchListener.DragCallbacks() {
        @Override
        public Context getContext() {
            return DraggableDialog.this.getContext();
        }

        @Override
        public void setAlpha(final float alpha) {
            ViewCompat.setAlpha(DraggableDialog.this, alpha);
        }

        @Override
        public void onDragStart(final float startY) {
            DraggableDialog.this.setOffset(startY);
        }

        @Override
        public void onDragMove(final float startY, final float currentY) {
            DraggableDialog.this.dragBy(currentY);
        }
    };

    public DraggableDialog(final Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        detached = true;
    }

    @Override
    public void addView(final View child) {
        // Any previous child is removed first, so the dialog holds one content view at a time.
        removeAllViews();
        super.addView(child);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        getLocationOnScreen(location);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        dismissListener = null;
    }

    public void setCloseView(final View closeView) {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onDismissed(false);
            }
        });
    }

    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        // windowManager is only non-null between show() and dismiss(), so a second show() while
        // the dialog is shown adds nothing.
        if (detached && windowManager == null) {
            // Must run before addView because it is what assigns windowManager.
            layoutParams = getDraggableLayoutParams();
            windowManager.addView(this, layoutParams);
            installTouchListener();
        }
    }

    public void cancel() {
        dismiss();
    }

    public void dismiss() {
        if (!detached && windowManager != null) {
            removeTouchListener();
            windowManager.removeView(this);
            // With CENTER gravity the window was never dragged, so no position is stored and the
            // next show() centers it again.
            if (layoutParams.gravity == Gravity.NO_GRAVITY) {
                SettingsConfig.getInstance().set("DraggableDialog.position.x", layoutParams.x);
                SettingsConfig.getInstance().set("DraggableDialog.position.y", layoutParams.y);
            }
        }
        // Reset even when nothing was shown, so a later show() can add the window again.
        windowManager = null;
        detached = true;
    }

    /**
     * Clearing the listener afterwards means it is called at most once per show.
     */
    void onDismissed(final boolean animated) {
        dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
        dismissListener = null;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Only intercepts while the window is shown; touchHandler exists only after
        // installTouchListener.
        return !detached && windowManager != null && touchHandler.onInterceptTouchEvent(ev);
    }

    private DialogLayoutParams getDraggableLayoutParams() {
        Context context = getContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        getScreenSizes();
        layoutParams = new DialogLayoutParams();
        // Not focusable, so key input goes to whatever is underneath; the other flags let the
        // dialog show over the lock screen and keep the screen on.
        layoutParams.flags =
                  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        layoutParams.format = PixelFormat.TRANSPARENT;

        // The window type depends on whether the overlay permission is granted.
        if (CallUtils.canDrawOverlays(context)) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams.windowAnimations = android.R.style.Animation_Translucent;

        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if (isTablet) {
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // -1 means no stored position; both coordinates must be present to restore one.
        int prevX = SettingsConfig.getInstance().get("DraggableDialog.position.x", -1);
        int prevY = SettingsConfig.getInstance().get("DraggableDialog.position.y", -1);
        if (prevX != -1 && prevY != -1) {
            layoutParams.x = prevX;
            layoutParams.y = prevY;
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }
        return layoutParams;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void getScreenSizes() {
        screenSize = new Point();
        Display display = windowManager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(screenSize);
        } else {
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        }
    }

    /**
     * Stores the raw Y where the gesture began, the baseline the first dragBy measures from.
     */
    void setOffset(final float dragOffset) {
        if (!detached) {
            layoutParams.offset = dragOffset;
        }
    }

    void dragBy(final float dragOffset) {
        if (!detached) {
            // Refreshes the window's current top on screen, which the bounds check needs.
            getLocationOnScreen(location);
            int offset =
                    computeSnapOffset(layoutParams.offset, dragOffset, location[1],
                            getHeight(), screenSize.y);
            // NO_GRAVITY makes y an absolute position instead of an offset from the centered spot,
            // and marks the position for saving in dismiss().
            layoutParams.gravity = Gravity.NO_GRAVITY;
            layoutParams.y += offset;
            // The current Y becomes the new baseline, so each move applies only its own increment.
            layoutParams.offset = dragOffset;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    private void removeTouchListener() {
        setOnTouchListener(null);
    }

    private void installTouchListener() {
        touchHandler = new VerticalDragTouchListener(dragCallbacks, swipeHandler);
        setOnTouchListener(touchHandler);
    }

    /**
     * Returns the vertical step, or 0 if the step would push the window off screen. Example:
     * startY 300, currentY 320 gives offset 20; with currentTop 50 the new top is 70, inside
     * 0..1520 for a 400 px window on a 1920 px screen, so 20 is returned. With currentTop 1510 the
     * top would be 1530, so 0 is returned and the window stays put.
     */
    private int computeSnapOffset(final float startY, final float currentY,
                                  final float currentTop, final int currentHeight, final int containerHeight) {
        float offset = currentY - startY;
        int top = (int) (currentTop + offset);
        int snapTop =
                top < 0 || top > containerHeight - currentHeight ? 0 : (int) (offset);
        return snapTop;
    }

    /**
     * Window parameters that also carry the last raw touch Y of the drag.
     */
    private static class DialogLayoutParams extends WindowManager.LayoutParams {

        float offset;

    }

}
