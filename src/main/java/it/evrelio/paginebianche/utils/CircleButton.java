/*
 * Draws a filled circle behind the view's image; setColor changes the circle's colour and redraws
 * it.
 */
package it.evrelio.paginebianche.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Pulsante tondo: un cerchio pieno del colore dato a {@link #setColor(int)}, con l'immagine al
 * centro.
 */
public class CircleButton extends ImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // CENTER_INSIDE scales a large image down to fit and leaves a small one at its own size,
        // centred over the circle.
        setScaleType(ScaleType.CENTER_INSIDE);
        setFocusable(true);
        setClickable(true);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a 120 by 80 view gets a circle of radius 40
        // centred at (60, 40).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        // Runs after the circle is drawn, so the image lies on top of it.
        super.onDraw(canvas);
    }
}
