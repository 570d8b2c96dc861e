/*
 * Shows Place entries as two-line rows: a prefix line and a locality line, both built from format
 * string resources. A view holder is cached in the tag of each inflated row.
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

public class PlaceAdapter extends ArrayAdapter<Place> {

	/**
	 * Layout passed to the constructor; it must contain prefix_text and locality_text.
	 */
	private int layoutId;
	
	public PlaceAdapter(Context context, int resource, List<Place> objects) {
		super(context, resource, objects);
		this.layoutId = resource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaceViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			convertView = layoutInflater.inflate(layoutId, parent, false);
			holder = new PlaceViewHolder();
			holder.prefixText = (TextView) convertView.findViewById(R.id.prefix_text);
			holder.localityText = (TextView) convertView.findViewById(R.id.locality_text);
			convertView.setTag(holder);
		} else {
			holder = (PlaceViewHolder) convertView.getTag();
		}
		
		Place place = getItem(position);
		String cnt = "";
		// Only the first prefix is shown. With no prefixes, the not_available text fills the same
		// prefix format, so the row keeps its shape.
		if(!Utils.isEmpty(place.getPrefixes())) {
			cnt = getContext().getString(R.string.prefix, place.getPrefixes().get(0).getValue());
		} else {
			cnt = getContext().getString(R.string.prefix, getContext().getString(R.string.not_available));
		}
		
		holder.prefixText.setText(cnt);
		// The place's city must be non-null; its description fills the locality format.
		holder.localityText.setText(getContext().getString(R.string.locality,place.getCity().getDescription()));
		return convertView;
	}

	/**
	 * Caches both text views so recycled rows skip the lookups.
	 */
	static class PlaceViewHolder {
		TextView prefixText;
		TextView localityText;
	}
}
