/*
 * Parses the raw string of a search as a PBListingResponse and starts the ambiguity screen when
 * the address or location is ambiguous, otherwise the listing screen. Unambiguous searches are
 * first saved to the recent searches and recent locations in the settings. The intent carries the
 * response, the action given to setAction, and PAG and ACTION_2 values derived from the request's
 * action and LISTING_TYPE. Errors show a toast and finish the widget splash host, except a parse
 * failure, which only shows the toast.
 */
package it.evrelio.paginebianche.actions;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import it.evrelio.core.service.DeviceHelper;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.RecentSearches;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.AmbiguityActivity;
import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.WidgetSplashActivity;

import java.util.ArrayList;

public class ListingResponseHandler implements SimpleResultListener {
    private Activity activity;
    private static int MAX_RECENT = 10;
    private String action;


    @Override
    public void onResult(Request request, Object result) {
        handleResponse(request, (String) result);
    }

    public ListingResponseHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Chainable setter. If it is never called, the action stays null and is put into the intent as
     * null.
     */
    public ListingResponseHandler setAction(String action){
        this.action = action;
        return this;
    }


    public void handleResponse(Request request, String result) {
        PBListingResponse response = null;
        try {
            response = PBListingResponse.fromString(result);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.search_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if(DeviceHelper.isResponseError(response)) {
            Toast.makeText(activity, activity.getString(R.string.search_error), Toast.LENGTH_SHORT).show();
            
            if (activity.getClass().getCanonicalName().equals(WidgetSplashActivity.class.getCanonicalName())) {
                activity.finish();
            }
        } else {
            response.setRequest(request);
            Class<?> cl = ListingActivity.class;
            // Ambiguous responses skip saving, so only searches that reach the listing screen are
            // recorded.
            if(response.isAddressAmbiguity() || response.isLocationAmbiguity()) {
                cl = AmbiguityActivity.class;
            } else {
                saveRecentSearch(request);
            }

            Intent intent = new Intent(activity, cl);
            intent.putExtra("response", response);
            intent.putExtra("action", action);

            String type = request.getParam("LISTING_TYPE");

            // For "searchpb", LISTING_TYPE "LISTING_S" keeps PAG LISTING_S and forwards ACTION_2,
            // and any other or no type becomes LISTING_Q with no ACTION_2.
            if(request.getAction().equals("searchpb")) {
                // Calling equals on the literal means a missing LISTING_TYPE does not throw; it
                // simply yields LISTING_Q.
                boolean isStandard = "LISTING_S".equals(type);
                intent.putExtra("PAG", isStandard ? "LISTING_S" : "LISTING_Q");

                if (isStandard){
                	intent.putExtra("ACTION_2", request.getParam("ACTION_2"));
                }
            } else {
                intent.putExtra("PAG", "LISTING_S");
                // Any action other than searchpb and searchtel, such as searchaddr, gets
                // INDIRIZZO.
                String action2 = "NUMERO";

                if(request.getAction().equals("searchtel")) {
                    action2 = "NUMERO";
                } else {
                    action2 = "INDIRIZZO";
                }

                intent.putExtra("ACTION_2", action2);
            }

            activity.startActivity(intent);
        }
    }


    @Override
    public void onNoResult(Request request) {
        Toast.makeText(activity, activity.getString(R.string.search_error), Toast.LENGTH_SHORT).show();
        
        if (activity.getClass().getCanonicalName().equals(WidgetSplashActivity.class.getCanonicalName())) {
            activity.finish();
        }
    }


    /**
     * Stores a copy that holds only the parameters identifying the search: tel for searchtel, and
     * what and where for searchaddr and searchpb. Any other action stores a request with no
     * parameters. How repeats and size limits are handled in the searches list depends on
     * RecentSearches.addRecentSearch.
     */
    private void saveRecentSearch(Request request) {
        SettingsConfig config = SettingsConfig.getInstance();

        String searches = config.get("it.evrelio.mobile.recents.searches");
        // With nothing stored, the search is added to a fresh RecentSearches.
        RecentSearches rs = new RecentSearches();
        if(Utils.isNotEmpty(searches)) {
            rs = RecentSearches.fromJson(searches);
        }

        String action = request.getAction();
        Request r = new Request(action);
        if(action.equals("searchtel")) {
            r.setParam("tel", request.getParam("tel", null));
        } else if(action.equals("searchaddr")) {
            r.setParam("what", request.getParam("what", null));
            r.setParam("where", request.getParam("where", null));
        } else if(action.equals("searchpb")) {
            r.setParam("what", request.getParam("what", null));
            r.setParam("where", request.getParam("where", null));
        }

        rs.addRecentSearch(r);
        config.set("it.evrelio.mobile.recents.searches", rs.toJson());

        // Locations are de-duplicated by exact string match. The list is written back only when a
        // non-null where value that is not already present was added at the front.
        ArrayList<String> locations = config.getStringList("it.evrelio.mobile.recents.locations");
        String location = request.getParam("where", null);

        if(location != null && !locations.contains(location)) {
            locations.add(0, location);

            if(locations.size() >= MAX_RECENT) {
                // mantengo al massimo MAX_RECENT - 1 località
                locations.remove(MAX_RECENT - 1);
            }

            config.set("it.evrelio.mobile.recents.locations", locations);
        }
    }

}
