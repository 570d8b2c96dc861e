/*
 * Shows five kinds of saved history, picked by a spinner index: 0 detected calls, 1 called
 * entries, 2 recent searches, 3 locations, 4 past results. loadSavedData reads each from its
 * SettingsConfig key, in onCreate and again in mergeArguments. handleNewBundle takes the index
 * from the arguments, logs a Shinystat page view through openRecents and lets refreshView set the
 * matching adapter or the empty text. Every handler switches on selectedType: item clicks open a
 * detail, dial, rerun a search, jump to the main section or open DetailActivity, and the remove
 * dialogs drop data from settings and the list.
 */
package it.evrelio.paginebianche.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.seat.callmanager.CallManager;
import it.seat.callmanager.data.ContactInfo;
import it.seat.callmanager.data.RecentCallList;
import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.service.DialogBuilder;
import it.evrelio.core.service.LocationProvider;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.core.task.StringTask;
import it.evrelio.core.tracking.ShinystatTracker;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.RecentSearches;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.BaseFragment;
import it.evrelio.paginebianche.DetailActivity;
import it.evrelio.paginebianche.MainActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.actions.DetailResponseHandler;
import it.evrelio.paginebianche.actions.ListingResponseHandler;
import it.evrelio.paginebianche.adapter.CallLogAdapter;
import it.evrelio.paginebianche.adapter.PhonesAdapter;
import it.evrelio.paginebianche.adapter.RecentsAdapter;
import it.evrelio.paginebianche.adapter.RecentsResultAdapter;
import it.evrelio.paginebianche.adapter.StringAdapter;
import it.evrelio.paginebianche.utils.IntentUtils;

import java.util.Collection;

/**
 * Displays the recents list, showing element based on selection.
 */
