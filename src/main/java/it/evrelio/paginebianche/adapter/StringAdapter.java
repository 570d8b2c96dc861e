/*
 * Shows plain strings in single-text rows, caching each row's TextView in a holder stored in the
 * view tag.
 */
package it.evrelio.paginebianche.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evrelio.paginebianche.R;

import java.util.Collection;
import java.util.List;

public class StringAdapter extends ArrayAdapter<String> {

	@SuppressWarnings("unchecked")
	public StringAdapter(Context c, int resource, Collection<String> objects, Fragment fragment) {
		super(c, resource, (List<String>) objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StringViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			convertView = layoutInflater.inflate(R.layout.component_recents_favs_string_item, parent, false);
			holder = new StringViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.local_item_text);
			// Keeping the holder in the tag lets recycled rows skip the lookup.
			convertView.setTag(holder);
		} else {
			holder = (StringViewHolder) convertView.getTag();
		}
		
		String cnt = getItem(position);
		holder.label.setText(cnt);
		
		return convertView;
	}
	
	/**
	 * Caches the row's only TextView.
	 */
	static class StringViewHolder {
		TextView label;
	}
}
