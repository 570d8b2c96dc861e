/*
 * Receives the raw string of a detail search and parses it as a Response. On success it saves the
 * detail to the recent results and opens it in a detail screen. Callers build it with an activity
 * and may call configure with the source listing, the tapped index and an action. These values go
 * into the launch bundle, and the listing is also used to copy the tapped entry's priority flag. A
 * parse failure, an error response or a missing result each shows a toast instead.
 */
package it.evrelio.paginebianche.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import it.evrelio.core.service.DeviceHelper;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.DetailActivity;
import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.R;

import java.util.ArrayList;

public class DetailResponseHandler implements SimpleResultListener {

    private Activity activity;
    private PBListingResponse listing;
    private int index;
    private String action;
    private static int MAX_RECENT = 10;

    @Override
    public void onResult(Request request, Object result) {
        // The result is cast to String, so the task feeding this listener must deliver a string
        // body.
        handleResponse(request, (String) result);
    }


    public DetailResponseHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns this so the call can be chained after construction. Without this call, listing stays
     * null and index stays 0, which skips the priority copy and the tablet listing route.
     */
    public DetailResponseHandler configure(PBListingResponse listing, int index, String action){
        this.listing = listing;
        this.index = index;
        this.action = action;

        return this;
    }

    public void handleResponse(Request request, String result) {
        Response response = null;

        try{
            response = Response.fromString(result);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.search_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if(DeviceHelper.isResponseError(response)) {
            Toast.makeText(activity, activity.getString(R.string.search_error), Toast.LENGTH_SHORT).show();
        } else {
            // The tapped listing entry's priority flag overrides the one in the detail, so index
            // must be within the listing's results.
            if(listing != null) {
                FullResult tapped = listing.getResults().get(index);
                response.getDetail().setIsPriority(tapped.isPriority());
            }

            // A request already present in the response is kept, and the one that produced it is
            // filled in only when none is present.
            if(response.getRequest() == null) {
                response.setRequest(request);
            }

            saveRecent(response.getDetail());

            openDetail(response);
        }
    }


    @Override
    public void onNoResult(Request request) {
        Toast.makeText(activity, activity.getString(R.string.detail_error), Toast.LENGTH_SHORT).show();
    }


    public void openDetail(Response response) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("response", response);
        bundle.putSerializable("listing", listing);
        bundle.putInt("index", index);
        bundle.putString("action", action);

        // The bundle goes to the listing screen only on tablets and only when a listing is known.
        // Every other case, including a tablet launch without a listing, opens the detail screen.
        if(activity.getResources().getBoolean(R.bool.is_tablet) && listing != null) {
            Intent intent = new Intent(activity, ListingActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }


    /**
     * Unlike the recent-calls list, this one skips any result whose id findRecentResult already
     * finds, and then it returns false. Otherwise it inserts the result at the front, drops index
     * MAX_RECENT - 1 once the list reaches MAX_RECENT (10 entries become 9), saves the list and
     * returns true. The stored list is read before the duplicate check.
     */
    private boolean saveRecent(FullResult result) {
        boolean saved = false;
        SettingsConfig config = SettingsConfig.getInstance();

        String list = config.get("it.evrelio.mobile.recents.results");
        Response response = null;
        if(Utils.isNotEmpty(list)) {
            response = Response.fromString(list);
        }else {
            response = new Response();
            response.setResults(new ArrayList<FullResult>());
        }

        if(config.findRecentResult(result.getId()) == null){
            saved = true;

            // aggiungo in testa l'ultimo risultato cliccato
            // mi assicuro inoltre di tenere la lista dei modi dei risultati
            // nei limti di MAX_RECENT
            if(response != null && response.getResults() != null) {
                response.getResults().add(0, result);
                if(response.getResults().size() >= MAX_RECENT) {
                    response.getResults().remove(MAX_RECENT - 1);
                }
            }

            config.set("it.evrelio.mobile.recents.results", response.toJson());
        }

        return saved;
    }

}
