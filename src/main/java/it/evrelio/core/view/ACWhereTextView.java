/*
 * Makes a place field that suggests places from a server lookup as the user types, using the
 * device position when one is known. Each qualifying edit in onTextChanged cancels the running
 * lookup and sends a new "lbs" request, with the typed text as "dv" and, when the LocationProvider
 * has both coordinates, "loclon" and "loclat". The reply comes back through onResult to
 * showPlaces, which fills and opens the dropdown. A pick records the place and hides the soft
 * keyboard. Focus loss and detaching from the window cancel the pending lookup.
 */
package it.evrelio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evrelio.AppResources.ColorResources;
import it.evrelio.AppResources.LayoutResources;
import it.evrelio.core.service.LocationProvider;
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

public class ACWhereTextView extends AutoCompleteBase implements View.OnFocusChangeListener,
        AdapterView.OnItemClickListener, SimpleResultListener {

    /**
     * Text of the last picked suggestion; edits equal to it start no new lookup.
     */
    private String selectedPlace;
    private StringTask lookupTask;

    public ACWhereTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setThreshold(1);
        this.setDropDownBackgroundResource(ColorResources.ac_dropdown_background);
        this.setOnItemClickListener(this);
        this.setOnFocusChangeListener(this);
    }


    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // The superclass call runs first so the autocomplete widget's own text handling is done
        // before a lookup is started.
        super.onTextChanged(arg0, arg1, arg2, arg3);
        String value = arg0.toString();
        // Only focused, non-empty user typing that differs from the picked place queries;
        // isPerformingCompletion is true while the widget writes a picked item back into the
        // field.
        if (this.hasFocus() && !this.isPerformingCompletion() && !Utils.isEmpty(value) && !value.equals(this.selectedPlace)) {
            final Request request = new Request("lbs");
            request.setParam("dv", this.getText().toString());
            LocationProvider locProvider = LocationProvider.getInstance();
            // The provider is connected before its coordinates are read; if either coordinate is
            // null, both location parameters are left out and the search is by text only.
            locProvider.connect();
            Float lon = locProvider.getLongitude();
            Float lat = locProvider.getLatitude();
            if (lon != null && lat != null) {
                request.setParam("loclon", lon + "");
                request.setParam("loclat", lat + "");
            }
            // The old task is cancelled and unhooked before being replaced, so its reply cannot
            // land after the newer query's.
            cancelLookup();
            this.lookupTask = new StringTask("http.lbs");
            // The listener is attached only when startRequest returns non-null.
            if (this.lookupTask.startRequest(request) != null) {
                this.lookupTask.addListener(this);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        this.selectedPlace = ((TextView) arg1).getText().toString();

        // Hides the keyboard once a place is chosen, using the clicked row's window token.
        InputMethodManager imm = (InputMethodManager) this.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                arg1.getWindowToken(), 0);
    }

    @Override
    public void onResult(Request request, Object text) {
        showPlaces(request, (String) text);
    }

    @Override
    public void onNoResult(Request r) {
        try {
            dismissDropDown();
        } catch (Exception e) {
            // DO NOTHING
        }
    }

    public void showPlaces(Request request, String text) {
        JSONObject obj;
        JSONArray array;
        try {
            obj = new JSONObject(text);
            // Suggestions are read only from the array keyed by this request's own query text,
            // each element giving its "loc" string; a reply without that key leaves the current
            // dropdown untouched.
            if (obj.has(request.getParam("dv"))) {
                array = obj.getJSONArray(request.getParam("dv"));
                final List<String> places = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++)
                    places.add(array.getJSONObject(i).getString("loc"));

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(), LayoutResources.support_simple_spinner_dropdown_item, places);
                this.setAdapter(adapter);
                showDropDown();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
     * Cancels first, then removes this view as listener; both steps do nothing when no lookup is
     * held.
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
