/*
 * Builds on ListingAdapter rows: it reuses the ListingViewHolder that the parent stores in the
 * view tag and looks up extra views into it once per view. Each bind first clears styling left
 * from an earlier row. It then marks priority results with a blue border and a city/province
 * title, picks an icon, draws a blue separator between consecutive non-priority results, and shows
 * or hides the distance view from a constructor flag.
 */
package it.evrelio.paginebianche.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;

import java.util.List;

public class PriorityResultAdapter extends ListingAdapter {

	/**
	 * Controls only the visibility of distanceView, set at the end of getView.
	 */
	private boolean showReviews;
	
	public PriorityResultAdapter(Context context, int resource, List<FullResult> objects, boolean showReviews_) {
		super(context, resource, objects);
		showReviews = showReviews_;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Resources res = getContext().getResources();
		
		FullResult result = getItem(position);
		
		// The parent inflates or recycles the row and sets its holder tag; the cast below depends
		// on that tag being a ListingViewHolder.
		View view = super.getView(position, convertView, parent);
		
		ListingViewHolder holder = (ListingViewHolder)view.getTag();
		
		// A null itemView means this view has not yet been extended, so the extra lookups run once
		// per view and stay cached on reuse.
		if (holder.itemView == null) {
			holder.itemView = view.findViewById(R.id.item_title);
			holder.labelView = (TextView) view.findViewById(R.id.item_label);
			holder.iconView = (ImageView) view.findViewById(R.id.logo);
			holder.footerView = view.findViewById(R.id.list_item_separator);
		}
		
		// reset background color for background top border
		view.setBackgroundColor(Color.TRANSPARENT);
		
		// reset priority title visibility
		holder.itemView.setVisibility(View.GONE);
		holder.iconView.setVisibility(View.GONE);
		
		// priority result
		if(result.isPriority()) {
			// background blue
			view.setBackgroundResource(R.drawable.list_border_blue);
			holder.itemView.setBackgroundColor(res.getColor(R.color.pb_blue));
			
			holder.itemView.setVisibility(View.VISIBLE);
			holder.labelView.setText(res.getString(R.string.prio_title, result.getCity(), result.getProvince()));
			// For priority rows the address line shows the body text; other rows keep what the
			// parent set.
			holder.addressView.setText(result.getBody());
		}
		
		holder.iconView.setVisibility(View.VISIBLE);
		holder.iconView.setBackgroundColor(res.getColor(R.color.white));
		
		// Icon precedence: mobile-top first, loaded from its logo through Universal Image Loader
		// when one is present and otherwise the mobile_top drawable. Then business type B, with an
		// insertionist variant, then people type P. Other types get no image set here.
		if (result.isMobileTop()) {
			if(Utils.isNotEmpty(result.getLogo())) {
				ImageLoader.getInstance().displayImage(result.getLogo(), holder.iconView);
			} else {
				holder.iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mobile_top));
			}
		} else if(result.getType() == FullResult.Type.B) {
			if(result.isInsertionist()) {
				holder.iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.business_insertionist));
			} else {
				holder.iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.business));
			}
		} else if(result.getType() == FullResult.Type.P) {
			holder.iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.people));
		}
		
		// set footer
		FullResult next = null;
		// On the last row getItem(position+1) throws and the exception is caught, so next stays
		// null.
		try {
			next = getItem(position+1);
		} catch (Exception ex) {
			// nothing to do
		}
		
		holder.footerView.setBackgroundColor(Color.TRANSPARENT);
		// Example: rows [priority, normal, normal]. Row 0 is transparent because it is priority;
		// row 1 is blue because it and row 2 are both non-priority; row 2 is transparent because
		// next is null.
		if ((isNotPriority(result) && next != null && isNotPriority(next))) {
			holder.footerView.setBackgroundColor(res.getColor(R.color.pb_blue));
		}
		
		// Made visible first so a view recycled from a hidden state recovers when showReviews is
		// true.
		holder.distanceView.setVisibility(View.VISIBLE);
		if (!showReviews) {
			holder.distanceView.setVisibility(View.GONE);
		}
		
		return view;
	}

	
	private boolean isNotPriority(FullResult res) {
		return !res.isPriority();
	}

}
