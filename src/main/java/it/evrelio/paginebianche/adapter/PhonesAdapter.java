/*
 * Lists FullResult entries as rows showing a name, a formatted address and the first phone number.
 * Each row carries a PhonesViewHolder in its tag. A recycled view whose R.id.request tag holds a
 * request with action "searchgc" is thrown away and a fresh row is inflated instead of reusing it.
 */
package it.evrelio.paginebianche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;

import java.util.List;

public class PhonesAdapter extends ArrayAdapter<FullResult> {

	public PhonesAdapter(Context context, int resource,
			List<FullResult> items) {
		super(context, resource, items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = newPhonesRow(parent);
		}
		
		// rows tagged with a "searchgc" request are not reused
		Request request = (Request) convertView.getTag(R.id.request);
		// The constant-first equals keeps a null action from throwing. In both branches the view
		// used below comes from newPhonesRow or an earlier call to it, so it carries a holder.
		if (request != null && "searchgc".equals(request.getAction())) {
			convertView = newPhonesRow(parent);
		}
		
		PhonesViewHolder holder = (PhonesViewHolder) convertView.getTag();
		FullResult result = getItem(position);
		
		holder.name.setText(result.getName());
        holder.name.setSelected(true);
        
        holder.address.setText(Utils.formatAddress(result.getAddress(), result.getZip(), result.getCity(), result.getProvince()));
        // Only the first phone is shown. An empty phone list throws IndexOutOfBoundsException.
        holder.phone.setText(result.getPhones().get(0).getNumber());
		
		return convertView;
	}
	
	/**
	 * Inflates against the parent without attaching, so the parent's layout params apply. It
	 * caches the three text views in a new holder stored as the view tag.
	 */
	private View newPhonesRow(ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View convertView = layoutInflater.inflate(R.layout.component_listing_phones, parent, false);
		PhonesViewHolder holder = new PhonesViewHolder();
		holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.address = (TextView) convertView.findViewById(R.id.address);
        holder.phone = (TextView) convertView.findViewById(R.id.phone);
        convertView.setTag(holder);
        
        return convertView;
	}
	
	/**
	 * Public and static, so other code can read the row's views from the tag.
	 */
	public static class PhonesViewHolder {
		public TextView name;
        public TextView address;
        public TextView phone;
	}

}
