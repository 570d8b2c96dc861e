/*
 * Looks up international dialing prefixes in two modes chosen by a radio group. By location, a
 * spinner of countries fills in the selected place's prefixes. By prefix, the typed text is
 * matched against each place's first prefix. The Place list lives in a static field set by
 * newInstance and read when the view is built, so newInstance must run before onCreateView. Each
 * mode change and each search also sends a request through StringTask with PAG, ACTION and LISTING
 * parameters. byLocation starts true, so searches use the spinner mode until the other radio
 * button is checked.
 */
package it.evrelio.paginebianche.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.Place;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;

import java.util.ArrayList;
import java.util.List;

public class PrefixFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener,
        TextView.OnEditorActionListener {

    private int pageType;
    /**
     * Static, so every instance shares the list most recently passed to newInstance.
     */
    private static ArrayList<Place> places;
    private Button calcButton;
    private View rootView;
    private EditText prefixInput;
    private TextView stateNameView;
    private TextView fromItalyView;
    private TextView toItalyView;
    private LinearLayout resultLayout;
    private RadioGroup radioGroup;
    private boolean byLocation = true;
    private Spinner statesSpinner;

    /**
     * The index is stored in a field, not in arguments, and setRetainInstance keeps it across
     * configuration changes; the list replaces any earlier one for all instances.
     */
    public static PrefixFragment newInstance(int index, Activity activity,
                                             ArrayList<Place> places) {
        PrefixFragment fragment = new PrefixFragment();
        fragment.setRetainInstance(true);
        fragment.pageType = index;
        PrefixFragment.places = places;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                                      final ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_for_prefix, container, false);

        stateNameView = (TextView) rootView.findViewById(R.id.prefix_state_name);
        fromItalyView = (TextView) rootView.findViewById(R.id.prefix_from_ita);
        toItalyView = (TextView) rootView.findViewById(R.id.prefix_to_ita);
        resultLayout = (LinearLayout) rootView.findViewById(R.id.prefix_res_ll);

        // populateStates looks the spinner up in rootView, so it must run after inflation and
        // before any radio change uses statesSpinner.
        populateStates(places);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.prefix_for_rgroup);
        radioGroup.setOnCheckedChangeListener(this);

        prefixInput = (EditText) rootView.findViewById(R.id.localbyprefix_text);
        prefixInput.setOnEditorActionListener(this);
        calcButton = (Button) rootView.findViewById(R.id.prefix_for_btn_calc);
        calcButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching to location mode shows the spinner, hides the text input and sends a request
        // with ACTION INT; the other branch does the reverse with ACTION LOCINT.
        if (group.getCheckedRadioButtonId() == R.id.rbtn_prefixbyloc_for) {
            byLocation = true;
            statesSpinner.setVisibility(View.VISIBLE);
            prefixInput.setVisibility(View.GONE);
            AndroidShinystatRequest shystatRequest = new AndroidShinystatRequest();
            shystatRequest.setParam("PAG", "RICERCA_U");
            shystatRequest.setParam("ACTION", "INT");
            shystatRequest.setParam("LISTING", "0");
            StringTask asyncTask = new StringTask("http.shinystat");
            asyncTask.startRequest(shystatRequest);

        } else if (group.getCheckedRadioButtonId() == R.id.rbtn_locbyprefix_for) {
            byLocation = false;
            statesSpinner.setVisibility(View.GONE);
            prefixInput.setVisibility(View.VISIBLE);

            AndroidShinystatRequest shystatRequest = new AndroidShinystatRequest();
            shystatRequest.setParam("PAG", "RICERCA_U");
            shystatRequest.setParam("ACTION", "LOCINT");
            shystatRequest.setParam("LISTING", "0");
            StringTask asyncTask = new StringTask("http.shinystat");
            asyncTask.startRequest(shystatRequest);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // pos indexes places directly because populateStates adds one spinner entry per place in
        // list order; prefix 0 is read as from Italy and prefix 1 as to Italy, so each place needs
        // at least two.
        String stateName = places.get(pos).getCountry().getDescription();
        String fromItalyPrefix = places.get(pos).getPrefixes().get(0).getValue();
        String toItalyPrefix = places.get(pos).getPrefixes().get(1).getValue();

        stateNameView.setText("Stato: " + stateName);
        fromItalyView.setText("Prefisso dall'Italia: " + fromItalyPrefix);
        toItalyView.setText("Prefisso per l'Italia: " + toItalyPrefix);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void populateStates(ArrayList<Place> placeList) {
        List<String> states = new ArrayList<String>();
        // One entry per place, in order and with duplicates kept, which keeps spinner positions
        // aligned with the list.
        for (Place place : placeList) {
            states.add(place.getCountry().getDescription());
        }

        statesSpinner = (Spinner) rootView.findViewById(R.id.prefix_states_list);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, states);
        statesSpinner.setAdapter(spinnerArrayAdapter);
        // A Spinner reports its initial selection after layout, so the result texts are filled
        // with the first country without any user action.
        statesSpinner.setOnItemSelectedListener(this);

    }

    @Override
    public void onClick(View v) {
        search();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean used = false;
        // Only the Send action runs the search and is consumed; other actions return false so the
        // default handling still applies.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            search();
            used = true;
        }
        return used;
    }

    private void search() {
        // Prefix mode: the request is sent first, then the typed text is looked up locally.
        if (!byLocation) {
            AndroidShinystatRequest shystatRequest = new AndroidShinystatRequest();
            shystatRequest.setParam("PAG", "LISTING_U");
            shystatRequest.setParam("ACTION_2", "LOCINT");
            shystatRequest.setParam("LISTING", "1");
            StringTask asyncTask = new StringTask("http.shinystat");
            asyncTask.startRequest(shystatRequest);

            String typedPrefix = prefixInput.getText().toString();
            String stateName = "";
            String fromItalyPrefix = "";
            String toItalyPrefix = "";

            // The match is an exact string comparison with the first prefix and the text is not
            // trimmed; if two places share the prefix, the earlier one wins.
            for (Place place : places) {
                if (place.getPrefixes().get(0).getValue().compareTo(typedPrefix) == 0) {
                    stateName = place.getCountry().getDescription();
                    fromItalyPrefix = place.getPrefixes().get(0).getValue();
                    toItalyPrefix = place.getPrefixes().get(1).getValue();
                    break;
                }
            }

            // The fields stay empty when nothing matched, so each line shows "Nessun risultato
            // trovato" instead.
            stateNameView.setText("Stato: " + (Utils.isNotEmpty(stateName) ? stateName : "Nessun risultato trovato"));
            fromItalyView.setText("Prefisso dall'Italia: " + (Utils.isNotEmpty(fromItalyPrefix) ? fromItalyPrefix : "Nessun risultato trovato"));
            toItalyView.setText("Prefisso per l'Italia: " + (Utils.isNotEmpty(toItalyPrefix) ? toItalyPrefix : "Nessun risultato trovato"));
            resultLayout.setVisibility(View.VISIBLE);

        } else {
            // In location mode the texts were already set by onItemSelected, so this only reveals
            // them and sends the request.
            resultLayout.setVisibility(View.VISIBLE);
            AndroidShinystatRequest shystatRequest = new AndroidShinystatRequest();
            shystatRequest.setParam("PAG", "LISTING_U");
            shystatRequest.setParam("ACTION_2", "INT");
            shystatRequest.setParam("LISTING", "1");
            StringTask asyncTask = new StringTask("http.shinystat");
            asyncTask.startRequest(shystatRequest);
        }
    }

}
