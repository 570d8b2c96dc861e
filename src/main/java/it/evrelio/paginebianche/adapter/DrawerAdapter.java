/*
 * Renders DrawerItem rows in a navigation drawer, with a view holder cached in each row's tag. The
 * selected item gets white text on a blue background and its base icon. Every other item gets dark
 * gray text on the drawer gray and an icon whose name ends in "_b".
 */
package it.evrelio.paginebianche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evrelio.core.model.DrawerItem;
import it.evrelio.paginebianche.R;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem>{

	/**
	 * Kept for the color and identifier lookups; getView also uses getContext() for inflation and
	 * drawables.
	 */
	private Context context;
	
	public DrawerAdapter(Context context, int resource, List<DrawerItem> members) {
		super(context, resource, members);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DrawerViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			convertView = layoutInflater.inflate(R.layout.component_drawer_item, parent, false);
			holder = new DrawerViewHolder(convertView);
			// Storing the holder in the tag lets recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (DrawerViewHolder) convertView.getTag();
		}
		
		DrawerItem member = getItem(position);
		// The icon is set as the left compound drawable, sized to its intrinsic bounds, and chosen
		// by selection state.
		int resID = this.getDrawableId(member.getImgResID(), member.isSelected());
		holder.label.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(resID), null, null, null);
		holder.label.setTextColor(context.getResources().getColor(member.isSelected() ? R.color.pb_white : R.color.pb_dark_gray));
		holder.label.setText(member.getItemName());
		holder.label.setBackgroundColor(context.getResources().getColor(member.isSelected() ? R.color.pb_blue : R.color.pb_gray_drawer));
		
		return convertView;
	}
	
	/**
	 * Example: imgId "home" gives "home" when selected and "home_b" otherwise. If no drawable has
	 * that name, 0 is returned and getDrawable throws in getView.
	 */
	private int getDrawableId(String imgId, boolean selected) {
		String name = selected ? imgId : imgId + "_b";
		return context.getResources().getIdentifier(name, "drawable" , context.getPackageName());
	}
	
	/**
	 * Static, so it holds no reference to the adapter; it caches only the row's label.
	 */
	private static class DrawerViewHolder {
		
		TextView label;
		
		public DrawerViewHolder(View view) {
			label = (TextView) view.findViewById(R.id.element_name);
		}
	}
}
