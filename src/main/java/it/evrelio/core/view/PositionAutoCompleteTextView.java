/*
 * Makes an autocomplete field whose suggestions are Position objects and which reports the picked
 * one to a registered listener. onItemClick stores the chosen adapter item, so getPosition returns
 * it and the PositionListener receives it. LocationAdapter keeps the last device location passed
 * through setLastLocation. Its onTextSet writes text without filtering and moves the cursor to the
 * end. setText with a filter flag is carried over to platforms older than API 17.
 */
package it.evrelio.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.evrelio.core.model.Position;
import it.evrelio.core.view.adapter.AdapterBase;

public class PositionAutoCompleteTextView extends PositionBaseView implements AdapterView.OnItemClickListener {
    /**
     * Base adapter type for this view; this version's onTextSet does nothing.
     */
    public static class PositionAdapter extends AdapterBase<Position> {
        @Override
        protected void onTextSet(final String text) {}
    }

    public interface PositionListener {
        void onPositionSelected(Position position);
    }

    static Gson gson = new GsonBuilder().create();
    /**
     * Receives each picked Position; it may be null, and then a pick is only stored.
     */
    PositionListener positionListener;
    /**
     * The last picked Position, or null until a suggestion is clicked.
     */
    Position selectedPosition;

    public PositionAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Assumes any adapter that is set is a LocationAdapter, because the cast is unchecked; with no
     * adapter the location is dropped.
     */
    public void setLastLocation(Location location) {
        PositionAdapter adapter = (PositionAdapter) this.getAdapter();
        if (adapter != null) {
            LocationAdapter la = (LocationAdapter) adapter;
            la.updateLocation(location);
        }
    }

    public class LocationAdapter extends PositionAdapter {
        PositionAutoCompleteTextView view;
        private Location lastLocation;
        public void updateLocation(Location l) {
            this.lastLocation = l;
        }

        @Override
        protected void onTextSet(final String text) {
            // The text is set without filtering, so writing it does not reopen suggestions. The
            // cursor move is posted so it runs after the text change has been applied, and only
            // when the text is not empty.
            view.setText(text, false);
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (view.getText().length() > 0)
                        view.setSelection(view.getText().length());
                }
            });
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setText(CharSequence text, boolean filter) {
        // From API 17 the platform method is used. On older versions, a filtered non-null text
        // goes through the plain setText. Otherwise the change is wrapped in the adapter's
        // beginUpdate and endUpdate when an adapter exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.setText(text, filter);
        } else {
            PositionAdapter adapter = (PositionAdapter) this.getAdapter();
            if (filter && text != null)
                setText(text);
            else if (adapter != null) {
                adapter.beginUpdate();
                setText(text);
                adapter.endUpdate();
            } else
                setText(text);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item is read from the adapter at the clicked position and cast to Position.
        selectedPosition = (Position) this.getAdapter().getItem(position);
        if (this.positionListener != null)
            this.positionListener.onPositionSelected(selectedPosition);
    }


    public void setOnPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }


    public Position getPosition() {
        return this.selectedPosition;
    }

}
