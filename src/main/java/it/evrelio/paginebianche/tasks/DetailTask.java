/*
 * Network task for detail requests that first looks for a recently stored result under the
 * request's id. On a hit it builds a Response locally and passes it straight to the handler's
 * openDetail. That Response uses the request's lon and lat, or the location provider's current
 * position if either is missing. Only on a miss does it send the network request.
 */
package it.evrelio.paginebianche.tasks;

import android.content.Context;
import android.os.AsyncTask;

import it.evrelio.core.service.LocationProvider;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.actions.DetailResponseHandler;

/**
 * Network task that serves a locally stored detail when one is available.
 */
public class DetailTask extends MWrapperTask {
	private DetailResponseHandler resultCallback;

	public DetailTask(Context context, DetailResponseHandler callback) {
		super(true, context);
		resultCallback = callback;
		// The handler is also registered as a listener, so it receives the results of network
		// requests.
		addListener(callback);
	}

	@Override
	public AsyncTask<Request, Void, String> startRequest(Request request) {
		// On a hit this task itself is returned, though no request runs.
		AsyncTask<Request, Void, String> result = this;
		// Use the stored detail if present, completing it with the requested or current position
		FullResult detail = SettingsConfig.getInstance().findRecentResult(request.getParam("id"));
		if (detail != null) {
			Response response = new Response();
			response.setRequest(request);
			Float lon = Utils.parseFloat(request.getParam("lon"));
			Float lat = Utils.parseFloat(request.getParam("lat"));
			if (lon == null || lat == null) {
				LocationProvider locationProvider = LocationProvider.getInstance();
				locationProvider.connect();
				lon = locationProvider.getLongitude();
				lat = locationProvider.getLatitude();
			}
			response.setLongitude(lon);
			response.setLatitude(lat);
			response.setDetail(detail);
			// Open detail
			resultCallback.openDetail(response);
		} else {
			result = super.startRequest(request);
		}
		return result;
	}
}
