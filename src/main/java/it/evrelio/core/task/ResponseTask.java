/*
 * A network task whose result is a Response subclass parsed by Gson. The one-argument form targets
 * the mwrapper endpoint without a context, so no progress dialog appears.
 */
package it.evrelio.core.task;

import android.content.Context;

import it.evrelio.mobile.core.model.Response;

public class ResponseTask extends NetworkTask<Response>{

    public ResponseTask(Class<? extends Response> responseType) {
        super(MWrapperTask.getEndpoint(), responseType);
    }

    /**
     * isPb is passed on as showProgress
     */
    public ResponseTask(Context context, String url, Class<? extends Response> responseType, boolean isPb) {
        super(context, url, responseType, isPb);
    }
}
