/*
 * Pager with two tabs: position 0 shows national prefixes and position 1 shows a PrefixFragment
 * built from the given places. Both fragments are created once in the constructor and handed out
 * from an array. Tab titles are icon-only spans built from the tabIcons array.
 */
package it.evrelio.paginebianche.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import it.evrelio.mobile.core.model.Place;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.fragment.ItaPrefixFragment;
import it.evrelio.paginebianche.fragment.PrefixFragment;

import java.util.ArrayList;

public class PlaceTabsPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Indexed by tab position, so it must have one entry per fragment; getPageTitle reads it
	 * directly.
	 */
	private int tabIcons[] = new int[]{
			R.drawable.national_area_code_tab, 
			R.drawable.international_area_code_tab 
	};
	
	private Fragment[] fragments;
	private Activity activity;

	public PlaceTabsPagerAdapter(FragmentManager fm, Activity activity, ArrayList<Place> places) {
		super(fm);
		this.activity = activity;
		
		this.fragments = new Fragment[2];
		// Both fragments are created up front. getItem returns these same instances, so the places
		// list is bound only once, at construction.
		this.fragments[0] = ItaPrefixFragment.newInstance(0, activity);
		this.fragments[1] = PrefixFragment.newInstance(1, activity, places);
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment f;
		switch(position){
			case 0:
				f = (ItaPrefixFragment) this.fragments[position];
				break;
			case 1:
				f =(PrefixFragment) this.fragments[position];
				break;
			default:
				// getCount limits positions to 0 and 1, so this branch is only reached on a direct
				// call with another value.
				f = null;
				break;
		}
		return f;
		
	}

	@Override
	public int getCount() {
		return this.fragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Drawable image = activity.getResources().getDrawable(this.tabIcons[position]); 
		// ImageSpan draws the drawable using its bounds, so they are set to the intrinsic size
		// first.
		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
		// The single space is the character the span covers (0 to 1), so the title shows the icon
		// instead of text.
		SpannableString sb = new SpannableString(" ");
		ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}
	
}