public class RecentsFragment extends BaseFragment implements DialogInterface.OnClickListener,
        View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * The settings key that stores the last results for recents.
     */
    private static final String RECENT_RESULTS = "it.evrelio.mobile.recents.results";

    /**
     * The settings key that stores the recent searches.
     */
    private static final String RECENT_SEARCHES = "it.evrelio.mobile.recents.searches";

    /**
     * The settings key that stores the recent locations.
     */
    private static final String RECENT_LOCATIONS = "it.evrelio.mobile.recents.locations";

    /**
     * The settings key that stores the detected calls for recents.
     */
    private static final String DETECTED_RESULTS = ".detected.calls";

    /**
     * The settings key that stores the last calls for recents.
     */
    private static final String CALLED_RESULTS = ".called";

    /**
     * The key to store the selected spinner index.
     */
    private static final String BUNDLE_SPINNER_INDEX = "RecentsFragment.spinnderindex";

    /**
     * The saved results.
     */
    private Response lastResults;

    /**
     * The recent searches shown.
     */
    private RecentSearches recentSearches;

    /**
     * The recent locations shown.
     */
    private Collection<String> locations;

    /**
     * The detected calls list.
     */
    private RecentCallList detectedCalls;

    /**
     * The called list.
     */
    private Response calledResponse;

    /**
     * Shown the user if no results are showed.
     */
    private TextView emptyText;

    /**
     * The root view of this fragment.
     */
    private View rootView;

    /**
     * The recents spinner.
     */
    private Spinner typeSpinner;

    /**
     * The selected typed at spinner click. Defaults to detected calls (0).
     */
    private int selectedType = 0;

    /**
     * The delete selected view.
     */
    private View deleteView;

    /**
     * Maps the spinner index to the Shinystat ACTION label, e.g. 2 gives "RICERCA"; an index
     * outside 0–4 sends a null ACTION. FONTE comes from the activity's intent only when an
     * activity is passed, so calls with null, as from onItemSelected, log no source.
     */
    public static void openRecents(int spinnerIndex, Activity activity) {
        // Prepare tracking parameters.
        String where;
        String source = null;

        if (activity != null) {
            Intent intent = activity.getIntent();
            source = ShinystatTracker.resolveSource(intent, null);
        }

        switch (spinnerIndex) {
            case 0:
                // call manager
                where = "CHIAMATE RICEVUTE";
                break;
            case 1:
                // called.
                where = "CHIAMATE EFFETTUATE";
                break;
            case 2:
                // searches.
                where = "RICERCA";
                break;
            case 3:
                // locations.
                where = "LOCALITA";
                break;
            case 4:
                // results.
                where = "RISULTATI";
                break;
            default:
                where = null;
                break;
        }

        Request request = new AndroidShinystatRequest();

        request.setParam("PAG",
                "RECENTI");
        request.setParam("ACTION", where);
        request.setParam("LISTING", "0");
        request.setParam("FONTE", source);

        new StringTask("http.shinystat").startRequest(request);
    }

    /**
     * Returns the new arguments of this fragment.
     *
     * @param activity The activity.
     * @return The fragment bundle.
     */
    public static Bundle newArguments(Activity activity) {
        // Always index 0, so a fragment opened with these arguments starts on detected calls.
        Bundle bundle = new Bundle();

        // Default open call log.
        bundle.putInt(BUNDLE_SPINNER_INDEX, 0);

        return bundle;
    }

    /**
     * Gets the new arguments required to update fragment.
     *
     * @param args The new arguments.
     */
    @Override
    public void mergeArguments(Bundle args) {
        Log.d("RecentsFragment", "onNewBundle");

        // handleNewBundle reads the index through getArguments(), so it runs after
        // super.mergeArguments, and after loadSavedData so refreshView sees the freshly read data.
        super.mergeArguments(args);

        loadSavedData();

        handleNewBundle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setHasOptionsMenu(true);
        // Retained, so the fields loaded here persist across rotations and only the views are
        // rebuilt.
        this.setRetainInstance(true);

        loadSavedData();
    }

    /**
     * A key with an empty value leaves its field as it was rather than nulling it, so data loaded
     * earlier stays shown after a reload; locations alone is always reassigned from getStringList.
     */
    private void loadSavedData() {
        SettingsConfig settings = SettingsConfig.getInstance();

        //loading results
        String serialized = settings.get(RECENT_RESULTS);
        if (Utils.isNotEmpty(serialized)) {
            lastResults = Response.fromString(serialized);
        }

        serialized = settings.get(RECENT_SEARCHES);
        if (Utils.isNotEmpty(serialized)) {
            recentSearches = RecentSearches.fromJson(serialized);
        }

        locations = settings.getStringList(RECENT_LOCATIONS);

        //loading detected calls
        serialized = settings.get(DETECTED_RESULTS);

        // The call manager's summary notification is cleared on every load, whether or not any
        // detected calls are stored.
        CallManager.getInstance().clearSummaryNotification(getContext());
        if (Utils.isNotEmpty(serialized)) {
            detectedCalls = RecentCallList.fromJson(serialized);
        }

        //loading called
        serialized = settings.get(CALLED_RESULTS);
        if (Utils.isNotEmpty(serialized)) {
            calledResponse = Response.fromString(serialized);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d("RecentsFragment", "onCreateView");

        View view = inflater.inflate(R.layout.fragment_recents_favourites, container, false);
        // rootView is kept because getView() is still null until onCreateView returns, and
        // handleNewBundle below needs the view.
        rootView = view;

        typeSpinner = (Spinner) view.findViewById(R.id.recent_spinner);
        typeSpinner.setVisibility(View.VISIBLE);

        /**
         * Handles selection.
         */
        typeSpinner.setOnItemSelectedListener(this);

        // Show the separator if spinner is visible.
        view.findViewById(R.id.separator).setVisibility(View.VISIBLE);

        ListView favouritesList = (ListView) view.findViewById(R.id.favs_recent_list);

        // Rows are matched to their data by selectedType in onItemClick, so this one listener
        // serves every type.
        favouritesList.setOnItemClickListener(this);

        // Show new results.
        handleNewBundle();

        return view;
    }

    /**
     * Applies the spinner index taken from the arguments.
     */
    private void handleNewBundle() {
        // Logs the old selectedType, before it is replaced from the arguments.
        Log.d("RecentsFragment", "handleNewBundle spinnerSelectedIndex:" + selectedType);
        // getArguments() must be non-null here; -1 marks a bundle without the index, which falls
        // back to detected calls and logs with no source.
        selectedType = getArguments().getInt(BUNDLE_SPINNER_INDEX, -1);

        if (selectedType != -1) {
            openRecents(selectedType, getActivity());
        } else {
            // default spinner choice
            selectedType = 0;
            openRecents(0, null);
        }

        // typeSpinner is null when mergeArguments runs before any view exists; then only the
        // tracking happens and onCreateView builds the list later. Since selectedType already
        // equals the new position, the selection callback this triggers skips its refresh and
        // tracking.
        if (typeSpinner != null) {
            typeSpinner.setSelection(selectedType);
            refreshView(rootView, selectedType);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates with the activity's menu inflater rather than the one passed in.
        getActivity().getMenuInflater().inflate(R.menu.recents_favourites, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Check conditions: no removal when no elements are present.
        boolean handled = true;

        // "no elements is shown"
        boolean empty = lastResults == null || Utils.isEmpty(lastResults.getResults());
        boolean emptyRS = Utils.isEmpty(recentSearches) || Utils.isEmpty(recentSearches.getAll());
        boolean emptyL = Utils.isEmpty(locations);
        boolean emptyDc = detectedCalls == null || Utils.isEmpty(detectedCalls.getCalls());
        boolean emptyC = calledResponse == null ||
                Utils.isEmpty(calledResponse.getResults());

        // Only the emptiness flag for the current selectedType matters. If that list is empty, any
        // menu item gets the toast and is consumed, e.g. selectedType 3 with no locations;
        // otherwise remove all opens a confirm dialog that calls back into
        // onClick(DialogInterface, int), and other items return false.
        if ((empty && 4 == selectedType) || (emptyRS && 2 == selectedType)
                || (emptyL && 3 == selectedType)
                || (emptyDc && selectedType == 0) || (emptyC && 1 == selectedType)) {
            Toast.makeText(getActivity(), getString(R.string.no_saved_elements),
                    Toast.LENGTH_SHORT).show();
        } else if (item.getItemId() == R.id.action_remove_all) {
            new DialogBuilder(getActivity(), getString(R.string.remove_all_title))
            .setPositiveButton(getString(R.string.yes), this)
            .setNegativeButton(getString(R.string.no), this).build();
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Handles the spinner selection. Shows the requested adapter.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reselecting the current index does nothing, which also keeps handleNewBundle's
        // setSelection from refreshing and logging twice.
        if (position != selectedType) {
            selectedType = position;
            refreshView(getView(), selectedType);

            // Shinystat
            openRecents(selectedType, null);
        }
    }

    /**
     * Keeps the current list when nothing is selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Handles the clicked element.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The clicked item is cast according to selectedType, so the list's adapter must be the
        // one refreshView built for that type.
        Object itemClicked = parent.getItemAtPosition(position);

        LocationProvider provider = LocationProvider.getInstance();
        // connect() runs on every click; the coordinates read right after are used only by
        // searches without a place and by the results case.
        provider.connect();

        Request request;

        switch (selectedType) {
            case 0:
                //call manager
                ContactInfo pbInfo = (ContactInfo) itemClicked;

                // Loads the directory detail for the detected caller by its id and hands the reply
                // to DetailResponseHandler.
                request = new Request();
                request.setAction("detailpb");
                request.setParam("id", pbInfo.getPbDetail().getId());

                new MWrapperTask(true, getActivity())
                        .addListener(new DetailResponseHandler(getActivity()))
                        .startRequest(request);
                break;

            case 1:
                //called
                FullResult calledSelected = (FullResult) itemClicked;

                // Dials the first stored phone of the called entry, so the entry needs at least
                // one phone.
                IntentUtils.dialPhone(getActivity(),
                        calledSelected.getPhones().get(0).getNumber(),
                        calledSelected);
                break;

            case 2:
                //searches
                request = (Request) itemClicked;

                // The Request returned by the adapter is changed in place, so that object keeps
                // the added lon and lat afterwards.
                if (request.isEmptyWhereSearch()) {
                    request.setParam("lon", provider.getLongitude() + "");
                    request.setParam("lat", provider.getLatitude() + "");
                }

                new MWrapperTask(true, getActivity())
                        .addListener(new ListingResponseHandler(getActivity()))
                        .startRequest(request);
                break;

            // The host must be a MainActivity: the location goes into its intent as the where
            // extra, then section 0 is shown.
            case 3:
                //locations
                String location = (String) itemClicked;

                ((MainActivity) getActivity()).getIntent().putExtra("where",
                        location);

                ((MainActivity) getActivity()).showSection(0);
                break;
            case 4:
                //results
                FullResult selected = (FullResult) itemClicked;

                // The detail screen gets a Response holding only this result, the current
                // coordinates and an empty Request, passed under the "response" extra.
                Response details = new Response();
                details.setLongitude(provider.getLongitude());
                details.setLatitude(provider.getLatitude());
                details.setDetail(selected);
                details.setRequest(new Request());
                getActivity().startActivity(
                        new Intent(getActivity(), DetailActivity.class).putExtra("response",
                                details));

                break;
        }
    }

    /**
     * Manage the dialog "remove all" button.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts; any other button falls through with no effect.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                SettingsConfig settings = SettingsConfig.getInstance();

                // Only the stored key is removed here; the list's adapter below wraps the in-memory
                // list of this type itself, so its clear() empties that too.
                switch (selectedType) {
                    case 0:
                        //call manager
                        settings.remove(DETECTED_RESULTS);
                        break;
                    case 1:
                        //called
                        settings.remove(CALLED_RESULTS);
                        break;
                    case 2:
                        //searches
                        settings.remove(RECENT_SEARCHES);
                        break;
                    case 3:
                        //locations
                        settings.remove(RECENT_LOCATIONS);
                        break;
                    case 4:
                        //results
                        settings.remove(RECENT_RESULTS);
                        break;
                    default:
                        // An index outside 0–4 removes nothing and leaves the list as it is.
                        Toast.makeText(getActivity(), getString(R.string.no_saved_elements),
                                Toast.LENGTH_SHORT).show();
                        return;
                }

                // The remove-all dialog is reached only when the current list is non-empty, so the
                // list already carries an adapter for this type.
                ListView listView =
                        (ListView) getActivity().findViewById(R.id.favs_recent_list);

                @SuppressWarnings("unchecked")
                ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) listView.getAdapter();

                adapter.clear();
                adapter.notifyDataSetChanged();

                // Passing true hides the now empty list and shows the empty text.
                updateList(getView(), adapter, true);
                break;
        }
    }

    /**
     * Refresh the view according to saved data.
     */
    @SuppressWarnings("unchecked")
    private void refreshView(View view, int selectedItem) {
        // Each case builds an adapter only when its data has items; otherwise noElements is set
        // and the adapter stays null. An index outside 0–4 keeps noElements false, so updateList
        // sets a null adapter and shows the list.
        Log.d("RecentsFragment", "refreshView " + selectedItem);
        boolean noElements = false;

        ArrayAdapter<?> adapter = null;

        switch (selectedItem) {
            case 0:
                //call manager
                noElements = detectedCalls == null || Utils.isEmpty(detectedCalls.getCalls());

                if (!noElements) {
                    adapter = new CallLogAdapter(getActivity(), R.layout.component_result,
                            detectedCalls.getCalls());
                }
                break;

            case 1:
                //called response
                if (calledResponse == null || calledResponse.getResults() == null ||
                        calledResponse.getResults().isEmpty()) {

                    noElements = true;
                }

                if (!noElements) {
                    adapter = new PhonesAdapter(getActivity(), R.layout.component_result,
                            calledResponse.getResults());
                }

                break;

            case 2:
                //searches
                noElements = recentSearches == null || recentSearches.isEmpty();

                if (!noElements) {
                    adapter = new RecentsAdapter(getActivity(),
                            R.layout.component_recents_favs_string_item,
                            recentSearches.getAll());
                }
                break;

            case 3:
                //locations
                noElements = locations == null || locations.isEmpty();
                if (!noElements) {
                    adapter = new StringAdapter(getActivity(),
                            R.layout.component_recents_favs_string_item,
                            locations, this);
                }
                break;

            case 4:
                //results
                noElements = lastResults == null || lastResults.getResults() == null
                        || lastResults.getResults().isEmpty();

                if (!noElements) {
                    adapter = new RecentsResultAdapter(getActivity(), R.layout.component_result,
                            lastResults.getResults(), this, true, "recents");
                }
                break;
        }

        updateList(view, adapter, noElements);
    }

    private void updateList(View view, ArrayAdapter<?> adapter, boolean noElements) {
        // When noElements is true the list keeps whatever adapter it had and is only hidden.
        if (!noElements) {
            ListView list = (ListView) view.findViewById(R.id.favs_recent_list);
            list.setAdapter(adapter);
        }

        view.findViewById(R.id.favs_recent_list)
                .setVisibility(noElements ? View.GONE : View.VISIBLE);

        emptyText = (TextView) view.findViewById(R.id.no_elements);
        emptyText.setVisibility(noElements ? View.VISIBLE : View.GONE);
        // The empty text is set on every call.
        emptyText.setText(R.string.no_saved_elements);
    }

    /**
     * Asks to delete the selected element when clicked.
     */
    @Override
    public void onClick(View v) {
        // Ignores clicks on views other than R.id.delete. The delete view's tag is read as its row
        // position, e.g. tag 2 removes the third FullResult from the adapter; the same result is
        // removed from lastResults and RECENT_RESULTS is rewritten from lastResults.toJson().
        if (v.getId() == R.id.delete) {

            // Kept in a field so the dialog callback, which runs later, can read the clicked row's
            // tag.
            deleteView = v;
            new DialogBuilder(getActivity(), getString(R.string.remove_item_title))
            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ListView listView =
                                (ListView) getActivity()
                                .findViewById(R.id.favs_recent_list);

                        ArrayAdapter<FullResult> adapter =
                                (ArrayAdapter<FullResult>) listView.getAdapter();

                        FullResult selected =
                                adapter.getItem((Integer) deleteView.getTag());
                        adapter.remove(selected);
                        adapter.notifyDataSetChanged();

                        lastResults.getResults().remove(selected);

                        SettingsConfig settings = SettingsConfig.getInstance();

                        // Writes the remaining results back so the removal survives a later reload
                        // by loadSavedData.
                        settings.set(RECENT_RESULTS, lastResults.toJson());
                    }
                }
            })
            .setNegativeButton(getString(R.string.no), null)
            .build();

        }
    }
}
