/*
 * Click handler that dials the number held in the ppg_call_number string resource, then reports
 * the CHIAMA_12 action twice: to the Shinystat tracker, tagged with the result list given at
 * construction, and to the analytics manager.
 */
package it.evrelio.paginebianche.actions;

import android.view.View;

import it.evrelio.core.tracking.ShinystatTracker;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.utils.AnalyticsManager;
import it.evrelio.paginebianche.utils.IntentUtils;

import java.util.List;

public class CallClickListener implements View.OnClickListener {
	private final List<FullResult>	results;

	public CallClickListener(List<FullResult> results) {
		this.results = results;
	}

	@Override
	public void onClick(View v) {
		// The fixed number is not a listing entry, so no result is attached to the dial.
		IntentUtils.dialPhone(v.getContext(), v.getContext().getString(R.string.ppg_call_number), null);
		ShinystatTracker.getInstance().track(ShinystatTracker.getInstance().newBuilder().setUserResults(results).setAction("CHIAMA_12").getRequest());
		AnalyticsManager.getInstance().track(new AnalyticsManager.Event("BUTTON_LISTATO", "CHIAMA_12", null));
	}
}

//vim: set ts=4 sw=4 et sts=4 ai:
