/*
 * Wraps a WebView that loads a web map page and drives it by calling functions of the page's map
 * script object. The constructors turn on JavaScript and a chrome client, which the bridge needs.
 * loadMap loads the page from a URL built from app settings. Every other method sends a
 * "javascript:" URL whose arguments are joined into the script text. Size changes are reported to
 * the page in density-independent pixels, so loadMap should come before the other calls.
 */
package it.evrelio.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import it.evrelio.core.model.Route;
import it.evrelio.core.service.SettingsConfig;

import org.json.JSONObject;

public class WebMapView extends WebView {

    public enum MapType {
        PGMAP_TYPE_MAP,
        PGMAP_TYPE_ORTO,
        PGMAP_TYPE_MIXED
    }

    public WebMapView(Context context) {
        super(context);
        this.initSettings();
    }

    public WebMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initSettings();
    }

    public WebMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        this.getSettings().setJavaScriptEnabled(true);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setWebChromeClient(new WebChromeClient());
    }

    public void loadMap() {
        // The page URL is the configured static host plus /map/, with the client setting as the
        // client query parameter.
        this.loadUrl(SettingsConfig.getInstance().buildUrl("http.static") + "/map/?client=" + SettingsConfig.getInstance().get("it.evrelio.mobile.mapviewclient"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Converts pixels to dp before passing them on: a 1080x1920 px view at density 3.0 becomes
        // setSize(360, 640).
        final float scale = getResources().getDisplayMetrics().density;
        this.setMapSize((int) (w / scale), (int) (h / scale));
    }

    /**
     * Preconditions: w,h must be expressed in DP unit.
     */
    public void setMapSize(int w, int h) {
        this.loadUrl("javascript:SEAT.map.setSize("+w+", "+h+");");
    }

    public void setMapType(final MapType type) {
        // The enum name goes into the script unquoted, for example setMapType(PGMAP_TYPE_ORTO), so
        // the page receives it as a script identifier, not a string.
        this.loadUrl("javascript:SEAT.map.setMapType(" + type.name() + ");");
    }

    /**
     * Always returns true once the call is sent; the page's reply is not awaited.
     */
    public boolean zoomIn() {
        this.loadUrl("javascript:SEAT.map.zoomIn();");
        return true;
    }

    public boolean zoomOut() {
        this.loadUrl("javascript:SEAT.map.zoomOut();");
        return true;
    }


    public void setAngle(int angle) {
        this.loadUrl("javascript:SEAT.map.setAngle(" + angle + ")");
    }

    public void centerAndZoom() {
        this.loadUrl("javascript:SEAT.map.setCenterAndZoom();");
    }

    public void setMapCenter(Float lon, Float lat) {
        // A null coordinate is written into the script as null.
        this.loadUrl("javascript:SEAT.map.setMapCenter(" + lon + ", " + lat + ")");
    }

    public void pushPoints(String json) {
        // The JSON text is inserted as it is, so it must be a valid script literal.
        this.loadUrl("javascript:SEAT.map.pushPoints(" + json + ");");
    }

    public void clearMap() {
        this.loadUrl("javascript:SEAT.map.clear();");
    }

    public void updateRoute(Route.Type type) {
        // The route type's string form is passed quoted, along with the name of the page function
        // to call after routing.
        this.loadUrl("javascript:SEAT.map.updateRoute('" + type + "', 'SEAT.map.afterRoute')");
    }

    public void step(int current) {
        this.loadUrl("javascript:SEAT.map.step(" + current + ");");
    }

    public void stepByName(String name) {
        // The name goes in as a double-quoted, escaped script string, so an apostrophe or quote in
        // it (Sant'Angelo) does not end the string.
        this.loadUrl("javascript:SEAT.map.step(" + JSONObject.quote(name) + ");");
    }

    public void selectPoint(int current) {
        this.loadUrl("javascript:SEAT.map.selectPoint(" + current + ");");
    }

}
