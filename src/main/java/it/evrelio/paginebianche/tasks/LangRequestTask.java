/*
 * Network task that adds a lang parameter to every request, on top of the base class's defaults;
 * the value is read once from the app_lang string resource.
 */
package it.evrelio.paginebianche.tasks;

import android.content.Context;
import android.os.AsyncTask;

import it.evrelio.core.task.MWrapperTask;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.paginebianche.R;

/**
 * Network task with application standard language support.
 */
public class LangRequestTask extends MWrapperTask {
	
	private final String language;

	public LangRequestTask(boolean isPb, Context context) {
		super(isPb, context);
		language = context.getString(R.string.app_lang);
	}


	@Override
	public AsyncTask<Request, Void, String> startRequest(Request request) {
		return super.startRequest(applyDefaults(request));
	}
	
	@Override
	protected Request applyDefaults(Request request) {
		// Base defaults are applied first, so the lang value set afterwards replaces any lang they
		// set.
		request = super.applyDefaults(request);
		request.setParam("lang", language);
		return request;
	}

}
