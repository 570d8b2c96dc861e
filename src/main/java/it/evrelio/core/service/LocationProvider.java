/*
 * Keeps the device's most recent location in one process-wide instance. connect() takes the
 * freshest last-known fix from the enabled providers and registers this listener for updates.
 * After that, onLocationChanged overwrites the stored fix. stop() unregisters the listener, and a
 * later connect() registers it again. getLatitude and getLongitude read the stored fix.
 */
package it.evrelio.core.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import it.evrelio.core.CoreApplication;

import java.util.List;

/**
 * Posizione del dispositivo tramite android.location: tiene l'ultima posizione nota e, tra connect
 * e stop, riceve gli aggiornamenti dai provider attivi.
 */
public class LocationProvider implements LocationListener {

    /**
     * Minimum interval between updates in milliseconds (30 s) and minimum movement in metres, as
     * passed to requestLocationUpdates.
     */
    private static final long MIN_TIME = 30000;
    private static final float MIN_DISTANCE = 50;

    private static LocationProvider instance;

    private LocationManager locationManager;
    private Location lastLocation;
    /**
     * True only once updates are registered on at least one provider; it stops a second connect()
     * from registering twice.
     */
    private boolean connected = false;

    public static synchronized LocationProvider getInstance() {
        if (instance == null) {
            instance = new LocationProvider();
        }
        return instance;
    }

    private LocationProvider() {
    }

    /**
     * Vero se almeno un provider di posizione (GPS o rete) è attivo.
     */
    public static boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) CoreApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Gets the system LocationManager lazily; it stays null if the service is unavailable.
     */
    public void buildApiClient() {
        if (locationManager == null) {
            locationManager = (LocationManager) CoreApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Legge l'ultima posizione nota e si registra per gli aggiornamenti sui provider attivi.
     */
    public void connect() {
        buildApiClient();
        if (locationManager == null) {
            return;
        }
        try {
            // Only enabled providers are returned, so each one is both queried and registered.
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps the newest fix by timestamp: a GPS fix at time 1000 and a network fix at
                // time 2000 leave the network fix stored.
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
            if (!connected) {
                for (String provider : providers) {
                    // Callbacks are delivered on the main thread, so lastLocation is written from
                    // there.
                    locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
                }
                // With no provider enabled, connected stays false and the next connect() tries
                // again.
                connected = !providers.isEmpty();
            }
        } catch (SecurityException e) {
            // permesso di localizzazione non concesso: resta l'ultima posizione nota
        }
    }

    public void stop() {
        if (locationManager != null && connected) {
            locationManager.removeUpdates(this);
        }
        // Always reset, so a later connect() registers the listener again.
        connected = false;
    }

    public Float getLongitude() {
        // Null until some fix is known; the double coordinate is narrowed to float.
        return lastLocation != null ? (float) lastLocation.getLongitude() : null;
    }

    public Float getLatitude() {
        return lastLocation != null ? (float) lastLocation.getLatitude() : null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces the stored fix without comparing timestamps.
        lastLocation = location;
    }

    /**
     * Status and provider on/off callbacks are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
