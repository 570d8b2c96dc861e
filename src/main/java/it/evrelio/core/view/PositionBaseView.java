package it.evrelio.core.view;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

/**
 * Base dei campi che propongono posizioni ({@link it.evrelio.core.model.Position}).
 */
public class PositionBaseView extends AppCompatAutoCompleteTextView {

    public PositionBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
