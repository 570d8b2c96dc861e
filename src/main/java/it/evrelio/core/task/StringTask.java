/*
 * Returns the raw response body as the result: parse hands the string back unchanged, so the
 * shared Gson is never used and no response class is needed.
 */
package it.evrelio.core.task;

import android.content.Context;

public class StringTask extends NetworkTask<String> {

    public StringTask(String url) {
        // Uses the constructor with progress off and warnings on, recording String.class as the
        // response type.
        super(url, String.class);
    }

    public StringTask(Context context, String url, boolean translucent) {
        super(context, url, translucent);
    }

    /**
     * with no context, no dialog is shown whatever translucent is
     */
    public StringTask(String url, boolean translucent) {
        super(url, translucent);
    }

    @Override
    public String parse(String response) {
        return passThrough(response);
    }

    public String passThrough(String response) {
        return response;
    }
}
