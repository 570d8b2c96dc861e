/*
 * Lists Place results, each row showing its CAP, its locality and, when the place has one, a
 * house-number address line. The holder is built and tagged only when a row is first inflated, and
 * later binds reuse it from the tag.
 */
package it.evrelio.paginebianche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evrelio.mobile.core.model.Place;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;

import java.util.List;

public class ZipPlaceAdapter extends ArrayAdapter<Place> {
    /**
     * The layout passed to the constructor must contain cap_text, locality_text and address_text,
     * because the holder looks them up by those ids.
     */
    private int layoutResId;

    public ZipPlaceAdapter(Context context, int layoutResourceId, List<Place> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutResId, parent, false);
            PlaceViewHolder holder = new PlaceViewHolder();
            holder.capView = (TextView) convertView.findViewById(R.id.cap_text);
            holder.localityView = (TextView) convertView.findViewById(R.id.locality_text);
            holder.addressView = (TextView) convertView.findViewById(R.id.address_text);
            convertView.setTag(holder);
        }

        PlaceViewHolder holder = (PlaceViewHolder) convertView.getTag();
        Place item = getItem(position);

        holder.capView.setText("CAP: " + item.getZip());
        // Expects every Place to have a city; a null city would fail on getDescription.
        holder.localityView.setText("Località: " + item.getCity().getDescription());
        // The address line is written only when the place has an address; a recycled row is cleared.
        if (Utils.isNotEmpty(item.getAddress())) {
            holder.addressView.setText("Indirizzo: num. civico " + item.getAddress());
        } else {
            holder.addressView.setText("");
        }

        return convertView;
    }

    /**
     * Created once per inflated row and kept in its tag, so rebinding skips the findViewById
     * lookups.
     */
    static class PlaceViewHolder {
        // place
        TextView capView;
        TextView localityView;
        TextView addressView;
    }
}
