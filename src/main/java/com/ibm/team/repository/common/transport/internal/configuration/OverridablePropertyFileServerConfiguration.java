package com.ibm.team.repository.common.transport.internal.configuration;

import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A server configuration backed by a property file that offers
 * the ability to set an override for any property value. Property values
 * are looked up in the following order:
 * <ol>
 * <li>system property</li>
 * <li>configuration property file, including values set on this configuration</li>
 * </ol>
 */
public class OverridablePropertyFileServerConfiguration extends AbstractServerConfigurationImpl {

    // name of messages
    private static final String NLS_LOADING_CONFIGURATION = "_NoId.OverridablePropertyFileServerConfiguration.LoadingConfiguration"; //$NON-NLS-1$
    private static final String NLS_UNABLE_TO_LOAD_SERVER_CONFIGURATION = "OverridablePropertyFileServerConfiguration.UnableToLoadServerConfiguration"; //$NON-NLS-1$

    /**
     * The name of a system property that defines the URL of the
     * service configuration file.
     *
     * @see #DEFAULT_CONFIG_RESOURCE_NAME
     */
    public static final String CONFIG_URL_PROPERTY = "com.ibm.team.server.configURL"; //$NON-NLS-1$

    /**
     * The default configuration resource name, {@value}. This
     * resource is opened using the current class's class loader
     * if the {@value #CONFIG_URL_PROPERTY} system property is not
     * defined.
     *
     * @see #CONFIG_URL_PROPERTY
     */
    private static final String DEFAULT_CONFIG_RESOURCE_NAME = "teamserver.properties"; //$NON-NLS-1$

    /**
     * The value to use into the properties file to indicate <code>null</code>.
     */
    private static final String NULL_VALUE = "_NULL_VALUE_"; //$NON-NLS-1$

    private static final Logger LOGGER = Logger.getLogger(OverridablePropertyFileServerConfiguration.class);

    /**
     * The property values read from the configuration file.
     */
    private Properties propertyValues;

    static {
        // Pins this class's logger at INFO so the info-level loading message from
        // logLoadingConfigurationFromLocation is not hidden by a higher level inherited from a
        // parent logger.
        LOGGER.setLevel(Level.INFO);
    }

    /**
     * Returns a <code>String</code> representation of an <code>Object</code>
     * value. Because the {@link #primPutValue(String, Object)} method
     * can take any <code>Object</code> as an argument and this configuration
     * deals with property tables, the object needs to be converted to a String
     * representation prior to storing it in the property table. This implementation
     * handles the representation of <code>String</code>, <code>Integer</code>,
     * <code>Boolean</code>, <code>BigDecimal</code>, <code>Double</code>,
     * <code>Float</code> and <code>Long</code> property values; <code>null</code>
     * is represented by a marker value. Any attempts to pass other types
     * will result in an <code>IllegalArgumentException</code>.
     *
     * @param value
     *            the value to store
     * @return a <code>String</code> representation of the object
     * @throws IllegalArgumentException if the value cannot be represented as a <code>String</code>
     */
    private String asString(Object value) {
        // A String is stored as is, so storing the literal NULL_VALUE text reads back as null from
        // primGetValue.
        if (value instanceof String) {
            return (String) value;
        } else if (value == null) {
            // Properties rejects null values, so null is written as the NULL_VALUE marker and
            // turned back into null on read.
            return NULL_VALUE;
        } else if (value instanceof Integer ||
                value instanceof Boolean ||
                value instanceof BigDecimal ||
                value instanceof Double ||
                value instanceof Float ||
                value instanceof Long) {
            // Stored in toString form, for example Boolean.TRUE as "true" and Long 42 as "42";
            // readers get these strings back, not the original objects.
            return value.toString();
        } else if (value instanceof String[] || value instanceof List) {
            throw new IllegalArgumentException("Not yet implemented: " + value); //$NON-NLS-1$
        }
        // Any other type, such as Short or Character, is rejected rather than converted.
        throw new IllegalArgumentException("Invalid value: " + value); //$NON-NLS-1$
    }

