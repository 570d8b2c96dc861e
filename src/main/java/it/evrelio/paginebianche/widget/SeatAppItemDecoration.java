package it.evrelio.paginebianche.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import it.evrelio.paginebianche.R;

/**
 * Spacing around the app cards: a margin on every side, the top one only above the first card so
 * that two cards are never separated by a double margin.
 */
public class SeatAppItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SeatAppItemDecoration(Context context) {
        space = context.getResources().getDimensionPixelSize(R.dimen.seat_app_card_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, parent.getChildAdapterPosition(view) == 0 ? space : 0, space, space);
    }
}
