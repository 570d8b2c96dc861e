/*
 * Makes an indeterminate progress indicator from two stacked images that a flip animation turns
 * over and over. initViews adds the front and back images and builds one FlipAnimation that
 * repeats forever. The animation starts when the view is attached to a window and stops when it is
 * detached. On each repeat the listener swaps the two views, so successive flips alternate between
 * the images.
 */
package it.evrelio.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import it.evrelio.AppResources.DrawableResources;
import it.evrelio.core.animation.FlipAnimation;

/**
 * A non-determinate progress indicator which only renders two icons and flips between them
 */
public class PbProgressBar extends FrameLayout implements Animation.AnimationListener {

    /**
     * Shared by every constructor's initViews; it repeats indefinitely and is restarted on each
     * attach.
     */
    private FlipAnimation spinAnimation;

    public PbProgressBar(Context context) {
        super(context);
        this.initViews(context);
    }

    public PbProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public PbProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }

    @TargetApi(21)
    public PbProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initViews(context);
    }

    private void initViews(final Context context) {

        final ImageView front = new ImageView(context);
        final ImageView back = new ImageView(context);

        front.setImageResource(DrawableResources.pb_progressbar_front);
        back.setImageResource(DrawableResources.pb_progressbar_back);

        // The back image is added after the front, so it is drawn on top in the frame until the
        // animation flips it.
        this.addView(front);
        this.addView(back);

        this.spinAnimation = new FlipAnimation(front, back);
        this.spinAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is attached together with the start and removed on detach, so a detached
        // view receives no repeat callbacks.
        this.spinAnimation.setAnimationListener(this);
        this.startAnimation(this.spinAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.clearAnimation();
        this.spinAnimation.setAnimationListener(null);
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        // DO NOTHING
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // DO NOTHING
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        // Swapping at each repeat makes the next cycle flip from the image the last cycle ended
        // on, instead of replaying the same flip.
        this.spinAnimation.swapViews();
    }

}
