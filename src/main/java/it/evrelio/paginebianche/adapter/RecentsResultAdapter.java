/*
 * Reuses ResultAdapter's binding on a layout that has a delete button. When showDelete is set, the
 * button is tagged with its position, gets the host fragment as its click listener, and is made
 * visible.
 */
package it.evrelio.paginebianche.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.fragment.FavouritesFragment;
import it.evrelio.paginebianche.fragment.RecentsFragment;

import java.util.List;

public class RecentsResultAdapter extends ResultAdapter {

	private Fragment fragment;
	private boolean showDelete;
	private String section;
	
	public RecentsResultAdapter(Context c, int resource, List<FullResult> data, Fragment fragment, boolean showDelete, String section) {
		super(c, resource, data);
		this.fragment = fragment;
		this.showDelete = showDelete;
		this.section = section;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			// The recents/favourites layout is inflated here, so the parent receives a non-null
			// view and binds into it instead of inflating basic_result.
			convertView = layoutInflater.inflate(R.layout.component_recents_favs_results_item, null);
		}
		
		View container = super.getView(position, convertView, parent);
		
		ImageButton btn = (ImageButton) container.findViewById(R.id.delete);
		if (showDelete) {
			// The position tag tells the fragment's click handler which row to delete.
			btn.setTag(position);
			// "recents" casts the fragment to RecentsFragment and any other section to
			// FavouritesFragment. A mismatched fragment throws ClassCastException, and a null
			// section throws NullPointerException.
			if(section.equals("recents"))
				btn.setOnClickListener((RecentsFragment)fragment);
			else
				btn.setOnClickListener((FavouritesFragment)fragment);
			btn.setVisibility(View.VISIBLE);
		}
		
		
		return container;
	}
}
