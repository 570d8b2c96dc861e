/*
 * Binds a FullResult into a basic row: name, optional subname and category, a formatted address,
 * and a review count. Every optional view is explicitly shown or hidden on each bind, so recycled
 * rows carry nothing over. Subclasses can pass in their own prefilled view to reuse this binding.
 */
package it.evrelio.paginebianche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.paginebianche.R;

import java.util.List;

public class ResultAdapter extends ArrayAdapter<FullResult> {

	/**
	 * The resource id only goes to ArrayAdapter; getView itself inflates basic_result when no view
	 * is given.
	 */
	public ResultAdapter(Context context, int textViewResourceId, List<FullResult> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if(view == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			int layoutId = R.layout.basic_result;
			// Inflated with a null root, so layout params from a parent are not applied.
			view = vi.inflate(layoutId, null);
		}
		
		FullResult r = getItem(position);
		
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(r.getName());
		name.setSelected(true);
		
		// Subname and category are hidden when null, so a recycled row does not keep the previous
		// item's text visible.
		if(r.getSubname() != null) {
			TextView subname = (TextView) view.findViewById(R.id.subname);
			subname.setText(r.getSubname());
			subname.setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.subname).setVisibility(View.GONE);
		}
		
		if(r.getCategory() != null) {
			TextView category = (TextView) view.findViewById(R.id.category);
			category.setText(r.getCategory().getDescription());
			category.setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.category).setVisibility(View.GONE);
		}
		
		TextView address = (TextView) view.findViewById(R.id.address);
		address.setText(formatAddress(r.getAddress(), r.getZip(), r.getCity(), r.getProvince()));
		// The review count shows only when comments exist and the result is not gc-light.
		if(r.getComments() != null && !r.isGcLight()) {
			TextView reviews = (TextView) view.findViewById(R.id.bottom_reviews_number);
			reviews.setText(""+ r.getComments().getTotal());
			view.findViewById(R.id.bottom_reviews).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.bottom_reviews).setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * Builds the address from the end backwards. Example: "Via Roma 1", "00100", "Roma", "RM"
	 * gives "Via Roma 1, 00100 Roma (RM)". With city null and province "RM" the core is "(RM)";
	 * with province null it is the city alone.
	 */
	private String formatAddress(String address, String zip, String city, String province) {
		String s = "";
		if (province != null) {
			s = (city != null ? city + " " : "") + "("+ province +")";
		} else {
			s = city;
		}
		
		if (zip != null) {
			s = zip + " " + s;
		}
		
		if (address != null) {
			s = address + ", " + s;
		}
		
		return s;
	}
	
}
