/*
 * Entry screen for the widget, with its action bar hidden. With the 'toggleCallDetectService'
 * extra, it shows a yes/no dialog offering to flip the call-detection setting. Otherwise it builds
 * a 'searchpb' request with the current coordinates and passes the result to
 * ListingResponseHandler. The dialog buttons reach onClick. On Yes it toggles detection, then it
 * finishes unless detection is now on but overlay drawing is still not allowed.
 */
package it.evrelio.paginebianche;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.evrelio.core.service.LocationProvider;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.paginebianche.actions.ListingResponseHandler;
import it.evrelio.paginebianche.callmanager.PbCallDetectService;
import it.seat.callmanager.CallUtils;

public class WidgetSplashActivity extends BaseActivity implements DialogInterface.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) getSupportActionBar().hide();

		setContentView(R.layout.activity_widget_splash);
		
		boolean toggleCallDetectService = getIntent().getBooleanExtra("toggleCallDetectService", false);
		if (toggleCallDetectService) {
			showCallDetectDialog(SettingsConfig.getInstance().get("it.evrelio.mobile.detectcall", false));
		}
		else {
			Request request = new Request("searchpb");
			LocationProvider provider = LocationProvider.getInstance();
			provider.connect();
			// posizione corrente, se disponibile
			Float longitude = provider.getLongitude();
			Float latitude = provider.getLatitude();
			// Coordinates are whatever the provider holds right after connect; a null value is
			// sent as an empty string rather than omitted.
			request.setParam("lon", longitude != null ? ""+longitude : "");
			request.setParam("lat", latitude != null ? ""+latitude : "");

			MWrapperTask task = new MWrapperTask(true, this);
			task.addListener(new ListingResponseHandler(this)).startRequest(request);
		}
	}
		
	private void showCallDetectDialog(boolean enabled) {
		// States the current status and offers the opposite: enabled gives the enabled text plus
		// the deactivate prompt, disabled the reverse.
		String message = enabled ? 
			getString(R.string.callDetectStatusEnabledMessage)+"\n"+getString(R.string.callDetectDeactivateMessage): 
			getString(R.string.callDetectStatusDisabledMessage)+"\n"+getString(R.string.callDetectActivateMessage);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext()); 	
		View v = inflater.inflate(R.layout.alert_dialog_simple, null);
		((TextView) v.findViewById(R.id.alertMessage)).setText(message);
		builder.setView(v);

		// Not cancelable, so the dialog closes only through Yes or No, and both go to onClick.
		builder.setPositiveButton(getString(R.string.yes), this)
				.setNegativeButton(getString(R.string.no), this)
				.setCancelable(false)
				.show();
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
				// The new value is the negation of the setting read at click time, not the value
				// shown in the dialog.
				PbCallDetectService.enableCallDetection(
						WidgetSplashActivity.this, 
						!SettingsConfig.getInstance().get("it.evrelio.mobile.detectcall", false)
						);
		}
		dialog.dismiss();
		// the overlay permission prompt shown by enableCallDetection stays on this screen
		if (!(which == DialogInterface.BUTTON_POSITIVE && SettingsConfig.getInstance().get("it.evrelio.mobile.detectcall", false)
				&& !CallUtils.canDrawOverlays(this))) {
			// Example: No always finishes; Yes finishes only if detection ended up off or overlay
			// drawing is already allowed.
			finish();
		}
	}
}
