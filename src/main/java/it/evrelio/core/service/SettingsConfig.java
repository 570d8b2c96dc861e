package it.evrelio.core.service;

import android.content.Context;
import android.content.SharedPreferences;

import it.evrelio.AppResources;
import it.evrelio.core.CoreApplication;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.AbstractConfig;
import it.evrelio.mobile.core.service.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Configurazione dell'app: i valori impostati sono salvati nelle SharedPreferences, quelli mai
 * impostati vengono letti dal file settings.properties distribuito con l'app (res/raw).
 * Nel file le chiavi sono scritte come le usa il codice (es. "http.lbs.host"): al caricamento
 * ricevono il prefisso {@link AbstractConfig#PREFIX} che AbstractConfig aggiunge a ogni chiave.
 */
public class SettingsConfig extends AbstractConfig {

    private static final String PREFS_NAME = "it.evrelio.mobile.settings";

    private static SettingsConfig instance;

    private final SharedPreferences preferences;
    private final Map<String, String> defaults = new HashMap<String, String>();

    public static synchronized SettingsConfig getInstance() {
        if (instance == null) {
            instance = new SettingsConfig(CoreApplication.getAppContext());
        }
        return instance;
    }

    private SettingsConfig(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Properties properties = new Properties();
        InputStream in = context.getResources().openRawResource(AppResources.RawResources.settings);
        try {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) { }
        }
        for (String name : properties.stringPropertyNames()) {
            defaults.put(PREFIX + "." + name, properties.getProperty(name));
        }
    }

    @Override
    protected boolean isInited() {
        return preferences != null;
    }

    @Override
    protected boolean hasImpl(String key) {
        return Utils.isNotEmpty(getImpl(key, null));
    }

    @Override
    protected String getImpl(String key, String defaultValue) {
        if (preferences.contains(key)) {
            return preferences.getString(key, defaultValue);
        }
        return defaults.containsKey(key) ? defaults.get(key) : defaultValue;
    }

    @Override
    protected AbstractConfig setImpl(String key, String value) {
        preferences.edit().putString(key, value).apply();
        return this;
    }

    @Override
    protected String removeImpl(String key) {
        String old = getImpl(key, null);
        preferences.edit().remove(key).apply();
        return old;
    }

    /**
     * URL base di un servizio (protocol://host[:port][/uri]) per l'ambiente della configurazione.
     */
    public String buildUrl(String key) {
        return getUrl(key, getEnvironment());
    }

    /**
     * Vero quando l'app punta al server di produzione (ambiente prod o secure).
     */
    public boolean isProduction() {
        String env = get(PREFIX + ENVIRONMENT);
        return Env.prod.toString().equals(env) || Env.secure.toString().equals(env);
    }

    /**
     * Cerca tra le schede consultate di recente (chiave it.evrelio.mobile.recents.results) quella con
     * l'id dato; null se non c'è.
     */
    public FullResult findRecentResult(String id) {
        String list = get("it.evrelio.mobile.recents.results");
        if (Utils.isEmpty(id) || Utils.isEmpty(list)) {
            return null;
        }
        Response recents = Response.fromString(list);
        if (recents == null || recents.getResults() == null) {
            return null;
        }
        for (FullResult result : recents.getResults()) {
            if (result != null && id.equals(result.getId())) {
                return result;
            }
        }
        return null;
    }
}
