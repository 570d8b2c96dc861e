/*
 * Process-wide holder of the signed-in user, created lazily by getInstance. The user is read from
 * SettingsConfig as JSON under "ATTR_USER" and decoded with a Gson that has custom Date adapters.
 */
package it.evrelio.core.state;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.evrelio.core.service.SettingsConfig;
import it.evrelio.core.util.PermissionUtils;
import it.evrelio.mobile.core.model.User;
import it.evrelio.mobile.core.model.convert.DateDeserializer;
import it.evrelio.mobile.core.model.convert.DateSerializer;

import java.util.Date;
import java.util.Set;

/**
 * <p>Session manager holding the current user.</p>
 */
public final class SessionManager {
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateSerializer())
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .create();
    private static SessionManager instance;
    private final Set<Object> observers;
    private User user;
    private long lastUpdated = 0;
    private ComponentHolder holder;

    private SessionManager() {

        // The constructor calls getUser while user is still null, so it loads any stored user and
        // assigns it.
        observers = PermissionUtils.newSet();
        user = getUser();
        holder = new ComponentHolder(null, null, null);
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Returns the in-memory user if present. Otherwise it parses the stored JSON, returning null
     * when nothing is stored. That fallback result is not written back to the field.
     */
    public User getUser() {
        if (user != null) {
            return user;
        }
        User storedUser = null;
        String userStr = SettingsConfig.getInstance().get("ATTR_USER", "");
        if (!userStr.isEmpty()) {
            storedUser = gson.fromJson(userStr, User.class);
        }
        return storedUser;
    }
}
