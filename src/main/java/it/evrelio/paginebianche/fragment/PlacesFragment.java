/*
 * Hosts a ViewPager of place tabs, built with PlaceTabsPagerAdapter from the Place list passed in
 * the "places" argument, under a SlidingTabLayout. As a SimpleResultListener it receives a String
 * result, parses it into a Response and replaces the places field with the parsed list. A parse
 * failure shows a toast and leaves the field unchanged, and an empty result is ignored.
 */
package it.evrelio.paginebianche.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.mobile.core.model.Place;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.adapter.PlaceTabsPagerAdapter;
import it.evrelio.paginebianche.utils.SlidingTabLayout;

import java.util.ArrayList;

/**
 * Fragment della lista dei prefissi
 *
 */

public class PlacesFragment extends Fragment implements SimpleResultListener {

    private ArrayList<Place> places;

    @Override
    public void onResult(Request request, Object result) {
        // The result must be a String, or the cast throws ClassCastException.
        String response = (String) result;
        parseResponse(request, response);
    }

    @Override
    public void onNoResult(Request request) {
    }

    public PlacesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the places field across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The cast is unchecked; the argument must hold an ArrayList of Place.
        this.places = (ArrayList<Place>) getArguments().get("places");

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prefix, container, false);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        android.support.v4.app.FragmentManager manager = getChildFragmentManager();
        // The child fragment manager makes the tab fragments children of this one.
        PlaceTabsPagerAdapter adapter = new PlaceTabsPagerAdapter(manager, getActivity(), places);
        viewPager.setAdapter(adapter);
        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.pb_blue));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(viewPager);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.pb_white);
            }
        });

        return rootView;
    }

    public void parseResponse(Request request, String response) {

        Response placesResponse;

        // Any exception while parsing is caught, so a malformed response ends here with a short
        // error toast.
        try {
            placesResponse = Response.fromString(response);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.search_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the field is replaced; the pager adapter keeps the list it was given in
        // onCreateView.
        this.places = placesResponse.getPlaces();

    }

}
