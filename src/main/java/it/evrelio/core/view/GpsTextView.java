/*
 * Makes a location input that either takes a typed place or shows the current GPS position,
 * switched by a toggle button beside the field. The constructor inflates a full or short layout
 * and reads colours, texts, saved coordinates and the GPS default from XML attributes.
 * initLocation then chooses the start state: the given text, the saved coordinates, or a live
 * position fix. The short layout turns a position into a "city (province)" label through an
 * asynchronous reverse-geocode request answered in onGeocodeResult. Typing clears the GPS state,
 * and getLon and getLat then fall back to the saved coordinates.
 */
package it.evrelio.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import it.evrelio.AppResources.ColorResources;
import it.evrelio.AppResources.IdResources;
import it.evrelio.AppResources.LayoutResources;
import it.evrelio.AppResources.StringResources;
import it.evrelio.AppResources.StyleableResources;
import it.evrelio.core.service.LocationProvider;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;

public class GpsTextView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener,
        SimpleResultListener {

    /**
     * True for the long layout, which shows a fixed "current position" hint; false for the short
     * layout, which reverse-geocodes to a city name.
     */
    private boolean fullLayout;
    private EditText whereField;
    private ToggleButton gpsToggle;

    private boolean gpsEnabled;
    private int textColor;
    private int hintColor;
    private int tintColor;
    private int gpsColor;

    private String hintText;
    /**
     * Coordinates given in XML, or null when absent; setText clears both, so after manual entry
     * getLon and getLat return null while GPS is off.
     */
    private Float savedLon;
    private Float savedLat;

    public GpsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableResources.gps_textview);

        this.fullLayout = ta.getBoolean(StyleableResources.gps_textview_full, true);
        if (fullLayout)
            LayoutInflater.from(context).inflate(LayoutResources.component_gps_textview, this);
        else
            LayoutInflater.from(context).inflate(LayoutResources.component_ac_city, this);
        this.whereField = (EditText) findViewById(IdResources.where);
        this.gpsToggle = (ToggleButton) findViewById(IdResources.gps);

        this.gpsEnabled = ta.getBoolean(StyleableResources.gps_textview_active, true);
        this.textColor = ta.getColor(StyleableResources.gps_textview_textColor, this.whereField.getTextColors().getDefaultColor());
        this.hintColor = ta.getColor(StyleableResources.gps_textview_hintColor, this.whereField.getHintTextColors().getDefaultColor());
        this.tintColor = ta.getColor(StyleableResources.gps_textview_tint, getResources().getColor(ColorResources.black));
        this.gpsColor = ta.getColor(StyleableResources.gps_textview_gpsColor, getResources().getColor(ColorResources.black));
        String whereText = ta.getString(StyleableResources.gps_textview_where);
        this.hintText = ta.getString(StyleableResources.gps_textview_hint);
        // -1 is the default when an attribute is missing; it is turned into null further down.
        this.savedLon = ta.getFloat(StyleableResources.gps_textview_lon, -1);
        this.savedLat = ta.getFloat(StyleableResources.gps_textview_lat, -1);
        // The IME action defaults to Next when the layout does not set one.
        this.whereField.setImeOptions(ta.getInt(StyleableResources.gps_textview_android_imeOptions, EditorInfo.IME_ACTION_NEXT));
        ta.recycle();

        // Without an XML hint, the hint is the long or short form to match the layout.
        if (this.hintText == null)
            this.hintText = fullLayout ? context.getString(StringResources.hint_long) : context.getString(StringResources.hint_short);

        // Any coordinate equal to -1, whether missing or set to -1 explicitly, becomes null.
        this.savedLon = this.savedLon == -1 ? null : this.savedLon;
        this.savedLat = this.savedLat == -1 ? null : this.savedLat;

        // Location lookup is skipped in the layout editor, where the provider is not available.
        if (!this.isInEditMode())
            initLocation(whereText, this.savedLon, this.savedLat);

        // The tint is applied to the field's background drawable as a colour filter.
        this.whereField.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        this.whereField.setOnFocusChangeListener(this);
        this.gpsToggle.setOnClickListener(this);
    }

    private void initLocation(String whereText, Float savedLon, Float savedLat) {
        // Given text wins, as does disabled location or GPS; both lead to manual mode with that
        // text. Otherwise, with both saved coordinates, those are shown as the GPS position; with
        // either missing, a live fix is requested.
        if (Utils.isNotEmpty(whereText) || !LocationProvider.isLocationEnabled() || !this.gpsEnabled)
            this.setText(whereText);
        else if (Utils.isEmpty(whereText) && savedLon != null && savedLat != null)
            this.showGpsPosition(savedLon, savedLat);
        else if (Utils.isEmpty(whereText) && (savedLon == null || savedLat == null) && this.gpsEnabled)
            this.getCoords();
    }

    public String getHint() {
        return this.whereField.getHint().toString();
    }

    public Editable getText() {
        return this.whereField.getText();
    }

    /**
     * Switches to manual mode: restores the normal text and hint colours, unchecks the toggle,
     * updates its accessibility description and drops the saved coordinates.
     */
    public void setText(String s) {
        this.whereField.setTextColor(this.textColor);
        this.whereField.setText(s);
        this.whereField.setHintTextColor(this.hintColor);
        this.whereField.setHint(this.hintText);
        this.gpsToggle.setChecked(false);
        this.gpsToggle.setContentDescription(this.getContext().getString(StringResources.accessibility_gps_off));
        this.savedLon = this.savedLat = null;
    }

    public void setError(String errorMessage) {
        this.whereField.setError(errorMessage);
    }

    /**
     * The live provider longitude is used only while location is enabled and the toggle is
     * checked; otherwise the saved value is returned, which may be null.
     */
    public Float getLon() {
        return LocationProvider.isLocationEnabled() && this.isGpsChecked() ? LocationProvider.getInstance().getLongitude() : this.savedLon;
    }

    public Float getLat() {
        return LocationProvider.isLocationEnabled() && this.isGpsChecked() ? LocationProvider.getInstance().getLatitude() : this.savedLat;
    }

    public boolean isGpsChecked() {
        return this.gpsToggle.isChecked();
    }

    public void addWatcher(TextWatcher watcher) {
        this.whereField.addTextChangedListener(watcher);
    }

    /**
     * Shows a detecting hint, connects the provider and shows whatever coordinates it holds at
     * that moment, which may be null.
     */
    private void getCoords() {
        this.whereField.setHint(getResources().getString(StringResources.detecting_position));
        LocationProvider locProvider = LocationProvider.getInstance();
        locProvider.connect();
        this.showGpsPosition(locProvider.getLongitude(), locProvider.getLatitude());
    }

    /**
     * Puts the view in GPS mode with an empty field and the GPS hint colour. The full layout stops
     * at a hint; the short layout also sends a reverse-geocode request with empty strings for
     * unknown coordinates.
     */
    private void showGpsPosition(Float lon, Float lat) {
        this.gpsToggle.setChecked(true);
        this.gpsToggle.setContentDescription(this.getContext().getString(StringResources.accessbility_gps_on));
        this.whereField.setText("");
        this.whereField.setHintTextColor(this.gpsColor);

        if (this.fullLayout)
            this.whereField.setHint(getResources().getString(StringResources.current_position));
        else {
            this.whereField.setHint(getResources().getString(StringResources.geolocating));
            Request request = new Request("reversegeocode");
            request.setParam("lon", (lon != null ? "" + lon : ""));
            request.setParam("lat", (lat != null ? "" + lat : ""));
            new MWrapperTask().addListener(this).startRequest(request);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // This view replaces the field's own focus listener, so the call is forwarded to a field
        // that is itself a listener, such as ACCityTextView, so its lookup is still cancelled on
        // focus loss.
        if (this.whereField instanceof OnFocusChangeListener)
            ((OnFocusChangeListener) this.whereField).onFocusChange(v, hasFocus);
        // Focusing the field while GPS is on clears it and switches to manual entry.
        if (hasFocus && isGpsChecked())
            this.setText("");
    }

    @Override
    public void onClick(View v) {

        // The toggle has already changed its checked state by the time onClick runs. Checked now
        // means a new fix is requested; unchecked clears to manual mode. With location services
        // off, only a toast is shown and the toggle is left as it is.
        v.requestFocusFromTouch();

        if (LocationProvider.isLocationEnabled()) {
            if (isGpsChecked())
                getCoords();
            else
                this.setText("");
        } else
            Toast.makeText(this.getContext(), this.getContext().getString(StringResources.geolocation_disabled), Toast.LENGTH_SHORT).show();


    }

    @Override
    public void onResult(Request request, Object text) {
        onGeocodeResult(request, (String) text);
    }

    @Override
    public void onNoResult(Request request) {
    }

    public void onGeocodeResult(Request request, String text) {
        // Only reverse-geocode replies are handled; replies to other actions are ignored.
        if (request.getAction().equals("reversegeocode")) {
            Response res = Response.fromString(text);
            // An unparsable reply, or one with no place (no position known), falls back to an empty manual field.
            if (res == null || Utils.isEmpty(res.getResults()))
                this.setText("");
            else {
                FullResult result = (FullResult) res.getResults().get(0);
                // The full layout shows the reply's reverse-geocoding text; the short one shows
                // the first result as "city (province)".
                String where = this.fullLayout ? res.getReverseGeocoding() : result.getCity() + " (" + result.getProvince() + ")";
                TextWatcher watcher = null;
                // The city field's lookup watcher is detached while the label is written, so
                // writing it does not start a city search, and it is reattached afterwards.
                if (this.whereField instanceof ACCityTextView) {
                    watcher = ((ACCityTextView) this.whereField).getTextChangedListener();
                    this.whereField.removeTextChangedListener(watcher);
                }
                this.setText(where);
                // The text colour is set after setText because setText restores the normal colour;
                // the toggle stays unchecked.
                this.whereField.setTextColor(gpsColor);
                if (watcher != null)
                    this.whereField.addTextChangedListener(watcher);
            }
        }
    }
}
