package it.evrelio.core.service;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper che non va in errore se la vista viene staccata dalla finestra mentre il flipper
 * non è più registrato (IllegalArgumentException in onDetachedFromWindow).
 */
public class ViewFlipperFix extends ViewFlipper {

    public ViewFlipperFix(Context context) {
        super(context);
    }

    public ViewFlipperFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            stopFlipping();
        }
    }
}
