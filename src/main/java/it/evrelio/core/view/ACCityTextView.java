/*
 * Makes a city field that suggests matching cities from a server lookup as the user types. A text
 * watcher built in the constructor reacts to each user edit. It cancels any lookup still running
 * and starts a new StringTask against the "http.lbs" endpoint, with the typed text as the "com"
 * parameter. The reply comes back through onResult to showCities, which turns it into the
 * suggestion list and opens the dropdown. Picking a suggestion stores its text so the field does
 * not look it up again. Losing focus or leaving the window cancels and unhooks the pending lookup.
 */
package it.evrelio.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evrelio.AppResources.ColorResources;
import it.evrelio.AppResources.LayoutResources;
import it.evrelio.core.task.NetworkTask;
import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACCityTextView extends AutoCompleteBase implements View.OnFocusChangeListener,
        AdapterView.OnItemClickListener, SimpleResultListener {

    /**
     * Text of the last suggestion picked; an edit whose text equals it starts no lookup, so the
     * completion written into the field does not query again.
     */
    private String selectedCity;
    private TextWatcher textWatcher;
    /**
     * The single lookup in progress, replaced on every qualifying edit and set back to null once
     * its reply or no-result callback has been handled.
     */
    private StringTask lookupTask;

    public ACCityTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A threshold of 1 lets the dropdown open after a single typed character.
        this.setThreshold(1);
        this.setDropDownBackgroundResource(ColorResources.ac_dropdown_background);
        this.setOnItemClickListener(this);
        this.setOnFocusChangeListener(this);
        this.textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();
                // A lookup starts only for a focused field, outside the widget's own completion
                // write-back, with non-empty text that differs from the picked city; text set from
                // code while the field is unfocused therefore never queries.
                if (ACCityTextView.this.hasFocus() && !ACCityTextView.this.isPerformingCompletion() && !Utils.isEmpty(value) && !value.equals(ACCityTextView.this.selectedCity)) {
                    final Request request = new Request("lbs");
                    request.setParam("com", ACCityTextView.this.getText().toString());
                    // The previous task is cancelled and unhooked before it is replaced, so a
                    // slower older reply cannot overwrite suggestions for newer text.
                    cancelLookup();
                    ACCityTextView.this.lookupTask = new StringTask("http.lbs");
                    // This view registers as a listener only when startRequest returns non-null;
                    // otherwise no callback arrives and lookupTask keeps the unstarted task until
                    // the next edit or cancel.
                    if (ACCityTextView.this.lookupTask.startRequest(request) != null) {
                        ACCityTextView.this.lookupTask.addListener(ACCityTextView.this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        this.addTextChangedListener(this.textWatcher);
    }

    /**
     * Exposes the watcher so a caller can detach it while writing text from code, as GpsTextView
     * does around a reverse-geocoded city.
     */
    public TextWatcher getTextChangedListener() {
        return this.textWatcher;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        this.selectedCity = ((TextView) arg1).getText().toString();
    }

    @Override
    public void onResult(Request request, Object text) {
        showCities(request, (String) text);
    }

    @Override
    public void onNoResult(Request r) {
        try {
            dismissDropDown();
        } catch (Exception e) {
            // DO NOTHING
        }
        this.lookupTask = null;
    }

    public void showCities(Request request, String text) {
        JSONObject obj;
        JSONArray array;
        try {
            obj = new JSONObject(text);
            // The reply is read as an object keyed by the query text: for the query Tor, an entry
            // Tor holding [{"loc":"Torino"}] yields the single suggestion Torino; without that key
            // the array under the fallback key is used.
            if (obj.has(request.getParam("com"))) {
                array = obj.getJSONArray(request.getParam("com"));
            } else {
                array = obj.getJSONArray("");
            }
            final List<String> cities = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++)
                cities.add(array.getJSONObject(i).getString("loc"));

            // A new adapter replaces the old one on each reply, so suggestions from earlier
            // queries are not kept.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(), LayoutResources.support_simple_spinner_dropdown_item, cities);
            this.setAdapter(adapter);
            showDropDown();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.lookupTask = null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            cancelLookup();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelLookup();
    }

    /**
     * Cancel comes first, then the listener is removed so a late callback from that task no longer
     * reaches this view; both steps do nothing when no task is held.
     */
    private void cancelLookup() {
        cancelTask(this.lookupTask);
        releaseTask(this.lookupTask);
    }

    private void cancelTask(NetworkTask task) {
        if (task != null)
            task.cancel(true);
    }

    private void releaseTask(NetworkTask task) {
        if (task != null)
            task.removeListener(this);
    }


}
