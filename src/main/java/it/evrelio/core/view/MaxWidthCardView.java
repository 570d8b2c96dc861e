/*
 * Makes a card view whose measured width can be capped by an XML max-width attribute. Each
 * constructor reads the attribute, and onMeasure narrows the incoming width spec before the card
 * measures itself. Without the attribute the card measures exactly like a plain CardView.
 */
package it.evrelio.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

import it.evrelio.AppResources.StyleableResources;

/**
 * A {@link CardView} that can be set so it will never be measured larger than a specified
 * max-width.
 */
public class MaxWidthCardView extends CardView {

    /**
     * Maximum width in pixels, or -3 when the attribute is not set, which turns clamping off.
     */
    private int maxWidth;

    public MaxWidthCardView(Context context) {
        super(context);
        readAttributes(null, 0);
    }
    public MaxWidthCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public MaxWidthCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {

        // The default style attribute is passed through so a theme style can also supply the max
        // width.
        final TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, StyleableResources.MaxWidthCardView, defStyle, 0);

        this.maxWidth = attributes.getDimensionPixelSize(
                StyleableResources.MaxWidthCardView_mwcv_maxWidth,
                -3);

        attributes.recycle();
    }

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        int clampedWidthSpec =  widthSpec;
        // Clamping is skipped only for the unset marker, so any set value, including 0, caps the
        // width.
        if (this.maxWidth != -3) {
            clampedWidthSpec = clampWidth(widthSpec);
        }

        super.onMeasure(clampedWidthSpec, heightSpec);
    }

    /**
     * Only bounded specs are narrowed, and their mode is kept. With maxWidth 600, AT_MOST 1080
     * becomes AT_MOST 600 and EXACTLY 1080 becomes EXACTLY 600, while EXACTLY 400 passes
     * unchanged. UNSPECIFIED passes through, so the card may then measure wider than the cap.
     */
    private int clampWidth(final int widthSpec) {
        final int specMode = View.MeasureSpec.getMode(widthSpec);

        int value;
        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED: {
                value = widthSpec;
                break;
            }
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY: {
                value = widthSpec;
                int specSize =  View.MeasureSpec.getSize(widthSpec);
                if (specSize > maxWidth)
                    value = View.MeasureSpec.makeMeasureSpec(Math.min(maxWidth, specSize), specMode);
                break;
            }
            default:
                value = widthSpec;
        }
        return value;
    }
}
