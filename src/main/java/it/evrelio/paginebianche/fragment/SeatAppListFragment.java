/*
 * Shows a scrolling list of the apps returned by SeatAppsUtils.getSeatAppList and opens the tapped
 * one. A tracking page view is sent each time the view is created. The list is then bound in
 * onViewCreated through a RecyclerView whose adapter reports clicks back to this fragment. That
 * adapter is kept in a field so a clicked position can be turned back into its app.
 */
package it.evrelio.paginebianche.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import it.evrelio.core.model.SeatApp;
import it.evrelio.core.model.utils.SeatAppsUtils;
import it.evrelio.core.tracking.ShinystatTracker;
import it.evrelio.core.tracking.ShinystatTracker.RequestBuilder;
import it.evrelio.paginebianche.BaseFragment;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.adapter.SeatAppAdapter;
import it.evrelio.paginebianche.widget.SeatAppItemDecoration;

import java.util.List;

public class SeatAppListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private SeatAppAdapter appAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, so returning to this screen sends the page event again.
        ShinystatTracker.getInstance().track(RequestBuilder.create().setPage("SCARICA").getRequest());
        View v = inflater.inflate(R.layout.fragment_seatapps, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<SeatApp> seatApps = SeatAppsUtils.getSeatAppList(getContext(), true);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.seat_app_recyclerview);
        // The list is bound here rather than in onCreateView, so the inflated view already exists
        // when the RecyclerView is looked up.
        setupRecyclerView(seatApps, recyclerView);
    }

    private void setupRecyclerView(List<SeatApp> seatApps, RecyclerView recyclerView) {
        // Stored in the field because onItemClick needs the same adapter to resolve a clicked
        // position.
        appAdapter = new SeatAppAdapter(getContext(), seatApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(appAdapter);
        recyclerView.addItemDecoration(new SeatAppItemDecoration(getContext()));

        // The fragment registers itself as listener only after the adapter is attached.
        appAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // The position comes from the adapter that raised the click, so it indexes the list passed
        // to setupRecyclerView.
        SeatApp app = appAdapter.getApp(position);

        // The fixed "APP_PB" string is passed along with the app to start its intent.
        SeatAppsUtils.startIntentForSeatApp(getContext(), app, "APP_PB");

    }
}
