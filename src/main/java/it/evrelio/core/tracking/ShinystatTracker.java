/*
 * Collects analytics parameters for Shinystat and sends them off the calling thread. A lazily
 * created single tracker hands out RequestBuilder instances, which fill an AndroidShinystatRequest
 * with page, action, listing and user parameters. track then passes the finished request to a
 * SendTask, which posts it through an HttpConnector configured under the "http.shinystat" settings
 * prefix. resolveSource picks the traffic source label from the launching Intent or from a
 * request.
 */
package it.evrelio.core.tracking;

import android.content.Intent;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.mobile.core.connector.HttpConnector;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.ShinystatRequest;
import it.evrelio.mobile.core.service.ParallelAsyncTask;
import it.evrelio.mobile.core.service.Utils;

import java.util.Iterator;
import java.util.List;

/**
 * Shinystat tracker class.
 * It is a singleton and it works on a separate thread.
 */
public class ShinystatTracker
{
	private String searchMode = "RICERCA_Q";
	
	private String defaultMode =  "RICERCA_Q";

	private static ShinystatTracker instance = null;
	
	private String detailMode = "SCHEDA_LISTATO";
	
	/**
	 * Private constructor, the class is a singleton.
	 */
	private ShinystatTracker()
	{
	}
	
	/**
	 * Method to obtain single instance.
	 * @return Instance of the requested tracker.
	 */
	public static ShinystatTracker getInstance()
    {
        if (instance == null)
            instance = new ShinystatTracker();
        return instance;
    }
	
	/**
	 * Precedence is the "fonte" extra, then "source", then the fromPB and fromPG flags, then the
	 * request's "source" parameter, and finally "LANCIO"; for example, an Intent with only fromPG
	 * set yields "APP_PG".
	 */
	public static String resolveSource(Intent intent, Request request) {
		String source = null;
		if (intent != null) {
			if (intent.getStringExtra("fonte") != null) {
				source = intent.getStringExtra("fonte");
			} else if (intent.getStringExtra("source") != null) {
				source = intent.getStringExtra("source");
			} else if (intent.getBooleanExtra("fromPB", false)) {
				source = "APP_PB";
			} else if (intent.getBooleanExtra("fromPG", false)) {
				source = "APP_PG";
			}
		}
		if (source == null) {
			if (request != null && !Utils.isEmpty(request.getParam("source"))) {
				source = request.getParam("source");
			} else {
				source = "LANCIO";
			}
		}
		return source;
	}
	
	public String getSearchMode() {
		return searchMode;
	}
	
	public RequestBuilder newBuilder() {
		return new RequestBuilder();
	}
	
	public static class RequestBuilder {
		private ShinystatRequest request = null;
		
		/**
		 * Every request starts with LISTING "0"; setUserResults is the only place that switches it
		 * to "1".
		 */
		private RequestBuilder() {
			request = new AndroidShinystatRequest();
			request.setParam("LISTING", "0");
		}
		
		public RequestBuilder setPage(String page) {
            request.setParam("PAG", page);
            return this;
		}
		
		public RequestBuilder setAction(String action) {
			request.setParam("ACTION", action);
			return this;
		}
		
		public RequestBuilder setUserResults(List<FullResult> results) {
			request.setParam("LISTING", "1");
			// The page follows the tracker's search mode; with the initial RICERCA_Q, or any
			// unmatched mode, it is LISTING_Q.
			if ("RICERCA_I".equals(getInstance().getSearchMode()))
				setPage("LISTING_I");
			else if ("RICERCA_N".equals(getInstance().getSearchMode()))
				setPage("LISTING_N");
			else if ("BROWSE_0".equals(getInstance().getSearchMode()))
				setPage("LISTING_B");
			else if ("BROWSE_S".equals(getInstance().getSearchMode()))
				setPage("LISTING_B");
			else
                setPage("LISTING_Q");
			request.setParam("SE", SettingsConfig.getInstance().get("http.shinystat.SE"));
			// A null list leaves USER unset, and an empty list sets it to an empty string; ids 5
			// and 9 give "mweb-5,mweb-9".
			if (results != null) {
				StringBuilder builder = new StringBuilder();
				for (Iterator<FullResult> iterator = results.iterator(); iterator.hasNext();) {
					FullResult result = iterator.next();
					builder.append("mweb-");
					builder.append(result.getId());
					if (iterator.hasNext()) {
						builder.append(",");
					}
				}
				request.setParam("USER", builder.toString());
			}
			return this;
		}
		
		public ShinystatRequest getRequest() {
			return request;
		}
		
		public static RequestBuilder create() {
			return new RequestBuilder();
		}
	}
	
	/**
	 * Send request to Shinystat.
	 */
	public void track(ShinystatRequest request)
	{
        // exec in a parallel task
		new SendTask().process(new Request[]{request});
	}
	
	/**
	 * Componente di lancio della running task di spedizione.
	 */
	private class SendTask extends ParallelAsyncTask
	{
		@Override
		protected Object doInBackground(Object[] params) {
			return sendRequest((Request[]) params);
		}

		/**
		 * Sends only the first request in the array and skips it if the task was cancelled; any
		 * exception is printed and swallowed, and the result is always null.
		 */
		protected Boolean sendRequest(Request... request)
		{
			try {
            if (!isCancelled()) {
                    new HttpConnector(SettingsConfig.getInstance(), "http.shinystat").process(request[0]);
            }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}		
	}
	
}
