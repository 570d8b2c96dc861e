/*
 * Collects a name, surname, sex, birth date and either an Italian birth city or a foreign country,
 * then sends them as an "ssn" request and shows the answer in a text view that can be copied. The
 * country list ("searchcountries") and the calculation share one callback, onResult, which tells
 * them apart by whether the response carries places. Every input change ends in
 * updateSubmitButton, which reads the views together with dateToSend and isItalian. The selected
 * country's zip is written into the ssn_zip_for_tmp view, so that view's watcher also re-runs the
 * check. Both TaskRunners follow the fragment's pause, resume and destroy calls.
 */
package it.evrelio.paginebianche.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.core.task.ResponseTask;
import it.evrelio.core.task.ResultListener;
import it.evrelio.core.task.StringTask;
import it.evrelio.core.view.GpsTextView;
import it.evrelio.mobile.core.model.Place;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.tasks.TaskRunner;
import it.evrelio.paginebianche.utils.DatePickerFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SSNFragment extends Fragment implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, ResultListener<Response> {

    /**
     * Runs the single "searchcountries" request started from onCreateView; like ssnLoader it
     * reports to this fragment's onResult.
     */
    private TaskRunner<Response> countriesLoader;
    private View rootView;
    /**
     * The birth date as yyyy-MM-dd, sent as "when". It stays null until a date is picked or
     * restored, which keeps the calculate button disabled.
     */
    private String dateToSend;
    private TextView statusText;
    /**
     * Description taken from the last ssn response that carried no places.
     */
    private String detail;
    /**
     * Zip of the selected foreign country, or "" for the placeholder row; null until the spinner
     * first reports a selection. It is sent as "where" for foreign births.
     */
    private String zip;
    /**
     * Starts at "F" to match the female button that onCreateView checks.
     */
    private String sex = "F";
    private boolean isItalian = true;
    private Spinner statesSpinner;
    /**
     * Countries in the same order as the spinner rows, shifted by one because row 0 is a
     * placeholder.
     */
    private ArrayList<Place> places;
    private SimpleDateFormat dateFormat;
    private TextView dateField;
    private TaskRunner<Response> ssnLoader;
    private GpsTextView birthCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps these fields and both runners across configuration changes;
        // only the view hierarchy is rebuilt.
        setRetainInstance(true);
        // The shared instance is cast and given an ISO pattern; the same formatter formats picked
        // dates and parses dateToSend back in showDatePicker.
        dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern("yyyy-MM-dd");
        // Both runners use this fragment as their listener, so both kinds of response reach
        // onResult.
        ssnLoader = new TaskRunner<Response>(this);
        countriesLoader = new TaskRunner<Response>(this);

        Request shinystatRequest = new AndroidShinystatRequest();
        shinystatRequest.setParam("PAG", "RICERCA_U");
        shinystatRequest.setParam("ACTION", "CODFIS");
        shinystatRequest.setParam("LISTING", "0");
        // Fires a one-off StringTask request with fixed parameters when the fragment is created;
        // its result is not read here.
        new StringTask("http.shinystat").startRequest(shinystatRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ssn, container, false);
        statusText  = (TextView) rootView.findViewById(R.id.ssn_text);
        // A long press on the result opens the context menu that copies it.
        registerForContextMenu(statusText);
        ((TextView) rootView.findViewById(R.id.ssn_zip_for_tmp)).setText("");
        dateField = (EditText) rootView.findViewById(R.id.ssn_date);
        dateField.setOnClickListener(this);
        // Opening the picker on focus as well as on click means moving focus into the field also
        // shows the dialog, instead of allowing free typing.
        dateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focus) {
                if (focus) {
                    v.performClick();
                }
            }
        });
        // The country list is requested again each time the view is created, so the spinner is
        // refilled after a rebuild.
        loadCountries();
        // The radio listeners are set before the buttons are checked, so the setChecked calls
        // below fire onCheckedChanged and sync isItalian and sex.
        rootView.findViewById(R.id.ssn_btn_calc).setOnClickListener(this);
        ((RadioGroup) rootView.findViewById(R.id.ssn_rgroup_ita_for)).setOnCheckedChangeListener(this);
        ((RadioGroup) rootView.findViewById(R.id.ssn_rgroup_sex)).setOnCheckedChangeListener(this);
        ((RadioButton) rootView.findViewById(R.id.rbtn_ita)).setChecked(true);
        ((RadioButton) rootView.findViewById(R.id.rbtn_female)).setChecked(true);
        ((TextView) rootView.findViewById(R.id.ssn_bottom_txt)).setMovementMethod(new ScrollingMovementMethod());

        ((EditText) rootView.findViewById(R.id.ssn_name)).addTextChangedListener(this);
        ((EditText) rootView.findViewById(R.id.ssn_surname)).addTextChangedListener(this);
        dateField.addTextChangedListener(this);
        ((GpsTextView) rootView.findViewById(R.id.ssn_birth_city)).addWatcher(this);
        ((TextView) rootView.findViewById(R.id.ssn_zip_for_tmp)).addTextChangedListener(this);
        // The ISO date is restored under the same key that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            // This runs after the watchers are attached, so the restored value only counts once
            // updateSubmitButton runs below.
            dateToSend = savedInstanceState.getString("SSNFragment.dateToSend");
        }
        // Sets the button's initial state, since an empty form may not fire any watcher.
        updateSubmitButton();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both runners are paused here and resumed in onResume, together with the fragment.
        ssnLoader.pause();
        countriesLoader.pause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SSNFragment.dateToSend", dateToSend);
    }

    @Override
    public void onResume() {
        super.onResume();
        ssnLoader.resume();
        countriesLoader.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ssnLoader.destroy();
        countriesLoader.destroy();
    }

    private void loadCountries() {
        Request request = new Request("searchcountries");
        request.setParam("pagesize", "330");
        // The trailing true and setTranslucent are passed through to ResponseTask in the same way
        // as in onClick's ssn request.
        ResponseTask task = new ResponseTask(getActivity(), MWrapperTask.getEndpoint(), Response.class, true);
        task.setTranslucent(true);

        countriesLoader.execute(task, request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ssn_date:
                showDatePicker();
                break;
            case R.id.ssn_btn_calc:
                birthCity = (GpsTextView) rootView.findViewById(R.id.ssn_birth_city);
                String name = ((EditText) rootView.findViewById(R.id.ssn_name)).getText().toString();
                String surname = ((EditText) rootView.findViewById(R.id.ssn_surname)).getText().toString();
                String where = birthCity.getText().toString();
                // Cuts the city text at the first "(" only when both parentheses are present. For
                // example, "Roma (RM)" becomes "Roma", while "Roma" or "Roma (RM" is sent
                // unchanged.
                if (Utils.isNotEmpty(where) && where.contains("(") && where.contains(")")) {
                    where = where.substring(0, where.indexOf("(")).trim();
                }

                Request request = new Request("ssn");
                request.setParam("firstname", name);
                request.setParam("lastname", surname);
                // The flag set by the nationality radio group decides which value goes out as
                // "where": the typed city or the zip of the chosen country.
                if (isItalian) {
                    request.setParam("where", where);
                } else {
                    request.setParam("where", zip);
                }
                // The button is only enabled with a non-empty dateToSend, so a click from the
                // button always carries a date.
                request.setParam("when", dateToSend);
                request.setParam("sex", sex);
                ResponseTask task = new ResponseTask(getActivity(), MWrapperTask.getEndpoint(), Response.class, true);
                task.setTranslucent(true);
                ssnLoader.execute(task, request);
                break;
        }
    }

    @Override
    public void onResult(Request request, Response response) {
        // Only status "200" counts as success; any other status shows its message, or a toast when
        // there is no message.
        if ("200".equals(response.getStatus())) {
            // A response with places is treated as the country list; any other successful response
            // is treated as the ssn result.
            if (response.getPlaces() != null) {
                places = response.getPlaces();
                List<String> countries = new ArrayList<String>();
                // The placeholder string is row 0, so spinner row i maps to places.get(i - 1).
                countries.add(getString(R.string.ssn_birth_city_for));
                for (Place place : places) {
                    countries.add(place.getCountry().getDescription());
                }
                statesSpinner = (Spinner) rootView.findViewById(R.id.ssn_states_list);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.spinner_item, countries);
                statesSpinner.setAdapter(adapter);
                // The listener is attached once the adapter is set; onItemSelected maps each
                // chosen row back to a zip.
                statesSpinner.setOnItemSelectedListener(this);
            } else {
                detail = response.getDetail().getDescription();
                // onContextItemSelected copies this status text to the clipboard.
                statusText.setText(detail);
                statusText.setVisibility(View.VISIBLE);
                // A second fixed-parameter StringTask request is sent after each successful result
                // is shown.
                Request shinystatRequest = new AndroidShinystatRequest();
                shinystatRequest.setParam("PAG", "LISTING_U");
                shinystatRequest.setParam("ACTION_2", "CODFIS");
                shinystatRequest.setParam("LISTING", "1");
                new StringTask("http.shinystat").startRequest(shinystatRequest);
            }

        } else if (Utils.isNotEmpty(response.getMessage())) {
            statusText.setText(response.getMessage());
            statusText.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.search_error), Toast.LENGTH_SHORT).show();
            // Clears and hides any earlier result, so a stale answer is not left on screen or
            // copied.
            statusText.setText("");
            statusText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNoResult(Request request) {
        // ignore
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            zip = "";
            ((TextView) rootView.findViewById(R.id.ssn_zip_for_tmp)).setText("");
        } else {
            // For example, row 3 gives places.get(2).getZip(). Writing the zip into
            // ssn_zip_for_tmp triggers afterTextChanged, which re-checks the button.
            zip = places.get(position - 1).getZip();
            ((TextView) rootView.findViewById(R.id.ssn_zip_for_tmp)).setText(zip);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // ignore
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both radio groups share this listener, and the checked id tells which group changed.
        if (checkedId == R.id.rbtn_ita) {
            isItalian = true;
            ((Spinner) rootView.findViewById(R.id.ssn_states_list)).setSelection(0);
        } else if (checkedId == R.id.rbtn_for) {
            isItalian = false;
        } else if (checkedId == R.id.rbtn_female) {
            sex = "F";
        } else if (checkedId == R.id.rbtn_male) {
            sex = "M";
        }
        // Either group changing can change which field is required, or whether one is required at
        // all, so the button is re-checked.
        updateSubmitButton();
    }

    private void showDatePicker() {
        Calendar cal = Calendar.getInstance();
        // By default the picker opens forty years before the current date. A parsable dateToSend
        // replaces this; a parse failure keeps the default.
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 40);
        if (dateToSend != null) {
            try {
                cal.setTime(dateFormat.parse(dateToSend));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Calendar.MONTH is zero-based, which is the same convention the date-set callback uses
        // for its month.
        DatePickerFragment newFragment =
                DatePickerFragment.newInstance(cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        newFragment.setOnDateSetListener(dateSetListener);
        newFragment.show(getFragmentManager(), "PickDate");
    }

    DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // The month from the picker is zero-based, matching the GregorianCalendar
                    // constructor, so it is passed unchanged.
                    Date date = new GregorianCalendar(year, month, day).getTime();
                    // Only this ISO string is sent; the field text is for display. It is kept
                    // before the text changes, so the field's watcher sees the picked date.
                    dateToSend = dateFormat.format(date);
                    // The field shows the locale's short date format, which differs from the ISO
                    // string kept in dateToSend.
                    dateField.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(date));
                }
            };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // ignore
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // ignore
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every watched text change re-checks the button; the other two watcher methods do
        // nothing.
        updateSubmitButton();
    }

    /**
     * Enables the calculation only with a name, a surname, a picked date, and the birth city for
     * an Italian birth or the country's zip for a foreign one.
     */
    private void updateSubmitButton() {
        String name = ((EditText) rootView.findViewById(R.id.ssn_name)).getText().toString();
        String surname = ((EditText) rootView.findViewById(R.id.ssn_surname)).getText().toString();
        String where = ((GpsTextView) rootView.findViewById(R.id.ssn_birth_city)).getText().toString();
        String tempZip = ((TextView) rootView.findViewById(R.id.ssn_zip_for_tmp)).getText().toString();
        // For a foreign birth the city text is ignored. For example, the placeholder row leaves
        // ssn_zip_for_tmp empty, so the button stays disabled.
        rootView.findViewById(R.id.ssn_btn_calc).setEnabled(
            Utils.isNotEmpty(name) && Utils.isNotEmpty(surname) && Utils.isNotEmpty(dateToSend) &&
                (isItalian ? Utils.isNotEmpty(where) : Utils.isNotEmpty(tempZip)));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("pillow");
        menu.add(R.string.ssn_copy);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies whatever the result view currently shows, which can also be a response message.
        clipboard.setText(statusText.getText());
        return true;
    }

}
