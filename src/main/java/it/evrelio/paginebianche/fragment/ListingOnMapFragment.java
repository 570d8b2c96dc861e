/*
 * Shows a listing response's results as points on a web map and, on non-tablet screens, as a
 * one-result list stepped with previous and next buttons. onCreateView builds the view and sends a
 * tracking request. When the map page finishes loading, MapWebViewClient calls loadResultsOnMap,
 * which pushes the points as JSON and fills results and route. The navigator, item clicks and
 * showDetailList then read that shared state by the route's index. Map link clicks and list taps
 * start detail or listing requests. State values stored as view tags drive the fullscreen toggle
 * and the center/compass cycle, and orientation sensor events rotate the map while compass mode is
 * on.
 */
package it.evrelio.paginebianche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.model.Route;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.core.task.StringTask;
import it.evrelio.core.view.WebMapView;
import it.evrelio.core.view.WebMapView.MapType;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.Parameters;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.actions.DetailResponseHandler;
import it.evrelio.paginebianche.actions.ListingResponseHandler;
import it.evrelio.paginebianche.adapter.ListingAdapter;
import it.evrelio.paginebianche.tasks.DetailTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListingOnMapFragment extends Fragment implements SensorEventListener,
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    /**
     * Values kept in view tags rather than fields: the FULLSCREEN pair marks the fullscreen
     * button, and the CENTER and COMPASS values mark the center_on_map_button as cycleCenterState
     * moves it on.
     */
    private enum State {
        FULLSCREEN_INACTIVE,
        FULLSCREEN_ACTIVE,
        CENTER_INACTIVE,
        CENTER_ACTIVE,
        COMPASS_INACTIVE,
        COMPASS_ACTIVE;
    }

    private WebMapView map;
    /**
     * The response whose results and origin coordinates are drawn; it is read from the fragment
     * arguments in onCreateView.
     */
    private PBListingResponse listing;
    /**
     * The results that get a map point (neither priority nor gc), in listing order. Index i here
     * matches index i of route, which is how the navigator and onItemClick map a route position
     * back to a result.
     */
    private ArrayList<FullResult> results = new ArrayList<FullResult>();
    /**
     * Navigator position over results; onCreateView replaces it, so each new view starts with an
     * empty route.
     */
    private Route route;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance, and so listing and results, survives configuration changes; only
        // the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables the map-type menu built in onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }
    
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_listing_on_map, container, false);

        route = new Route();
        // getArguments() must not be null. When an "index" argument is present, the response is
        // read from the "listing" key; otherwise it comes from "response".
        if (getArguments().get("index") != null) {
            listing = (PBListingResponse)getArguments().get("listing");
        } else {
            listing = (PBListingResponse)getArguments().get("response");
        }
        Request req = listing.getRequest();
        
        layout.findViewById(R.id.zoom_in_button).setOnClickListener(this);
        layout.findViewById(R.id.zoom_out_button).setOnClickListener(this);

        ImageView button = (ImageView)layout.findViewById(R.id.fullscreen_button);
        // The fullscreen button is only made visible and wired on tablets, so its onClick branch
        // only runs there.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            button.setVisibility(View.VISIBLE);
            button.setTag(State.FULLSCREEN_INACTIVE);
            button.setOnClickListener(this);
        }
        
        button = (ImageView)layout.findViewById(R.id.center_on_map_button);
        button.setTag(State.CENTER_INACTIVE);
        button.setOnClickListener(this);
        
        map = (WebMapView)layout.findViewById(R.id.map);
        // The client must be set before loadMap so that onPageFinished fires and places the
        // results once the page is ready.
        map.setWebViewClient(new MapWebViewClient());
        map.setOnTouchListener(this);

        map.loadMap();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On Honeycomb and later, the map WebView is drawn with a software layer.
            map.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        Request shinystat = new AndroidShinystatRequest();
        // The pgmob string is split on "&amp;" into the base parameters, and the fixed keys below
        // are then set on top of them.
        if (Utils.isNotEmpty(listing.getPgmob())) {
            shinystat.setParams(Parameters.fromString(listing.getPgmob(), false, "&amp;"));
        }
        // The keys below override any with the same name taken from pgmob.
        shinystat.setParam("PAG", "LISTING_Q");
        String sty = listing.getLatitude() + "";
        String stx = listing.getLongitude() + "";
        sty = Utils.isNotEmpty(sty) ? listing.getLatitude() + "" : "null";
        stx = Utils.isNotEmpty(stx) ? listing.getLongitude() + "" : "null";
        shinystat.setParam("X", sty);
        shinystat.setParam("Y", stx);
        shinystat.setParam("LISTING", "1");
        shinystat.setParam("COSA",
                req.hasParam("tel") ? req.getParam("tel") : req.getParam("what"));
        shinystat.setParam("ACTION", "NAVIGA_MP");
        // Any QTA value that came from pgmob is sent under the key NR.
        shinystat.renameParam("QTA", "NR");
        shinystat.setParam("TR",
                req.hasParam("filtername") ? req.getParam("filtername") : "null");
        // The final ACTION is NAVIGA_LS when the current page is the first page and NAVIGA_AL
        // otherwise. For example, page 1 of a search starting at 1 gives NAVIGA_LS.
        shinystat.setParam("ACTION", listing.getCurrentPage().intValue() == listing.getFirstPage() ?
                "NAVIGA_LS" : "NAVIGA_AL");
        // The tracking request is started and its result is not used here.
        new StringTask("http.shinystat").startRequest(shinystat);
        
        // Sfondo quasi trasparente
        layout.setBackgroundColor(Color.argb(1, 0, 0, 0));
        
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Paired with the unregister in onPause(). Orientation values arrive at UI rate.
        SensorManager sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Removes this listener from every sensor it was registered for in onResume.
        SensorManager sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disaggancia il WebViewClient
        if (map != null) {
            // Once the fragment is destroyed, a late onPageFinished would otherwise run
            // loadResultsOnMap against a view that no longer exists.
            map.setWebViewClient(null);
        }
    }
    
    @Override
    public void onSensorChanged(SensorEvent e) {
        // For the orientation sensor, values[0], values[1] and values[2] are azimuth, pitch and
        // roll in degrees. They are rounded to whole degrees for display and rotation.
        int azimuth = Math.round(e.values[0]);
        int pitch = Math.round(e.values[1]);
        int roll = Math.round(e.values[2]);
        try {
            View orientation = getView().findViewById(R.id.orientation);
            // The debug readout is only updated while the orientation panel is on screen.
            if (orientation.isShown()) {
                ((TextView)orientation.findViewById(R.id.azimuth)).setText(azimuth + "");
                ((TextView)orientation.findViewById(R.id.pitch)).setText(pitch + "");
                ((TextView)orientation.findViewById(R.id.roll)).setText(roll + "");
            }
            View centerView = getView().findViewById(R.id.center_on_map_button);
            // The map follows the azimuth only while the center button is in COMPASS_ACTIVE; the
            // other states leave the angle alone.
            if (centerView.getTag().equals(State.COMPASS_ACTIVE)) {
                map.setAngle(azimuth);
            }
        } catch (Exception ex) {}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.zoom_in_button:
            map.zoomIn();
            break;
        case R.id.zoom_out_button:
            map.zoomOut();
            break;
        case R.id.fullscreen_button:
            // The tag set in onCreateView or setFullscreen tells which way to toggle.
            State state = (State)view.getTag();
            switch(state) {
            case FULLSCREEN_INACTIVE:
                setFullscreen(true);
                break;
            case FULLSCREEN_ACTIVE:
                setFullscreen(false);
                break;
            }
            break;
            
        case R.id.center_on_map_button:
            cycleCenterState((ImageView)view);
            break;
            
        // prec and succ are only wired by loadResultsOnMap on non-tablets. Each step moves the
        // route, highlights the point with the same index and shows the matching result below the
        // map.
        case R.id.prec:
            route.previousStep();
            map.selectPoint(route.getIndex());
            showDetailList(route.getIndex());
            break;
        case R.id.succ:
            route.nextStep();
            map.selectPoint(route.getIndex());
            showDetailList(route.getIndex());
            break;
        }

    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any touch on the map drops the center button back to CENTER_INACTIVE, even from a
        // compass state. The event is then handed to the map, and its return value says whether it
        // was consumed.
        ImageView button = (ImageView)getView().findViewById(R.id.center_on_map_button);
        button.setImageResource(R.drawable.center_disabled);
        button.setTag(State.CENTER_INACTIVE);
        return map.onTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        FragmentActivity activity = getActivity();
        // Each list item carries its Request under the R.id.request tag.
        Request request = (Request)view.getTag(R.id.request);
        if (request.getAction().startsWith("detail")) {
            // The position in listing.getResults() is recovered from the result currently shown,
            // because results skips priority and gc entries and its indices differ from the
            // listing's.
            DetailResponseHandler handler =
                    new DetailResponseHandler(activity).configure(listing, listing.getResults().indexOf(results.get(route.getIndex())), "LISTING_MAPPA");
            new DetailTask(activity, handler).startRequest(request);
        } else {
            // Any action not starting with "detail" is treated as a new listing request.
            ListingResponseHandler handler = new ListingResponseHandler(activity).setAction("NAVIGA_MP");
            new MWrapperTask(true, activity).addListener(handler).startRequest(request);
        }
    }

    private class MapWebViewClient extends WebViewClient implements SimpleResultListener {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each page load, including the reload that comes with a map type change, places the
            // points again.
            loadResultsOnMap();
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true in every case keeps the WebView from navigating. The URL is only used
            // to start a native detail request.
            if (url == null || getActivity() == null) return true;
            Request request = Request.fromUrl(url, true);

            // Only URLs that carry the "index" parameter, which loadResultsOnMap adds to each
            // point's detail request, open a detail; others are ignored.
            String index = request.removeParam("index");
            if (!Utils.isEmpty(index)) {
                String action = request.getAction();
                // Keeps only the last path segment of the action. For example, "a/b/detail"
                // becomes "detail".
                request.setAction(action.substring(action.lastIndexOf("/") + 1));
                request.setParam("lon", listing.getLongitude() + "");
                request.setParam("lat", listing.getLatitude() + "");
                int idx = Utils.parseInt(index);
                DetailResponseHandler handler = new DetailResponseHandler(getActivity())
                .configure(listing, idx, "LISTING_MAPPA");
                new DetailTask(getActivity(), handler).startRequest(request);
            }
            return true;
        }
        
        @Override
        public void onResult(Request request, Object response) {
            restoreListing(request, (String)response);
        }

        @Override
        public void onNoResult(Request request) {
        }

        public void restoreListing(Request request, String html) {
            // Leaves fullscreen only when the activity's layout has a listing panel to restore.
            if (getActivity().findViewById(R.id.listing) != null) {
                setFullscreen(false);
            }
        }

    }

    private void setFullscreen(boolean fullscreen) {
        ImageView button = (ImageView)getView().findViewById(R.id.fullscreen_button);
        // These panels belong to the hosting activity, so fullscreen only works in layouts that
        // contain these ids.
        View mainLayout = getActivity().findViewById(R.id.main_panel);
        
        if (fullscreen) {
            // In landscape the listing, detail and dividers sit beside the map and are hidden one
            // by one. In portrait, hiding the main panel and the horizontal divider is enough.
            if (getResources().getBoolean(R.bool.is_landscape)) {
                getActivity().findViewById(R.id.listing).setVisibility(View.GONE);
                getActivity().findViewById(R.id.detail_layout).setVisibility(View.GONE);
                getActivity().findViewById(R.id.vertical_layout_divider).setVisibility(View.GONE);
                getActivity().findViewById(R.id.toggle_layout_divider).setVisibility(View.GONE);
            } else {
                mainLayout.setVisibility(View.GONE);
                getActivity().findViewById(R.id.horizontal_layout_divider).setVisibility(View.GONE);
            }
            
            button.setImageResource(R.drawable.btn_minscreen_normal);
            button.setTag(State.FULLSCREEN_ACTIVE);
        } else {
            if (getResources().getBoolean(R.bool.is_landscape)) {
                getActivity().findViewById(R.id.listing).setVisibility(View.VISIBLE);

                View detail = getActivity().findViewById(R.id.detail_layout);
                // The detail panel is shown again only if it holds a loaded detail, marked by its
                // scroll_detail child.
                if (detail.findViewById(R.id.scroll_detail) != null) {
                    detail.setVisibility(View.VISIBLE);
                }
                
                getActivity().findViewById(R.id.vertical_layout_divider).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.toggle_layout_divider).setVisibility(View.VISIBLE);
            } else {
                mainLayout.setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.horizontal_layout_divider).setVisibility(View.VISIBLE);
            }

            button.setImageResource(R.drawable.btn_fullscreen_normal);
            button.setTag(State.FULLSCREEN_INACTIVE);
        }
    }
    
    /**
     * Cycle: CENTER_INACTIVE centers on the listing's origin and goes to CENTER_ACTIVE, which then
     * goes to COMPASS_ACTIVE. COMPASS_ACTIVE resets the angle to 0 and goes to COMPASS_INACTIVE,
     * and COMPASS_INACTIVE goes back to COMPASS_ACTIVE. Only a map touch returns it to
     * CENTER_INACTIVE.
     */
    private void cycleCenterState(ImageView button) {
        State state = (State)button.getTag();
        switch (state) {
        case CENTER_INACTIVE:
            // setMapCenter takes longitude first, then latitude.
            map.setMapCenter(listing.getLongitude(), listing.getLatitude());
            button.setImageResource(R.drawable.center_enabled);
            button.setTag(State.CENTER_ACTIVE);
            break;
        case CENTER_ACTIVE:
            button.setImageResource(R.drawable.center_compass_enabled);
            button.setTag(State.COMPASS_ACTIVE);
            break;
        case COMPASS_ACTIVE:
            map.setAngle(0);
            button.setImageResource(R.drawable.center_compass_disabled);
            button.setTag(State.COMPASS_INACTIVE);
            break;
        case COMPASS_INACTIVE:
            button.setImageResource(R.drawable.center_compass_enabled);
            button.setTag(State.COMPASS_ACTIVE);
            break;
        }
    }
    
    private void loadResultsOnMap() {
        // An empty result list pushes nothing, not even the origin point.
        if (!Utils.isEmpty(listing.getResults())) {
            JSONArray jMapPoints = new JSONArray();
            try {
                JSONObject jMapPoint = new JSONObject();
                // The first point is the search origin and is marked "from".
                jMapPoint.put("type", "from");
                jMapPoint.put("lon", listing.getLongitude());
                jMapPoint.put("lat", listing.getLatitude());
                jMapPoints.put(jMapPoint);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Rankings start at 1 whether or not the first result is priority. If it is, it is
            // skipped and i=1 gets ranking 1; if it isn't, i=0 gets ranking 1.
            boolean firstIsPriority = listing.getResults().get(0).isPriority();
            // Called again on every page load and map type change: the navigator lists are filled
            // once for each route, and a view created again (the fragment is retained) starts a new
            // route.
            boolean fill = route.isEmpty();
            if (fill) results.clear();
            for (int i = 0; i < listing.getResults().size(); i++) {
                FullResult result = listing.getResults().get(i);
                // Priority and gc results get no point and no navigator entry.
                if (!result.isPriority() && !result.isGc()) {
                    Request detail = Request.fromUrl(result.getUrl(), true);
                    // This index lets shouldOverrideUrlLoading find the result in the listing when
                    // its point is clicked.
                    detail.setParam("index", i + "");
                    FullResult fullResult = new FullResult();
                    try {
                        JSONObject jMapPoint = new JSONObject();
                        jMapPoint.put("url", detail);
                        jMapPoint.put("ranking", i + (firstIsPriority ? 0 : 1));
                        jMapPoint.put("lon", result.getLongitude());
                        jMapPoint.put("lat", result.getLatitude());
                        jMapPoints.put(jMapPoint);
                        // The route holds one entry per shown result, so its index runs over the
                        // same range as results.
                        if (fill) route.add(fullResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (fill) results.add(result);
                }
            }
            map.pushPoints(jMapPoints.toString());
            // Non-tablets show one result at a time with a navigator, starting at the route's
            // current index, when any result has a point.
            if (!getResources().getBoolean(R.bool.is_tablet) && !results.isEmpty()) {
                View v = getView();
                v.findViewById(R.id.map_navigator).setVisibility(View.VISIBLE);
                map.selectPoint(route.getIndex());
                showDetailList(route.getIndex());
                v.findViewById(R.id.succ).setOnClickListener(this);
                v.findViewById(R.id.prec).setOnClickListener(this);
            }
        }
    }

    private void showDetailList(final int selected) {
        ArrayList<FullResult> tempResults = new ArrayList<FullResult>();
        // selected must be a valid index into results; the list shows just that one result.
        tempResults.add(results.get(selected));
        ListView detailList = (ListView)getView().findViewById(R.id.detail_list_on_map);
        detailList.setOnItemClickListener(this);
        detailList.setAdapter(new ListingAdapter(
                getActivity(), R.layout.component_listing_item, tempResults, false));
        
        // Blocca lo scorrimento della lista
        detailList.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Swallowing only ACTION_MOVE stops scrolling, while down and up events still
                // reach the list, so taps still trigger onItemClick.
                if (action == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.listing_on_map, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem mapType = menu.findItem(R.id.map_type_button);
        if (mapType != null) {
            SubMenu mapTypeSubMenu = mapType.getSubMenu();
            // The plain map type is shown as checked until the user picks another one.
            MenuItem currentType = mapTypeSubMenu.findItem(R.id.map_type_map);
            // If neither the ortho nor the mixed type is checked, the plain map type is checked.
            if (!mapTypeSubMenu.findItem(R.id.map_type_orto).isChecked() && !mapTypeSubMenu.findItem(R.id.map_type_mixed).isChecked())
                currentType.setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selected item is checked before dispatch, whatever its id.
        item.setChecked(true);
        switch (item.getItemId()) {
        case R.id.map_type_map:
            map.setMapType(MapType.PGMAP_TYPE_MAP);
            // Points are pushed again after the map type changes so they stay on the map.
            loadResultsOnMap();
            item.setChecked(true);
            break;
        case R.id.map_type_orto:
            map.setMapType(MapType.PGMAP_TYPE_ORTO);
            loadResultsOnMap();
            item.setChecked(true);
            break;
        case R.id.map_type_mixed:
            map.setMapType(MapType.PGMAP_TYPE_MIXED);
            loadResultsOnMap();
            item.setChecked(true);
            break;
        }
        // Returns the base class's result, so each map type choice is also passed on to super.
        return super.onOptionsItemSelected(item);
    }

}
