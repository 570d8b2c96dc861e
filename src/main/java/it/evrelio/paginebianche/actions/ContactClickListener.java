/*
 * Handles taps on a result's take-me-there and call-now views. Each tap builds a Shinystat page
 * request tagged DETAIL_C for the result's user, sends it, and then either opens a maps route from
 * the device position to the result or dials the result's first phone. Before dialing, the result
 * is pushed to the front of a recent-calls list, which is stored as Response JSON under the
 * .called settings key.
 */
package it.evrelio.paginebianche.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.service.LocationProvider;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.utils.IntentUtils;

import java.util.ArrayList;

public class ContactClickListener implements View.OnClickListener {

    private FullResult result;
    private Activity activity;
    /**
     * Trim threshold for saveCalled. After an insert, a list that has reached this size loses the
     * entry at index MAX_RECENT - 1, so at most MAX_RECENT - 1 entries remain.
     */
    private static int MAX_RECENT = 10;


    public ContactClickListener(Activity activity, FullResult result) {
        this.activity = activity;
        this.result = result;
    }


    @Override
    public void onClick(View view) {
    	Request request = new AndroidShinystatRequest();
		request.setParam("PAG", "DETAIL_C");
		request.setParam("LISTING", "0");
		request.setParam("USER", "mweb-" + result.getUserDetail());

        SettingsConfig config = SettingsConfig.getInstance();
        
        // A view with any other id falls through, and the tracking request built above is never
        // sent.
        switch(view.getId()){
            case R.id.take_me_there:
                request.setParam("ACTION", "PORTAMI_QUI");
                new StringTask("http.shinystat").startRequest(request);
                
                LocationProvider prov = LocationProvider.getInstance();
                // The route start uses whatever coordinates the provider returns right after
                // connect().
                prov.connect();
                
                Intent googleMaps = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + prov.getLatitude() + "," + prov.getLongitude() + "&daddr=" + result.getLatitude() + "," + result.getLongitude()));
                activity.startActivity(googleMaps);
                break;

            case R.id.call_now:
                request.setParam("ACTION", "CHIAMA_ORA");
                new StringTask("http.shinystat").startRequest(request);
                saveCalled(result);
                // The result must have at least one phone, and only the first one is dialed.
                IntentUtils.dialPhone(activity, result.getPhones().get(0).getNumber(), result);
                break;

        }

    }


    /**
     * Reads the stored list, or starts an empty one when nothing is stored, inserts the result at
     * index 0 and writes the list back. It does not check for duplicates, so calling the same
     * result twice stores it twice. Example: with 9 entries stored, the insert makes 10, which
     * reaches MAX_RECENT, so index 9 is removed and 9 entries remain.
     */
    private void saveCalled(FullResult result) {
        SettingsConfig config = SettingsConfig.getInstance();

        String key = ".called";
        String list = config.get(key);
        Response response = null;
        if (Utils.isNotEmpty(list)) {
            response = Response.fromString(list);
        } else {
            response = new Response();
            response.setResults(new ArrayList<FullResult>());
        }

        // aggiungo in testa l'ultimo risultato cliccato
        // mi assicuro inoltre di tenere la lista dei modi dei risultati
        // nei limti di MAX_RECENT
        if (response != null && response.getResults() != null) {
            response.getResults().add(0, result);
            if (response.getResults().size() >= MAX_RECENT) {
                response.getResults().remove(MAX_RECENT - 1);
            }
        }

        config.set(key, response.toJson());
    }

}
