/*
 * Turns a raw search result string into a PBListingResponse and opens it in the document screen.
 * The request code given at construction is forwarded to startActivityForResult, so the host
 * activity can tell this launch apart in its result callback. A parse failure only shows a toast.
 * An error response or an empty result also shows a toast and then finishes the host when it is
 * the widget splash screen.
 */
package it.evrelio.paginebianche.actions;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import it.evrelio.core.service.DeviceHelper;
import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.paginebianche.DocumentActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.WidgetSplashActivity;

public class DocumentOpener implements SimpleResultListener {
    private Activity activity;
    private int requestCode;

    @Override
    public void onResult(Request request, Object result) {
        handleResponse(request, (String) result);
    }


    public DocumentOpener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }


    public void handleResponse(Request request, String result) {
        PBListingResponse response = null;
        try {
            response = PBListingResponse.fromString(result);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.search_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if(DeviceHelper.isResponseError(response)) {
            Toast.makeText(activity, activity.getString(R.string.search_error), Toast.LENGTH_SHORT).show();
            
            // The canonical class names are compared exactly, so a subclass of the splash activity
            // does not match and stays open.
            if (activity.getClass().getCanonicalName().equals(WidgetSplashActivity.class.getCanonicalName())) {
                activity.finish();
            }
        } else {
            // The request that produced the response is attached before the response is passed to
            // the document screen.
            response.setRequest(request);
            Intent intent = new Intent(activity, DocumentActivity.class);
            intent.putExtra("response", response);
            
            // Codes 1 and 2 pass through unchanged, and any other value, such as 5 or -1, is sent
            // as 0.
            if (requestCode == 1) {
                activity.startActivityForResult(intent, 1);
            } else if (requestCode == 2) {
                activity.startActivityForResult(intent, 2);
            } else {
                activity.startActivityForResult(intent, 0);
            }
        }
    }


    @Override
    public void onNoResult(Request request) {
        Toast.makeText(activity, activity.getString(R.string.search_error), Toast.LENGTH_SHORT).show();
        
        if (activity.getClass().getCanonicalName().equals(WidgetSplashActivity.class.getCanonicalName())) {
            activity.finish();
        }
    }
}
