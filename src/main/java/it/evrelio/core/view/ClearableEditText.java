/*
 * Makes a single-line text field that shows a clear icon at its right edge only while it holds
 * text, and empties the field when that area is touched. The constructor takes the right compound
 * drawable from the layout, or a default icon, and gives it its intrinsic bounds. onTextChanged
 * then shows or hides the icon after each change.
 */
package it.evrelio.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import it.evrelio.AppResources.DrawableResources;
import it.evrelio.mobile.core.service.Utils;

/**
 * An implementation of {@link EditText} with a clear button.
 */
public class ClearableEditText extends EditText implements View.OnTouchListener {

    /**
     * The icon shown at the right edge; it stays set even while hidden, so it can be shown again
     * when text returns.
     */
    private Drawable clearIcon;

    public ClearableEditText(final Context context, final AttributeSet attrs) {

        super(context, attrs);

        this.setSingleLine();
        this.clearIcon = this.getCompoundDrawables()[2];
        if (this.clearIcon == null)
            this.clearIcon = getResources().getDrawable(DrawableResources.remove_core);
        // setCompoundDrawables needs explicit bounds, so the icon is sized to its intrinsic width
        // and height here.
        this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(), this.clearIcon.getIntrinsicHeight());
        this.setOnTouchListener(this);
        this.updateClearIcon();
    }


    private void updateClearIcon() {

        final String value = this.getText().toString();

        // Only the right slot changes; the left, top and bottom drawables are read back and passed
        // unchanged.
        this.setCompoundDrawables(
                this.getCompoundDrawables()[0],
                this.getCompoundDrawables()[1],
                Utils.isNotEmpty(value) ? this.clearIcon : null,
                this.getCompoundDrawables()[3]
        );
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // The parent constructor already calls this, before clearIcon is read from the layout.
        if (this.clearIcon != null)
            this.updateClearIcon();
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {


        // A touch counts as a tap on the icon when its x lies within the icon's width inside the
        // right padding: for a 300 px wide view with 10 px right padding and a 40 px icon, any x
        // above 250 clears the field.
        if (event.getX() > (this.getWidth() - this.getPaddingRight() - this.clearIcon.getIntrinsicWidth())) {
            this.setText("");
            this.requestFocus();
            // Returning true consumes the touch so the field does not also handle it as a cursor
            // tap; other touches return false and keep normal editing.
            return true;
        }
        return false;
    }
}
