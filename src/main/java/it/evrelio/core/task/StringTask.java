package it.evrelio.core.task;

import android.content.Context;

public class StringTask extends NetworkTask<String> {

    public StringTask(String url) {
        super(url, String.class);
    }

    public StringTask(Context context, String url, boolean translucent) {
        super(context, url, translucent);
    }

    /**
     * b is passed on as translucent; with no context, no dialog is shown either way
     */
    public StringTask(String url, boolean b) {
        super(url, b);
    }

    /**
     * the body is returned as is, so responseType is never used
     */
    @Override
    public String parse(String response) {
        return passThrough(response);
    }

    public String passThrough(String response) {
        return response;
    }
}
