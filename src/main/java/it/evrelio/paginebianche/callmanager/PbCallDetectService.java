/*
 * Adapts the shared call-manager service to this app. It records calls and card taps in analytics,
 * opens caller details through a custom-scheme link on the splash screen, and supplies the
 * notification icon and launch intents. Two static helpers switch detection on or off, asking for
 * the overlay permission when needed, and migrate settings from older app versions.
 */
package it.evrelio.paginebianche.callmanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;

import it.seat.callmanager.CallManagerService;
import it.seat.callmanager.CallUtils;
import it.seat.callmanager.data.ContactInfo;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.paginebianche.MainActivity;
import it.evrelio.paginebianche.PagineBianche;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.SplashActivity;
import it.evrelio.paginebianche.utils.AnalyticsManager;

public class PbCallDetectService extends CallManagerService {

	@Override
	public void showCallInfo(ContactInfo info) {
		// Only analytics is recorded here; this override shows no caller UI.
		AnalyticsManager.getInstance().trackCall(info);
	}

	@Override
	protected void applyCallerDetails(FullResult detail) {
		AnalyticsManager.getInstance().track(new AnalyticsManager.Event("TAPONCARD", "CLICK", null));
		
		// appendEncodedPath inserts the user detail unchanged, so it must already be URI-encoded;
		// the result has the form <scheme>://info/<detail>.
		Uri uri = new Uri.Builder()
				.scheme("paginebianche")
				.authority("info")
				.appendEncodedPath(detail.getUserDetail())
				.build();

		Intent intent = new Intent(PbCallDetectService.this, SplashActivity.class);
		// NEW_TASK is required to start an activity from a service context, and NO_HISTORY keeps
		// the splash screen out of the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
		startActivity(intent);
	}

	@Override
	protected void setupNotification(NotificationCompat.Builder builder) {
		builder.setSmallIcon(R.drawable.notification_icon);
	}

	/** Main activity hook */
    @Override
	public Intent getMainIntent() {
    	Intent intent = new Intent(this, MainActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
    	// Link path under recents, ending in an incoming_call segment.
    	intent.setData(Uri.parse("paginebianche://deeplink/recents/" + "incoming_call"));
    	return intent;
    }

    @Override
    protected Intent getNotificationIntent() {
		return new Intent(this, PbCallDetectService.class);
	}

    /** Configuration */
    @SuppressWarnings("WeakerAccess")
    public static void enableCallDetection(final Activity activity, boolean enable) {
		setCallDetection(activity, PbCallBroadcastReceiver.class, enable);
		// Let the widget know callmanager has changed
		activity.sendBroadcast(new Intent("it.evrelio.paginebianche.UPDATE_WIDGET"));
		// The prompt appears only when enabling and the permission is missing. Disabling, or
		// enabling with the permission already granted, only toggles the receiver and refreshes
		// the widget.
		if (enable && !CallUtils.canDrawOverlays(activity)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_Pb_Dialog);
			builder.setTitle(R.string.find_who_call).
					setMessage(activity.getText(R.string.callmanager_disclaimer_overlay)).
					setIcon(R.mipmap.ic_launcher).
					setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							CallUtils.requestOverlayPermission(activity, null, 99);
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
    }
    
    // call manager settings migration
	public static void migrateCallSettings(PagineBianche app, int version) {
		SettingsConfig config = SettingsConfig.getInstance();
		// Runs only when upgrading from a version below 46: 45 enters this block, 46 or later
		// leaves settings alone. Detection is switched on only on devices with telephony whose
		// detectcall flag is not already true.
		if (version < 46) {
			// clear old detected calls setting
			config.remove(".detected.calls");
			// detect if phone is enabled
			if (CallUtils.hasTelephony(app.getApplicationContext()) && !config.getBoolean("it.evrelio.mobile.detectcall")) {
				// enable call detection
				setCallDetection(app.getApplicationContext(), PbCallBroadcastReceiver.class, true);
			}
		}
	}
}