    /**
     * Reports an error about the inability to load a server configuration file.
     * All included messages are generated from the base server property file.
     *
     * @param exception the exception encountered during the attempt to load a server configuration file.
     *
     * @throws RuntimeException always
     *
     * @see #loadProperties()
     */
    private void failedToLoadServiceConfiguration(IOException exception) {
        // Always throws, so callers never continue past this call; the IOException is kept as the
        // cause.
        String message = Messages.getServerString(NLS_UNABLE_TO_LOAD_SERVER_CONFIGURATION);
        throw new RuntimeException(message, exception);
    }

    /**
     * Returns an input stream for the server configuration file.
     *
     * @return an input stream for the server configuration file
     *
     * @throws IOException if unable to obtain an input stream for the server configuration file
     *
     * @see #CONFIG_URL_PROPERTY
     * @see #getConfigFileInputStream(String)
     */
    private InputStream getConfigFileInputStream() throws IOException {

        // obtain the input stream for the configuration file
        String location;
        InputStream inputStream;

        // Read on every load, so a system property set before the first access takes precedence
        // over the bundled resource.
        String configURLString = System.getProperty(CONFIG_URL_PROPERTY);
        if (configURLString == null) {

            // generate the configuration resource name
            String pattern = "{0}/{1}"; //$NON-NLS-1$
            // This composed name is only logged; the class loader lookup below uses the bare
            // resource name.
            location = NLS.bind(pattern, new Object[] { "com.ibm.team.repository.common", DEFAULT_CONFIG_RESOURCE_NAME }); //$NON-NLS-1$

            // open the configuration resource
            Class clazz = getClass();
            ClassLoader classLoader = clazz.getClassLoader();
            inputStream = classLoader.getResourceAsStream(DEFAULT_CONFIG_RESOURCE_NAME);
        } else {

            // open the configuration file
            location = configURLString;
            inputStream = getConfigFileInputStream(location);
        }

        // log the input stream's location
        logLoadingConfigurationFromLocation(location);

        // return the input stream for the configuration file
        return inputStream;
    }

    /**
     * Returns an input stream for the server configuration file at the
     * specified location. This implementation assumes that the parameter
     * is a URL.
     *
     * @param location the server configuration file location
     *
     * @return an input stream for the server configuration file at the
     *          specified location
     *
     * @throws RuntimeException if unable to obtain an input stream for the server
     *          configuration file at the specified location.
     *
     * @see #CONFIG_URL_PROPERTY
     * @see #getConfigFileInputStream()
     */
    private InputStream getConfigFileInputStream(String location) {

        InputStream inputStream = null;
        try {
            // A string that is not a valid URL raises MalformedURLException, an IOException, and
            // is reported the same way as an unreadable file.
            URL configURL = new URL(location);
            inputStream = configURL.openStream();
        } catch (IOException exception) {
            failedToLoadServiceConfiguration(exception);
        }
        return inputStream;
    }

