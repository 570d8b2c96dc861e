/*
 * Keeps configuration as string pairs in an in-memory HashMap behind a single lazily created
 * instance. It implements the storage steps of the template methods that AbstractConfig declares.
 */
package it.evrelio.mobile.core.service;

import java.util.HashMap;
import java.util.Map;

public class MapConfig extends AbstractConfig
{
    // Static

    private static MapConfig singleton;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static MapConfig getInstance()
    {
        if (singleton == null)
            singleton = new MapConfig();
        return singleton;
    }

    // Make sure we cannot instantiate objects from this class
    private MapConfig()
    {
    }

    // Fields

    private Map<String, String> cfg = new HashMap<String, String>();

    // Template methods

    @Override
    protected boolean isInited()
    {
        return cfg != null;
    }

    @Override
    protected boolean hasImpl(String key)
    {
        // A key mapped to null, "" or only whitespace counts as absent here. For example "  "
        // gives false, even though getImpl would still return "  ".
        return Utils.isNotEmpty(cfg.get(key));
    }

    @Override
    protected String getImpl(String key, String defaultValue)
    {
        // containsKey is used rather than a null check, so a key explicitly stored with a null
        // value returns null, not defaultValue.
        return cfg.containsKey(key) ? cfg.get(key) : defaultValue;
    }

    @Override
    protected AbstractConfig setImpl(String key, String value)
    {
        cfg.put(key, value);
        return this;
    }

    @Override
    protected String removeImpl(String key)
    {
        // Returns the value that was removed, or null if the key was not present.
        return cfg.remove(key);
    }
}
