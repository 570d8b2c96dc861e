package it.evrelio.paginebianche;

import android.content.pm.PackageManager;

import com.caldalin.webtrekksdk.TrackingEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.evrelio.core.CoreApplication;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.paginebianche.callmanager.PbCallDetectService;
import it.seat.audiweb.AudiwebManager;
import it.seat.callmanager.SpamChecker;
import it.seat.pusho.PushoBootstrap;

/**
 * Application dell'app: prepara impostazioni, caricamento immagini,
 * migrazione delle impostazioni delle chiamate, notifiche push e audience.
 */
public class PagineBianche extends CoreApplication implements SpamChecker {

    /** Versione dell'app all'ultimo avvio */
    private static final String LAST_VERSION = "appversion";

    @Override
    public void onCreate() {
        super.onCreate();

        SettingsConfig config = SettingsConfig.getInstance();

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // migrazione delle impostazioni dalla versione dell'ultimo avvio
        int lastVersion = config.get(LAST_VERSION, 0);
        int version = getVersionCode();
        if (lastVersion < version) {
            PbCallDetectService.migrateCallSettings(this, lastVersion);
            config.set(LAST_VERSION, version);
        }

        PushoBootstrap.start(this);
        AudiwebManager.getInstance().init(this);
        TrackingEngine.getInstance().init(this);
    }

    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * L'app e' l'elenco telefonico, non un blocca-spam: il rilevamento delle
     * chiamate richiede un telefono vero.
     */
    @Override
    public boolean isSpam() {
        return false;
    }
}
