/*
 * A string task aimed at an environment-specific "http.mwrapper." endpoint that fills in location
 * and language parameters before each request starts.
 */
package it.evrelio.core.task;

import android.content.Context;
import android.os.AsyncTask;

import it.evrelio.core.service.LocationProvider;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;

import java.util.Locale;

public class MWrapperTask extends StringTask {

    public MWrapperTask(boolean isPb, Context context) {
        super(context, getEndpoint(), isPb);
    }

    public MWrapperTask() {
        super(getEndpoint());
    }

    public MWrapperTask(boolean isPb) {
        super(getEndpoint(), isPb);
    }

    @Override
    public AsyncTask<Request, Void, String> startRequest(Request request) {
        // Defaults are applied before the superclass stores the request, so listeners later
        // receive the completed request.
        return super.startRequest(applyDefaults(request));
    }

    protected Request applyDefaults(Request request) {
        // If either coordinate is empty, both are overwritten from LocationProvider, and an
        // unknown coordinate becomes an empty string. For example, a given lat with an empty lon
        // loses its lat too.
        if(Utils.isEmpty(request.getParam("lon")) || Utils.isEmpty(request.getParam("lat"))) {
            LocationProvider lp = LocationProvider.getInstance();
            Float longitude = lp.getLongitude();
            Float latitude = lp.getLatitude();
            request.setParam("lon", (longitude != null ? "" + longitude : ""));
            request.setParam("lat", (latitude != null ? "" + latitude : ""));
        }
        if(Utils.isEmpty(request.getParam("lang"))){
            // the default language's code, e.g. "en"
            request.setParam("lang", Locale.getDefault().getLanguage());
        }
        return request;
    }

    public static String getEndpoint() {
        // The key is the prefix plus the configured environment, so an environment of "prod" gives
        // "http.mwrapper.prod".
        return "http.mwrapper." + SettingsConfig.getInstance().get("it.evrelio.mobileenvironment");
    }
}
