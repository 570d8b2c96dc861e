package it.evrelio.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.evrelio.AppResources;
import it.evrelio.mobile.core.service.Utils;

/**
 * Extension of {@link android.widget.AutoCompleteTextView} that adds a button to clear the text.
 * 
 * The icon used for the button is the right compound drawable; if none is set, the resource
 * <code>remove_core</code> is used.
 * 
 */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView implements View.OnTouchListener {

  private Drawable clearDrawable;

  public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setSingleLine();
    // Slot 2 is the right compound drawable. It is read before updateClearIcon runs, because that
    // call can empty the slot.
    clearDrawable = getCompoundDrawables()[2];
    if (clearDrawable == null) {
      clearDrawable = getResources().getDrawable(AppResources.DrawableResources.remove_core);
    }
    // setCompoundDrawables draws a drawable only if it has bounds, so they are fixed once here at
    // the intrinsic size.
    clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
    setOnTouchListener(this);
    updateClearIcon();
  }

  private void updateClearIcon() {
    // The clear icon shows only while there is text. The left, top and bottom drawables are passed
    // back as they are.
    setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], Utils.isNotEmpty(getText().toString()) ? clearDrawable : null, getCompoundDrawables()[3]);
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    // The parent constructor already calls this, before clearDrawable is read from the layout.
    if (clearDrawable != null)
      updateClearIcon();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    boolean result = false;
    Drawable icon = clearDrawable;
    // A touch counts as a tap on the icon when it lands within the icon's width left of the right
    // padding. For example, width 300, padding 10 and icon 24 give x > 266.
    if (event.getX() > getWidth() - getPaddingRight() - icon.getIntrinsicWidth()) {
      setText("");
      requestFocus();
      result = true;
    }
    return result;
  }

}
