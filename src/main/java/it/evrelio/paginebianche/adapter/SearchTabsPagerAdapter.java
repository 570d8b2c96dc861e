/*
 * Pager with three search tabs, each a SearchFragment for its position. Only the first is seeded
 * with the initial where/what values. All three are created in the constructor and returned from
 * an array. Tab titles are icon-only spans drawn from tabIcons.
 */
package it.evrelio.paginebianche.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.fragment.SearchFragment;

public class SearchTabsPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Indexed by tab position; it must match the fragments array in length and order.
	 */
	private int tabIcons[] = new int[]{
			R.drawable.search_pb_tab, 
			R.drawable.search_tel_tab, 
			R.drawable.search_addr_tab
	};
	
	private Fragment[] fragments;
	private Activity activity;
	private SharedPreferences sp;

	public SearchTabsPagerAdapter(FragmentManager fm, Activity activity, String where, String what) {
		super(fm);
		this.activity = activity;
		// Opens the private "UserInfo" preferences at construction.
		this.sp = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		
		this.fragments = new Fragment[3];
		// Only tab 0 receives the incoming where/what; the other two start with no values.
		this.fragments[0] = SearchFragment.newInstance(0, activity, where, what);
		this.fragments[1] = SearchFragment.newInstance(1, activity);
		this.fragments[2] = SearchFragment.newInstance(2, activity);
	}
	
	@Override
	public Fragment getItem(int position) {
		// A position outside 0..2 throws ArrayIndexOutOfBoundsException; getCount keeps the pager
		// within range.
		return (SearchFragment)this.fragments[position];
	}

	@Override
	public int getCount() {
		return this.fragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Drawable image = activity.getResources().getDrawable(this.tabIcons[position]); 
		// Bounds are set to the intrinsic size so the ImageSpan can measure and draw the icon.
		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
		// The single space is replaced on screen by the icon span covering characters 0 to 1.
		SpannableString sb = new SpannableString(" ");
		ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}
	
}
