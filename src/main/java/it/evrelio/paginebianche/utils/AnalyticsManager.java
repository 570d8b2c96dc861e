package it.evrelio.paginebianche.utils;

import android.app.Activity;

import com.caldalin.webtrekksdk.TrackingEngine;

import it.evrelio.core.util.Logger;
import it.seat.callmanager.data.ContactInfo;

/**
 * Punto unico del tracciamento analytics dell'app: schermate aperte, eventi,
 * avvio dell'app e chiamate rilevate. Ogni evento passa da {@link #track(Event)}.
 */
public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";

    private static AnalyticsManager instance;

    /** Nome della schermata in primo piano, null se nessuna */
    private String currentScreen;

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /** La schermata diventa quella corrente (da onResume) */
    public void startTracking(Activity activity) {
        currentScreen = activity.getClass().getSimpleName();
        Logger.debug(TAG, "start", currentScreen);
        TrackingEngine.getInstance().trackPage(currentScreen);
    }

    /** La schermata lascia il primo piano (da onPause) */
    public void stopTracking(Activity activity) {
        String screen = activity.getClass().getSimpleName();
        if (screen.equals(currentScreen)) {
            currentScreen = null;
        }
        Logger.debug(TAG, "stop", screen);
    }

    public void trackAppStart() {
        track(new Event("APP", "START", null));
    }

    /** Chiamata rilevata; info e' null se il numero non e' stato cercato */
    public void trackCall(ContactInfo info) {
        String action = info == null ? "NON_CERCATO" : info.isSpam() ? "SPAM" : info.getPbDetail() != null ? "CENSITO" : "NON_CENSITO";
        track(new Event("CHIAMATA", action, null));
    }

    public void track(Event event) {
        Logger.info(TAG, event.getCategory(), event.getAction(), event.getLabel(), currentScreen);
        TrackingEngine.getInstance().trackEvent(event.getCategory(), event.getAction(), event.getLabel());
    }

    /** Un evento: categoria, azione ed etichetta (facoltativa) */
    public static class Event {
        private final String category;
        private final String action;
        private final String label;

        public Event(String category, String action, String label) {
            this.category = category;
            this.action = action;
            this.label = label;
        }

        public String getCategory() {
            return category;
        }

        public String getAction() {
            return action;
        }

        public String getLabel() {
            return label;
        }
    }
}
