/*
 * Singleton that starts the audience-measurement SDK from the app's string resources and reports
 * foreground and background changes. init runs initSdk, which registers lifecycle callbacks,
 * builds the JSON config, creates the SDK once and checks that it is valid. Only then does init
 * send a single static metadata record whose section is the app id. Foreground and background are
 * found by counting started activities in a callback object. SDK events come back through
 * onAppSdkEvent, which logs each one and keeps the device id from the first 2001 event.
 */
package it.seat.audiweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.torvetia.app.sdk.AppLaunchMeasurement;
import com.torvetia.app.sdk.AppSdk;
import com.torvetia.app.sdk.AppSdkListener;

import it.evrelio.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * singleton che si occupa di tracciare delle sessioni utente per audiweb SDK
 * 
 */
public class AudiwebManager implements AppSdkListener {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares one sdk field.
	 */
	private final static AudiwebManager INSTANCE = new AudiwebManager();


	public static AudiwebManager getInstance() {
		return INSTANCE;
	}

	
	/**
	 * Set at most once by initSdk. A later init call reuses it even if the config has changed.
	 */
	private AppSdk sdk;

	private String sessionId;

	private AudiwebManager() {
		super();
	}
	

	/**
	 * inizializza l'SDK con la configurazione dell'applicazione
	 * 
	 * @param application
	 *            la configurazione della applicazione
	 */
	public void init(Application application) {
		JSONObject config = initSdk(application);
		if(config != null && sdk != null) {
			sendMetadata(config);
		}
	}

	/**
	 * The section is the configured app id, and the three segments are sent empty. A JSONException
	 * is logged and swallowed, so init itself never fails here.
	 */
	private void sendMetadata (JSONObject config) {
		try {
			sdk.loadMetadata(new JSONObject().put("type", "static")
					.put("section", config.getString("appid"))
					.put("segA", "")
					.put("segB", "")
					.put("segC", ""));
		} catch (JSONException jsonex) {
			Log.e("Audiweb", " JSON exception has occured while creating the loadMetadata JSON : "+jsonex);
		}
	}
	
	
	/**
	 * Callbacks are registered before the config is built, so foreground and background tracking
	 * is set up even when the config step fails and null is returned. Any exception from
	 * buildConfig, including the NullPointerException thrown by requireNonEmpty, ends up in the
	 * catch below.
	 */
	private JSONObject initSdk(Application application) {
		registerActivityCallbacks(application);

		JSONObject config;
		try {
			config = buildConfig(application);
		} catch (Exception e) {
			Log.w("Audiweb", "Couldn't prepare JSONObject for config: " + e.getMessage(), e);
			return null;
		}

		if (sdk == null) {
			sdk = new AppSdk(application, config, this);
		}

		// A false result from sdk.isValid() turns the result into null, so init sends no metadata.
		if (sdk != null && sdk.isValid()) {
			
		} else {
			Log.e("Audiweb", "It failed in creating the App SDK framework");
			config = null;
		}
		return config;
	}

	/**
	 * appid and sfcode must be non-blank or an exception is thrown. appname, appversion and
	 * nol_devdebug are put in as they are, even if empty.
	 */
	private JSONObject buildConfig(Application application) throws JSONException {
		String appname = getAppName(application);
		String appid = application.getString(R.string.audiweb_appid);
		String videocensusid = application.getString(R.string.audiweb_videocensusid);
		String nol_devdebug = application.getString(R.string.audiweb_nol_devdebug);
		String sfcode = application.getString(R.string.audiweb_sfcode);
		String appversion = getAppVersion(application);
		requireNonEmpty(appid, "appid should be configured");
		requireNonEmpty(sfcode, "sfCode should be configured");

		JSONObject config = new JSONObject()
				.put("appid", appid)
				.put("appname", appname)
				.put("appversion", appversion)
				.put("sfcode", sfcode)
				.put("nol_devdebug", nol_devdebug)
		;
		return config;
	}
	
	

	@Override
	public void onAppSdkEvent(long timestamp, int code, String value) {
		String eventStr = "Timestamp(" + String.valueOf(timestamp) + ") " +
				"Code(" + String.valueOf(code) + ") " +
				"Description(" + value + ")";
		Log.i("AppSdk", ">>>>CALLBACK<<<<" + eventStr);

		// al primo evento 2001 memorizza l'id restituito dall'SDK
		if (sdk != null && code == 2001 && (sessionId == null || sessionId.isEmpty())) {
			sessionId = sdk.getDeviceId();
		}
	}
	
	/**
	 * Whitespace-only values count as empty: "  " trims to "" and throws. The NullPointerException
	 * carries msg and is caught by initSdk's generic catch.
	 */
	private static void requireNonEmpty(String val, final String msg) {
		if (val == null || val.trim().equals(""))
			throw new NullPointerException(msg);
    }

	/**
	 * Joins versionName and versionCode with a dot, for example "2.3" and 45 give "2.3.45". If the
	 * package lookup fails, the result is an empty string.
	 */
	private static String getAppVersion(Application application) {
		String appVersion = "";
		PackageManager pm = application.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(application.getPackageName(), 0);
        	if(pInfo!=null)
                appVersion = pInfo.versionName + "." + Integer.toString(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		return appVersion;
	}
	
	/**
	 * labelRes is 0 when the label is not a string resource, so the literal nonLocalizedLabel is
	 * used; otherwise the resource is resolved in the current locale.
	 */
	public static String getAppName(Application application) {
		String appName;
        ApplicationInfo applicationInfo = application.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        if (stringId == 0) {
        	appName = applicationInfo.nonLocalizedLabel.toString();
        } else {
        	appName = application.getString(stringId);
        }
        return appName;
	}
	
	@SuppressLint("ObsoleteSdkInt")
	private void registerActivityCallbacks(Application application) {
		// Lifecycle callbacks only exist from API 14 on. Below that, nothing is registered and
		// only a warning is logged.
		if(Build.VERSION.SDK_INT >= 14) {
			application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				// Count of started but not stopped activities. It belongs to this one callback
				// instance, and it is read and written only from lifecycle callbacks.
				private int activityCount = 0;
				@Override
				public void onActivityCreated(Activity arg0,
						Bundle arg1) {
	
				}
	
				@Override
				public void onActivityDestroyed(Activity arg0) {
	
				}
	
				@Override
				public void onActivityPaused(Activity arg0) {
	
				}
	
				@Override
				public void onActivityResumed(Activity arg0) {
	
				}
	
				@Override
				public void onActivitySaveInstanceState(Activity arg0,
						Bundle arg1) {
	
				}
	
				@Override
				public void onActivityStarted(Activity arg0) {
					// Counts started activities across the app. Only the first start (0 to 1)
					// calls appInForeground, and only the stop that brings the count back to 0 calls appInBackground.
					if(activityCount == 0) {
						AppLaunchMeasurement.appInForeground(arg0.getApplicationContext());
						activityCount++;
					} else if (activityCount > 0) {
						activityCount++;
					}
				}
	
				@Override
				public void onActivityStopped(Activity arg0) {
					// Decrements on every stop, and the move back to 0 signals that the whole app
					// has gone to the background. For example, A starts (1), B starts (2), A stops
					// (1), B stops (0), and only that last stop reports background.
					activityCount--;
					if (activityCount == 0) {
						AppLaunchMeasurement.appInBackground(arg0.getApplicationContext());
					}
				}
	
			});
	
		} else {
			Log.w("NielsenAPPSDK", "Cannot detect background/foreground states automatically as the android version is below ICS(API Level 14)");
		}
	}	
}