    /**
     * Loads the properties from the configuration file. The file location
     * is provided by a system property or defaults to a resource.
     *
     * @throws RuntimeException if unable to load any value from the configuration file
     */
    private void loadProperties() {
        InputStream inputStream = null;
        try {
            try {
                // The finally block closes the stream even when parsing fails; the outer catch
                // turns open, parse and close failures into one RuntimeException.
                inputStream = getConfigFileInputStream();
                loadProperties(inputStream);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException exception) {
            failedToLoadServiceConfiguration(exception);
        }
    }

    /**
     * Loads the properties from the configuration file.
     *
     * @param inputStream an input stream for the configuration file
     *
     * @throws IOException if unable to load any value from the configuration file.
     */
    private void loadProperties(InputStream inputStream) throws IOException {
        try {
            // Shares the monitor with primGetProperties; Java monitors are reentrant, so the lazy
            // load called from inside primGetProperties does not deadlock.
            synchronized (this) {
                // A fresh table is assigned before reading, so values set earlier through
                // primPutValue are discarded. If reading fails, the partly filled table stays
                // assigned and primGetProperties does not load again.
                propertyValues = new Properties();
                propertyValues.load(inputStream);
            }
        } catch (IOException exception) {
            failedToLoadServiceConfiguration(exception);
        }
    }

    /**
     * Loads the properties from the configuration file found at the specified
     * location. The properties found in the file replace the properties
     * currently held by this configuration.
     *
     * @param location the server configuration file location
     *
     * @throws IOException if unable to load any value from the configuration file.
     *
     * @throws IllegalArgumentException if <code>location</code> is <code>null</code>.
     */
    @Override
    public void loadProperties(String location) throws IOException {

        // validate state
        if (location == null) {
            throw new IllegalArgumentException("url must not be null"); //$NON-NLS-1$
        }

        InputStream inputStream = null;
        try {
            inputStream = getConfigFileInputStream(location);
            loadProperties(inputStream);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Logs a message indicating that the configuration is being loaded from
     * the specified location.
     *
     * @param location the location the configuration is being loaded from
     */
    private void logLoadingConfigurationFromLocation(String location) {
        String pattern = Messages.getServerString(NLS_LOADING_CONFIGURATION);
        String message = NLS.bind(pattern, new Object[] { location });
        LOGGER.info(message);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.configuration.AbstractServerConfigurationImpl#primContainsKey(java.lang.String)
     */
    @Override
    protected boolean primContainsKey(String keyOfValueToGet) {
        // True when either source has the key, even if the file value is the NULL_VALUE marker
        // that reads back as null. The call to primGetProperties also triggers the first load.
        if (!primGetProperties().containsKey(keyOfValueToGet) && System.getProperty(keyOfValueToGet) == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns the properties associated with this configuration, loading
     * them from the configuration file on first access.
     *
     * @return the {@link Properties} for this configuration
     */
    private Properties primGetProperties() {
        synchronized (this) {
            // The first caller loads under the lock, so concurrent first callers load the file
            // only once.
            if (propertyValues == null) {
                loadProperties();
            }
            return propertyValues;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.configuration.AbstractServerConfigurationImpl#primGetValue(java.lang.String)
     */
    @Override
    protected Object primGetValue(String argValue) {
        // do not pull objects directly, all values are String representations
        Object value = System.getProperty(argValue);
        // System properties are checked first and outside the lock; the file table is read only
        // when no system property exists.
        if (value == null) {
            value = primGetProperties().get(argValue);
        }
        // The marker test runs before trimming, so the marker followed by trailing spaces comes
        // back as the trimmed marker text, not null.
        if (NULL_VALUE.equals(value)) {
            value = null;
        }
        // truncate leading and trailing spaces if a string is returned.
        if (value instanceof String) {
            // Example: a stored value " 8080 " is returned as "8080".
            value = ((String) value).trim();
        }
        return value;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.configuration.AbstractServerConfigurationImpl#primPutValue(java.lang.String, java.lang.Object)
     */
    @Override
    protected Object primPutValue(String keyToSet, Object valueToPut) {
        Properties properties = primGetProperties();
        // Writes only to the file table; a system property with the same key still wins on later
        // reads. Returns the previous raw string, which may be the marker or untrimmed.
        Object result = properties.setProperty(keyToSet, asString(valueToPut));
        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.configuration.AbstractServerConfigurationImpl#primPutValue(java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    protected Object primPutValue(String key, Object value, Object defaultValue) {
        // use the default value when no value is given
        Object mainValue = value != null ? value : defaultValue;

        // When both value and default are null, the NULL_VALUE marker is stored.
        return primPutValue(key, mainValue);
    }
}
