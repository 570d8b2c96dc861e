/*
 * Shows a result's location on a web map, draws a route to it and lets the user step through the
 * route's directions. onCreateView reads the Response from the arguments, restores or creates the
 * Route, wires the buttons and loads the map. When the page finishes, RouteWebViewClient sets the
 * route's start and end. The page then hands route JSON to JavascriptBridge.afterRoute, and
 * loadRoute turns it into named steps shown one at a time. The center button's tag holds a State
 * that decides whether orientation events rotate the map, and any touch on the map resets it.
 */
package it.evrelio.paginebianche.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.model.JsR;
import it.evrelio.core.model.Route;
import it.evrelio.core.model.Rplan;
import it.evrelio.core.model.Step;
import it.evrelio.core.service.LocationProvider;
import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.core.task.StringTask;
import it.evrelio.core.view.WebMapView;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.actions.DetailResponseHandler;
import it.evrelio.paginebianche.newstart.SetNewStartDialog;
import it.evrelio.paginebianche.tasks.DetailTask;

import java.lang.reflect.Field;
import java.util.HashMap;

public class DetailOnMapFragment extends Fragment implements SensorEventListener,
        View.OnClickListener, View.OnTouchListener {

    /**
     * Web map that every map call goes through; set in onCreateView, so it is null before the view
     * exists.
     */
    private WebMapView mapView;

    /**
     * Current route, restored from saved state or new. It is replaced whole when the route type or
     * the start changes; its step index drives the detail text and mapView.step.
     */
    private Route route;
    /**
     * Read from the "response" argument on each onCreateView. Its detail's coordinates are always
     * the route end; its own coordinates are the fallback start and the point the center button
     * centers on.
     */
    private Response response;

    private HashMap<Integer, String> directionHints; // direction code -> localized hint

    /**
     * Kept as view tags, not fields: the fullscreen button uses the first two values and the
     * center button cycles through the other four.
     */
    private enum State {
        FULLSCREEN_INACTIVE,
        FULLSCREEN_ACTIVE,

        CENTER_INACTIVE,
        CENTER_ACTIVE,

        COMPASS_INACTIVE,
        COMPASS_ACTIVE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.directionHints = new HashMap<Integer, String>();
        String[] arr = getResources().getStringArray(R.array.direction_hints);
        // direction_hints must hold at least eleven entries, or arr[i] throws: hint 7 stays blank
        // and entry 10 is the hint of direction code 99.
        for (int i = 0; i <= 10; i++) {
            // Logs each raw hint, tagged with its index.
            Log.i("" + i, arr[i]);
            // Keys end up as 0-9 and 99. For example, i=3 stores arr[3] under 3, i=7 stores ""
            // under 7, and i=10 stores arr[10] under 99.
            if (i != 7 && i != 10)
                this.directionHints.put(i, arr[i]);
            else {
                if (i == 7) {
                    this.directionHints.put(7, "");
                } else if (i == 10) {
                    this.directionHints.put(99, arr[i]);
                }
            }
        }
        // Any reflection failure is swallowed, and the menu-key setting is left as the platform
        // reports it.
        try {
            // make the device report no permanent menu key
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail_on_map, container,
                false);

        // A restored route keeps its steps and index, so loadRoute skips re-parsing and only
        // refreshes the views.
        if (savedInstanceState != null) {
            this.route = (Route) savedInstanceState.get("route");
        } else {
            this.route = new Route();
        }

        Bundle args = getArguments();
        // The arguments must exist and hold a Response under "response"; later code uses it
        // without null checks.
        this.response = (Response) args.get("response");

        v.findViewById(R.id.zoom_in_button).setOnClickListener(this);
        v.findViewById(R.id.zoom_out_button).setOnClickListener(this);

        ImageView fullscreenButton = (ImageView) v.findViewById(R.id.fullscreen_button);
        // The fullscreen button is shown and wired only when the activity has a listing view.
        // Otherwise it gets no tag and no listener.
        if (getActivity().findViewById(R.id.listing) != null) {
            fullscreenButton.setVisibility(View.VISIBLE);
            fullscreenButton.setTag(State.FULLSCREEN_INACTIVE);
            fullscreenButton.setOnClickListener(this);
        }

        ImageView centerButton = (ImageView) v.findViewById(R.id.center_on_map_button);
        centerButton.setTag(State.CENTER_INACTIVE);
        centerButton.setOnClickListener(this);

        // The client, touch listener and bridge are all set before loadMap, so the page can call
        // jsInterface and its load end reaches onPageFinished.
        this.mapView = (WebMapView) v.findViewById(R.id.map);
        this.mapView.setWebViewClient(new RouteWebViewClient());
        this.mapView.setOnTouchListener(this);
        this.mapView.addJavascriptInterface(new JavascriptBridge(
                this.getActivity()), "jsInterface");
        this.mapView.loadMap();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.mapView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        // Returning true consumes every page console message, so none is passed on.
        this.mapView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage msg) {
                return true;
            }
        });

        // Alpha 1 of 255 gives an almost invisible black background.
        v.setBackgroundColor(Color.argb(1, 0, 0, 0));

        // Integer.valueOf(3).equals(...) is false for a null geolevel, so only an exact 3 shows
        // the warning, and it does so on each view creation.
        if (Integer.valueOf(3).equals(this.response.getDetail().getGeolevel())) {
            this.showWarningDialog();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and unregistered on pause, so orientation events arrive only while
        // the fragment is resumed.
        SensorManager sm = (SensorManager) getActivity()
                .getSystemService(Context.SENSOR_SERVICE);
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
        SensorManager sm = (SensorManager) getActivity()
                .getSystemService(Context.SENSOR_SERVICE);
        sm.unregisterListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("route", this.route);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For the orientation sensor, values 0, 1 and 2 are azimuth, pitch and roll in degrees.
        // They are rounded to whole degrees, e.g. 12.6 becomes 13.
        int azimut = Math.round(event.values[0]);
        int pitch = Math.round(event.values[1]);
        int roll = Math.round(event.values[2]);

        // Exceptions are ignored, so a null view or a layout without the orientation panel never
        // breaks sensor delivery.
        try {
            View v = getView().findViewById(R.id.orientation);
            // The readout panel is updated only while it is on screen.
            if (v.isShown()) {
                ((TextView) v.findViewById(R.id.azimuth)).setText("" + azimut);
                ((TextView) v.findViewById(R.id.pitch)).setText("" + pitch);
                ((TextView) v.findViewById(R.id.roll)).setText("" + roll);
            }

            Object state = getView().findViewById(R.id.center_on_map_button).getTag();
            // The map turns only in COMPASS_ACTIVE. COMPASS_INACTIVE leaves the angle at the 0 set
            // by cycleCenterState.
            if (state.equals(State.COMPASS_ACTIVE))
                this.mapView.setAngle(azimut);
        } catch (Exception ex) {
            // Ignore
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detail_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // onCreateOptionsMenu has inflated detail_map: its items keep the map and route types the
        // user checked, and the plain map type is checked until another one is picked.
        SubMenu submenu = menu.findItem(
                R.id.choice_map_type).getSubMenu();
        // Example: with orto and mixed both unchecked, map is checked. If orto is checked, nothing
        // changes here.
        if (!submenu.findItem(R.id.map_type_orto).isChecked() && !submenu.findItem(R.id.map_type_mixed).isChecked())
            submenu.findItem(R.id.map_type_map).setChecked(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each handled case still falls through to the super call, whose result is returned.
        switch (item.getItemId()) {
        case R.id.change_from:
            this.openFromPicker();
            break;
        case R.id.center_map:
            this.mapView.centerAndZoom();
            break;

        case R.id.map_type_map:
            // After a map type change, the route ends and current step are pushed again so they
            // appear on the new map.
            this.mapView.setMapType(WebMapView.MapType.PGMAP_TYPE_MAP);
            this.mapView.pushPoints(this.route.ends2Json());
            this.mapView.step(this.route.getIndex());
            item.setChecked(true);
            break;
        case R.id.map_type_orto:
            this.mapView.setMapType(WebMapView.MapType.PGMAP_TYPE_ORTO);
            this.mapView.pushPoints(this.route.ends2Json());
            this.mapView.step(this.route.getIndex());
            item.setChecked(true);
            break;
        case R.id.map_type_mixed:
            this.mapView.setMapType(WebMapView.MapType.PGMAP_TYPE_MIXED);
            this.mapView.pushPoints(this.route.ends2Json());
            this.mapView.step(this.route.getIndex());
            item.setChecked(true);
            break;

        case R.id.ped_route: {
            // The new Route keeps only the ends, so it is empty. The next afterRoute reply is then
            // parsed by loadRoute instead of being skipped.
            this.route = new Route(Route.Type.percorsoAPiedi, this.route.getFrom(),
                    this.route.getTo());
            this.mapView.updateRoute(this.route.getType());
            item.setChecked(true);
            // Sends the same request after every route type change. Its result is not read here.
            Request request = new AndroidShinystatRequest();
            request.setParam("ACTION", "");
            request.setParam("PAG", "PERCORSO");
            request.setParam("LISTING", "0");
            new StringTask("http.shinystat").startRequest(request);
            break;
        }
        case R.id.short_route: {
            this.route = new Route(Route.Type.percorsoCorto, this.route.getFrom(),
                    this.route.getTo());
            this.mapView.updateRoute(this.route.getType());
            item.setChecked(true);
            Request request = new AndroidShinystatRequest();
            request.setParam("ACTION", "");
            request.setParam("PAG", "PERCORSO");
            request.setParam("LISTING", "0");
            new StringTask("http.shinystat").startRequest(request);
            break;
        }
        case R.id.quick_route: {
            this.route = new Route(Route.Type.percorsoVeloce, this.route.getFrom(),
                    this.route.getTo());
            this.mapView.updateRoute(this.route.getType());
            item.setChecked(true);
            Request request = new AndroidShinystatRequest();
            request.setParam("ACTION", "");
            request.setParam("PAG", "PERCORSO");
            request.setParam("LISTING", "0");
            new StringTask("http.shinystat").startRequest(request);
            break;
        }
        case R.id.no_toll_route: {
            this.route = new Route(Route.Type.percorsoNoPedaggio, this.route.getFrom(),
                    this.route.getTo());
            this.mapView.updateRoute(this.route.getType());
            item.setChecked(true);
            Request request = new AndroidShinystatRequest();
            request.setParam("ACTION", "");
            request.setParam("PAG", "PERCORSO");
            request.setParam("LISTING", "0");
            new StringTask("http.shinystat").startRequest(request);
            break;
        }
        case R.id.open_with_nav:
            // The coordinates are read right after connect(), so the start is whatever the
            // provider holds at that moment.
            LocationProvider locationProvider = LocationProvider.getInstance();
            locationProvider.connect();

            FullResult to = this.response.getDetail();
            // Builds a view intent with the current position as saddr and the detail as daddr,
            // e.g. saddr=45.1,9.2&daddr=45.3,9.0, for any app that handles the URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"
                    + "maps.google.com/maps?saddr="
                    + locationProvider.getLatitude()
                    + "," + locationProvider.getLongitude()
                    + "&daddr="
                    + to.getLatitude() + "," + to.getLongitude()));
            getActivity().startActivity(intent);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Looked up in this fragment's view on every click, though only prec and succ use it.
        TextView detailText = (TextView) getView().findViewById(R.id.detail);
        switch (v.getId()) {
        case R.id.zoom_in_button:
            this.mapView.zoomIn();
            break;

        case R.id.zoom_out_button:
            this.mapView.zoomOut();
            break;

        case R.id.fullscreen_button:
            // Tag and listener are set together in onCreateView, so a click here always finds a
            // FULLSCREEN state.
            State state = (State) v.getTag();
            switch (state) {
            case FULLSCREEN_INACTIVE:
                this.setFullscreen(true);
                break;
            case FULLSCREEN_ACTIVE:
                this.setFullscreen(false);
                break;
            default:
                break;
            }
            break;

        case R.id.center_on_map_button:
            this.cycleCenterState((ImageView) v);
            break;

        case R.id.prec:
            // The route index and the map step move separately, with previousStep paired with
            // "left" and nextStep with "right", so both calls must stay paired to keep text and
            // map aligned.
            this.route.previousStep();
            detailText.setText(this.route.getCurrentStep().getName());
            this.mapView.stepByName("left");
            break;
        case R.id.succ:
            this.route.nextStep();
            detailText.setText(this.route.getCurrentStep().getName());
            this.mapView.stepByName("right");
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) { // handle map moved
        // Any touch, pan or zoom alike, drops the center button to CENTER_INACTIVE, which also
        // leaves compass mode. The event is then passed on to the map, whose result is returned.
        ImageView btn = (ImageView) getView().findViewById(R.id.center_on_map_button);
        btn.setImageResource(R.drawable.center_disabled);
        btn.setTag(State.CENTER_INACTIVE);
        return this.mapView.onTouchEvent(e);
    }

    /**
     * Handles page load and link taps from the map page. Its result callbacks route to
     * hideListing.
     */
    private class RouteWebViewClient extends WebViewClient implements
            SimpleResultListener {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The start is the route's own start when set, as after setRouteStart or a restore;
            // otherwise it is the response position.
            FullResult from = DetailOnMapFragment.this.route.getFrom();
            if (from == null) {
                setRouteEnds(DetailOnMapFragment.this.response.getLongitude(),
                        DetailOnMapFragment.this.response.getLatitude());
            } else {
                setRouteEnds(from.getLongitude(), from.getLatitude());
            }
            // Only a route that already has steps, as after a restore, is redrawn here with its
            // type. An empty route is left with only its ends pushed.
            if (!DetailOnMapFragment.this.route.isEmpty()) {
                DetailOnMapFragment.this.mapView.updateRoute(DetailOnMapFragment.this.route.getType());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true on every path means the WebView never navigates by itself. A link is
            // either turned into a DetailTask or dropped.
            if (url == null || DetailOnMapFragment.this.getActivity() == null) {
                return true;
            }

            // Links without an index do nothing. Example: action "a/b/c" with index=2 becomes
            // action "c" with the response lon/lat added, then DetailTask runs at index 2.
            Request rs = Request.fromUrl(url, true);
            String index = rs.removeParam("index");
            if (!Utils.isEmpty(index)) {

                String action = rs.getAction();
                rs.setAction(action.substring(action.lastIndexOf("/") + 1));
                rs.setParam("lon", ""
                        + DetailOnMapFragment.this.response.getLongitude());
                rs.setParam("lat", ""
                        + DetailOnMapFragment.this.response.getLatitude());
                int idx = Utils.parseInt(index);
                // the shown response is a detail, not a listing: no listing for the handler
                DetailResponseHandler handler = new DetailResponseHandler(
                        DetailOnMapFragment.this.getActivity()).configure(
                        null, idx, "DETTAGLIO");
                new DetailTask(DetailOnMapFragment.this.getActivity(), handler).startRequest(rs);
            }

            return true;
        }

        /**
         * The result is taken to be a String.
         */
        public void onResult(Request rs, Object result) {
            this.hideListing(rs, (String) result);
        }

        public void onNoResult(Request rs) {
        }

        /**
         * Only in a layout with a listing does a result take the map out of fullscreen.
         */
        public void hideListing(final Request rs, String response) {
            FragmentActivity activity = DetailOnMapFragment.this.getActivity();
            if (activity.findViewById(R.id.listing) != null) {
                DetailOnMapFragment.this.setFullscreen(false);
            }
        }
    }

    @SuppressLint("NewApi")
    public class JavascriptBridge {
        private Context context;

        public JavascriptBridge(Context c) {
            // Must be an Activity, since afterRoute casts it to post to the UI thread.
            this.context = c;
        }

        @JavascriptInterface
        public void afterRoute(final String responseString) {
            // The activity the bridge was made with: the fragment has none once the user has left
            // the map, and then the route is not shown.
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Page calls can arrive after the view is destroyed; loadRoute needs the view,
                    // so it is skipped then.
                    if (DetailOnMapFragment.this.getView() != null)
                        DetailOnMapFragment.this.loadRoute(responseString);
                }
            });
        }
    }

    /**
     * Two layouts are handled. If main_panel exists, it alone is hidden or shown; otherwise the
     * activity's listing and detail views are. The button icon and tag are set to match, so the
     * next click toggles back.
     */
    private void setFullscreen(boolean enable) {
        View v = getView();
        ImageView fullscreenButton = (ImageView) v.findViewById(R.id.fullscreen_button);
        View mainPanel = getActivity().findViewById(R.id.main_panel);

        if (enable) {
            if (mainPanel != null) {
                mainPanel.setVisibility(View.GONE);
            } else {
                // Without main_panel, the activity must have both listing and detail views, or
                // this throws.
                getActivity().findViewById(R.id.listing).setVisibility(View.GONE);
                getActivity().findViewById(R.id.detail).setVisibility(View.GONE);
            }
            fullscreenButton.setImageResource(R.drawable.btn_minscreen_normal);
            fullscreenButton.setTag(State.FULLSCREEN_ACTIVE);
        } else {
            if (mainPanel != null) {
                mainPanel.setVisibility(View.VISIBLE);
            } else {
                getActivity().findViewById(R.id.listing).setVisibility(View.VISIBLE);
                View detail = getActivity().findViewById(R.id.detail);
                View scrollDetail = detail.findViewById(R.id.scroll_detail);
                // When leaving fullscreen, the detail view is shown again only if it contains
                // scroll_detail.
                if (scrollDetail != null) {
                    detail.setVisibility(View.VISIBLE);
                }
            }
            fullscreenButton.setImageResource(R.drawable.btn_fullscreen_normal);
            fullscreenButton.setTag(State.FULLSCREEN_INACTIVE);
        }
    }

    /**
     * Cycle: CENTER_INACTIVE goes to CENTER_ACTIVE, which centers on the response. CENTER_ACTIVE
     * goes to COMPASS_ACTIVE, COMPASS_ACTIVE goes to COMPASS_INACTIVE, which resets the angle, and
     * COMPASS_INACTIVE goes back to COMPASS_ACTIVE. Only a map touch returns the button to
     * CENTER_INACTIVE.
     */
    private void cycleCenterState(ImageView view) {
        Object state = view.getTag();

        switch ((State) state) {
        case CENTER_INACTIVE:
            this.mapView.setMapCenter(this.response.getLongitude(),
                    this.response.getLatitude());
            view.setImageResource(R.drawable.center_enabled);
            view.setTag(State.CENTER_ACTIVE);
            break;

        case CENTER_ACTIVE:
            view.setImageResource(R.drawable.center_compass_enabled);
            view.setTag(State.COMPASS_ACTIVE);
            break;

        case COMPASS_ACTIVE:
            // Resets the rotation so the map is not left turned once compass mode stops.
            this.mapView.setAngle(0);
            view.setImageResource(R.drawable.center_compass_disabled);
            view.setTag(State.COMPASS_INACTIVE);
            break;

        case COMPASS_INACTIVE:
            view.setImageResource(R.drawable.center_compass_enabled);
            view.setTag(State.COMPASS_ACTIVE);
            break;

        default:
            break;
        }
    }

    /**
     * Parses only into an empty route, so repeated page replies never add steps twice. The views
     * below are refreshed either way.
     */
    private void loadRoute(String responseString) {
        if (route.isEmpty()) {
            Gson gson = new Gson();
            // The first alternative is preferred, otherwise the first rplan. At least one of them
            // must be non-empty, or get(0) throws.
            JsR reply = gson.fromJson(responseString, JsR.class);

            Rplan rp = null;
            if (Utils.isNotEmpty(reply.getAlternatives())) {
                rp = reply.getAlternatives().get(0);
            } else {
                rp = reply.getRplan().get(0);
            }
            // td and tt are stored raw; Route formats them for the labels below.
            this.route.setDistance(rp.getTd());
            this.route.setTime(rp.getTt());
            for (Step step : rp.getRleg()) {
                int dir = step.getDir();
                String dsc = step.getDsc();
                int pdes = step.getPdes();

                FullResult node = new FullResult();
                // Example: dir 3, dsc "Via Roma", pdes 120 gives hint 3 + "Via Roma" + the
                // direction_next text + "120mt". Dir 0 uses direction_stay instead, dir 8 gets no
                // distance, and an empty dsc gives hint 0 + "120mt".
                if (dir == 0) {
                    node.setName(this.directionHints.get(dir) + dsc
                            + getString(R.string.direction_stay) + pdes + "mt");
                } else if (dir == 8) {
                    node.setName(this.directionHints.get(dir) + dsc);
                } else {
                    if (Utils.isEmpty(dsc)) {
                        node.setName(this.directionHints.get(0)
                                + pdes + "mt");
                    } else {
                        node.setName(this.directionHints.get(dir) + dsc
                                + getString(R.string.direction_next) + pdes + "mt");
                    }
                }
                this.route.add(node);
            }
        }

        // Needs a live view; the bridge checks this before calling.
        View v = this.getView();
        ((TextView) v.findViewById(R.id.dist)).setText(this.route
                .getFormattedDistance());
        ((TextView) v.findViewById(R.id.trip_time)).setText(this.route
                .getFormattedTime());
        ((TextView) v.findViewById(R.id.detail)).setText(this.route
                .getCurrentStep().getName());
        // Moves the map to the route's current index, which is 0 for a freshly parsed route or the
        // saved index after a restore.
        this.mapView.step(this.route.getIndex());

        v.findViewById(R.id.dist_time_label).setVisibility(View.VISIBLE);
        v.findViewById(R.id.step_list).setVisibility(View.VISIBLE);
        // Step buttons get listeners only once a route is loaded, so they do nothing before that.
        v.findViewById(R.id.succ).setOnClickListener(this);
        v.findViewById(R.id.prec).setOnClickListener(this);
    }

    public void openFromPicker() {
        // Shows the start picker, given this fragment and tagged with its canonical class name.
        SetNewStartDialog startDialog = SetNewStartDialog
                .newInstance(DetailOnMapFragment.this);
        startDialog.show(getActivity().getSupportFragmentManager(),
                SetNewStartDialog.class.getCanonicalName());
    }

    /**
     * A new Route of the same type drops the old steps and index, so the next reply is parsed
     * fresh. Then the new ends are pushed and the route is redrawn.
     */
    public void setRouteStart(Float longitude, Float latitude) {
        this.route = new Route(this.route.getType());
        this.setRouteEnds(longitude, latitude);
        this.mapView.updateRoute(this.route.getType());
    }

    private void setRouteEnds(Float longitude, Float latitude) {
        // Clears the map first so old markers do not stay. The end is always the detail's
        // coordinates, and both ends are pushed as JSON.
        this.mapView.clearMap();
        this.route.setFrom(longitude, latitude);
        this.route.setTo(
                DetailOnMapFragment.this.response.getDetail().getLongitude(),
                DetailOnMapFragment.this.response.getDetail().getLatitude());
        this.mapView.pushPoints(route.ends2Json());
    }

    private void showWarningDialog() {
        // A one-button dialog whose OK button cancels it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_on_map_warning);
        dialog.setTitle(getResources().getString(R.string.warning));
        ((TextView) dialog.findViewById(R.id.btn_ok))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
        dialog.show();
    }

}
