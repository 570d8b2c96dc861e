package it.evrelio.mobile.core.service;

import it.evrelio.mobile.core.exception.InitException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Configuration held in java.util.Properties, which can be loaded from a file and stored to one.
 * Instances come only from getInstance.
 */
public class PropertiesConfig extends AbstractConfig
{
    // Static

    private static PropertiesConfig singleton;

    public static PropertiesConfig getInstance()
    {
        if (singleton == null)
            singleton = new PropertiesConfig();
        return singleton;
    }

    // Make sure we cannot instantiate objects from this class
    private PropertiesConfig()
    {
    }

    // Fields

    private Properties properties = new Properties();

    // Template methods

    @Override
    protected boolean isInited()
    {
        return properties != null;
    }

    @Override
    protected boolean hasImpl(String key)
    {
        // Blank or whitespace-only values count as absent, although getImpl still returns them.
        return properties.containsKey(key) && Utils.isNotEmpty(properties.getProperty(key));
    }

    @Override
    protected String getImpl(String key, String defaultValue)
    {
        String value = properties.getProperty(key);
        return value != null ? value : defaultValue;
    }

    @Override
    protected PropertiesConfig setImpl(String key, String value)
    {
        properties.setProperty(key, value);
        return this;
    }

    @Override
    protected String removeImpl(String key)
    {
        return (String) properties.remove(key);
    }

    /**
     * Load the configuration from a property file, using the {@link Properties#load(java.io.Reader)} method.
     *
     * @param file name of the property file
     * @throws it.evrelio.mobile.core.exception.InitException
     */
    public void load(String file) throws InitException
    {
        try (FileReader reader = new FileReader(file))
        {
            // FileReader decodes with the platform default charset. Any read failure surfaces as
            // InitException.
            properties.load(reader);
        }
        catch (FileNotFoundException e)
        {
            throw new InitException(e);
        }
        catch (IOException e)
        {
            throw new InitException(e);
        }
    }

    /**
     * Save the configuration in the file with the indicated name, using the {@link Properties#store(java.io.Writer, String)} method.
     *
     * @param file file where to save the configuration
     * @throws it.evrelio.mobile.core.exception.InitException
     */
    public void store(String file) throws InitException
    {
        // Clean up empty properties
        Properties current = new Properties(properties);

        // current holds properties only as its defaults, so getProperty sees the live values being
        // pruned. propertyNames collects the keys before enumerating.
        for (@SuppressWarnings("unchecked") Enumeration<String> e = (Enumeration<String>) current.propertyNames(); e.hasMoreElements(); )
        {
            String key = e.nextElement();

            // Whitespace-only values are dropped as well. This prunes the live configuration, not
            // a copy, so they are gone after saving.
            if (Utils.isEmpty(current.getProperty(key)))
                properties.remove(key);
        }

        try (FileWriter writer = new FileWriter(file))
        {
            // The text "Configuration" is written as the file's header comment.
            properties.store(writer, "Configuration");
        }
        catch (IOException e)
        {
            throw new InitException(e);
        }
    }
}
