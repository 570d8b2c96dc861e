/*
 * Exposes the shared Date-aware Gson of the network tasks to listing-response code.
 */
package it.evrelio.core.task;

import com.google.gson.Gson;

import it.evrelio.mobile.core.model.PBListingResponse;

public class PbSpamListResponse extends PBListingResponse {
    public static Gson getGson() {
        return ResponseTask.gson;
    }
}
