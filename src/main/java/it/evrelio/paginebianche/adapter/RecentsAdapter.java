/*
 * Turns saved search Requests into one-line headlines chosen by the request's action: "searchpb"
 * gives the term plus Italy, a place or the current position; "searchtel" gives the number;
 * "searchaddr" gives the place. Any other action shows an empty line.
 */
package it.evrelio.paginebianche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evrelio.mobile.core.model.Request;
import it.evrelio.paginebianche.R;

import java.util.List;

public class RecentsAdapter extends ArrayAdapter<Request> {
    public RecentsAdapter(Context context, int layoutResourceId, List<Request> objects) {
        super(context, layoutResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent and with no holder; the text view is found again on every
            // bind.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.component_recents_favs_string_item, null);
        }
        Request recent = getItem(position);
        String headline = "";
        String action = recent.getAction();

        if (action.equals("searchpb")) {
            // Prefers descVcc and falls back to what: what "farmacia" with where "Milano" in a
            // where search gives "farmacia a Milano".
            String what = recent.getParam("descVcc", recent.getParam("what"));
            if (recent.isNationalSearch()) {
                headline = what + " in Italia";
            } else if (recent.isWhereSearch()) {
                headline = what + " a " + recent.getParam("where");
            } else {
                headline = what + " in posizione attuale";
            }

        } else if (action.equals("searchtel")) {
            // Phone searches show only the searched number.
            headline = recent.getParam("tel");

        } else if (action.equals("searchaddr")) {
            // Address searches show just the where value; headline starts empty, so the result is
            // that value alone.
            headline += recent.getParam("where");
        }

        ((TextView) convertView.findViewById(R.id.local_item_text)).setText(headline);

        return convertView;
    }
}
