/*
 * Lays out two children as a bottom sheet: the first is pinned under the top padding, and the
 * second is placed at a top computed from slideOffset. A ViewDragHelper moves that second child
 * vertically. Both touch handlers feed it events, and DragCallback clamps the position and turns
 * it back into slideOffset. onLayout reads slideOffset, so a relayout keeps the panel where the
 * drag left it. On release the helper animates to one end, and computeScroll advances that
 * animation frame by frame.
 */
package it.evrelio.paginebianche.slideup;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pannello che sale dal basso. Il primo figlio e' il contenuto principale, alto quanto il layout
 * meno l'altezza del pannello chiuso; il secondo e' il pannello: da chiuso ne resta visibile
 * l'altezza data a {@link #setPanelHeight(int)}, trascinato verso l'alto si apre fino alla sua
 * altezza intera.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Converted to pixels in the constructor and rounded to the nearest value: at density 2.0 this
     * gives 68 * 2 + 0.5 = 136.5, which is truncated to 136 px.
     */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;

    private int panelHeight;
    /** 0 = pannello chiuso, 1 = aperto */
    private float slideOffset;
    /**
     * Sensitivity 0.5 makes the helper's touch slop twice the system value, so a drag must travel
     * further before it counts.
     */
    private final ViewDragHelper dragHelper;
    /**
     * Where the current gesture went down and whether it landed on the panel; recorded on
     * ACTION_DOWN and read on each ACTION_MOVE.
     */
    private float initialX;
    private float initialY;
    private boolean downOnPanel;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        panelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback());
    }

    /**
     * Altezza visibile del pannello chiuso, in pixel.
     */
    public void setPanelHeight(int height) {
        panelHeight = height;
        // Both the content child's height and collapsedTop depend on panelHeight, so a new measure
        // and layout pass is needed.
        requestLayout();
    }

    private View getPanel() {
        // With fewer than two children there is no panel, and both touch handlers then return
        // false.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int collapsedTop() {
        // Top of the panel when only panelHeight of it shows: with a measured height of 1000, no
        // bottom padding and panelHeight 136, it is 864.
        return getMeasuredHeight() - getPaddingBottom() - panelHeight;
    }

    private int expandedTop() {
        View panel = getPanel();
        int top = getMeasuredHeight() - getPaddingBottom() - (panel != null ? panel.getMeasuredHeight() : 0);
        // The cap keeps the drag range from going negative: a 600 px panel gives 400, but a 100 px
        // panel would give 900, which is capped to 864, so the range is 0.
        return Math.min(top, collapsedTop());
    }

    private int topFor(float offset) {
        // Linear between the two ends: offset 0 gives collapsedTop and 1 gives expandedTop, so 0.5
        // with 864 and 400 gives 864 - 0.5 * 464 = 632.
        return (int) (collapsedTop() - offset * (collapsedTop() - expandedTop()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // The content child is shortened by panelHeight, never below 0, so the collapsed panel
            // does not cover it; the panel may use the whole inner height.
            int childHeight = i == 0 ? Math.max(0, innerHeight - panelHeight) : innerHeight;
            int heightSpec;
            if (lp.height == LayoutParams.WRAP_CONTENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST);
            } else if (lp.height >= 0 && i != 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(Math.min(lp.height, childHeight), MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            }
            // Any width other than WRAP_CONTENT, a fixed one included, becomes exactly the inner
            // width.
            int widthSpec = lp.width == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int top = i == 1 ? topFor(slideOffset) : getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (panel == null) {
            return false;
        }
        // Called on every event, before the switch, so the helper sees the ACTION_DOWN it needs to
        // track the gesture.
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                downOnPanel = dragHelper.isViewUnder(panel, (int) initialX, (int) initialY);
                break;
            case MotionEvent.ACTION_MOVE:
                // un trascinamento verticale partito sul pannello muove il pannello, anche se il
                // dito ne e' gia' uscito; i tocchi restano ai figli
                float dx = Math.abs(ev.getX() - initialX);
                float dy = Math.abs(ev.getY() - initialY);
                // With a touch slop of 16 px, a down on the panel followed by dy 20 and dx 5
                // captures the panel; dy 20 and dx 30 leaves the events to the children.
                if (!intercept && downOnPanel && dy > dragHelper.getTouchSlop() && dy > dx) {
                    dragHelper.captureChildView(panel, ev.getPointerId(0));
                    intercept = true;
                }
                break;
            default:
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (panel == null) {
            return false;
        }
        // Returning true keeps this view receiving the rest of the gesture; a down outside the
        // panel with no drag running returns false.
        dragHelper.processTouchEvent(ev);
        // il trascinamento parte solo da un tocco sul pannello
        return dragHelper.isViewUnder(panel, (int) ev.getX(), (int) ev.getY())
                || dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING;
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation started in onViewReleased and asks for another frame until
        // it ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getPanel();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero range lets the helper start vertical drags; the range is 0 when the panel
            // is no taller than panelHeight.
            return collapsedTop() - expandedTop();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(expandedTop(), Math.min(top, collapsedTop()));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = collapsedTop() - expandedTop();
            // The inverse of topFor: with ends 864 and 400, a top of 632 gives (864 - 632) / 464 =
            // 0.5; a zero range gives 0 instead of dividing by zero.
            slideOffset = range > 0 ? (float) (collapsedTop() - top) / range : 0f;
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // verso l'alto, o oltre meta' corsa, si apre; altrimenti si richiude
            boolean open = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            // A release with yvel 0 at offset 0.6 goes to expandedTop; any downward velocity goes
            // to collapsedTop whatever the offset. The movement itself runs through computeScroll.
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), open ? expandedTop() : collapsedTop());
            invalidate();
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }
}
