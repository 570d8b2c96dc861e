package it.evrelio.core.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Base dei campi con suggerimenti del servizio di località: un campo a riga singola che si
 * svuota con l'icona di cancellazione.
 */
public class AutoCompleteBase extends ClearableAutoCompleteTextView {

    public AutoCompleteBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
