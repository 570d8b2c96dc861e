package it.evrelio.paginebianche.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.StringTask;
import it.evrelio.core.view.GpsTextView;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.adapter.EmergencyContactAdapter;

import java.util.ArrayList;

/**
 * Lists useful numbers for one category. It needs "response" and "category" in its arguments.
 */
public class UsefulNumbersFragment extends Fragment {
    private String title;

    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(Activity)} and before
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * <p/>
     * <p/>
     * Note that this can be called while the fragment's activity is
     * still in the process of being created.  As such, you can not rely
     * on things like the activity's content view hierarchy being initialized
     * at this point.  If you want to do work once the activity itself is
     * created, see {@link #onActivityCreated(android.os.Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        this.setRetainInstance(true);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null. This will be called between onCreate(Bundle) and onActivityCreated(Bundle).
     * A default View can be returned by calling Fragment(int) in your constructor. Otherwise, this method returns null.
     * <p/>
     * It is recommended to only inflate the layout in this method and move logic that operates on the returned View to onViewCreated(View, Bundle).
     * <p/>
     * If you return a View from here, you will later be called in onDestroyView() when the view is being released.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Request request = new AndroidShinystatRequest();
        request.setParam("PAG","RICERCA_S");
        request.setParam("LISTING","0");
        String action = "";
        View v = inflater.inflate(R.layout.fragment_useful_numbers, container, false);
        Response response = (Response) getArguments().get("response");

        // Stays an empty list when there is no response or no results. Otherwise only the first
        // result's branches are shown.
        ArrayList<FullResult> branches = new ArrayList<FullResult>();
        if (response != null && !Utils.isEmpty(response.getResults())) {
            branches = response.getResults().get(0).getBranches();
        }

        GpsTextView gpsTextView = (GpsTextView) v.findViewById(R.id.where_gps);
        // Must run before the adapter is built, since the adapter receives the returned action and
        // the GPS view this step may hide.
        action = applyCategory(request, action, gpsTextView);

        EmergencyContactAdapter adapter = new EmergencyContactAdapter(getActivity(), R.layout.component_useful_number, branches, gpsTextView,action);
        GridView list = (GridView) v.findViewById(R.id.list);
        // With no branches, the grid shows txtEmptyView instead.
        list.setEmptyView(v.findViewById(R.id.txtEmptyView));
        list.setAdapter(adapter);
        return v;
    }

    private String applyCategory(Request request, String action, GpsTextView gpsTextView) {
        // category must be present, because a null value throws on equals. An unmatched category
        // leaves title null and action empty, still sends the empty ACTION, and keeps the GPS view
        // visible.
        String category = (String) getArguments().get("category");
        if (category.equals("emergenze")) {
            title = getResources().getString(R.string.emergency);
            action = "EMERGENZE";
        } else if (category.equals("salute")) {
            title = getResources().getString(R.string.health);
            action = "SANITA";
        } else if (category.equals("uffici-pubblici")) {
            title = getResources().getString(R.string.public_office);
            action = "PA";
        } else if (category.equals("servizi")) {
            title = getResources().getString(R.string.services);
            action = "UTILI";
            // Services and phone companies share the UTILI action, and both hide the GPS view.
            gpsTextView.setVisibility(View.GONE);
        } else if (category.equals("operatori-telefonici")) {
            title = getResources().getString(R.string.phone_company);
            action = "UTILI";
            gpsTextView.setVisibility(View.GONE);
        }
        // The tracking hit is sent from here, once per view creation.
        request.setParam("ACTION", action);
        StringTask task = new StringTask("http.shinystat");
        task.startRequest(request);
        return action;
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * setRetainInstance(boolean) to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.  This is called after onCreateView(LayoutInflater, ViewGroup, Bundle)
     * and before onViewStateRestored(Bundle).
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // title was set in onCreateView, which runs before this callback. The host activity must
        // be an AppCompatActivity, or the cast throws.
        AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
        mainActivity.getSupportActionBar().setTitle(title);
    }
}
