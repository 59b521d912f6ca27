package com.ibm.team.repository.service.internal.property;

import com.ibm.team.repository.common.util.IComponentProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server-wide properties of the repository service: settings given to the server (the
 * service configuration or a system property of the same name) and the state flags that the
 * server sets while it runs (migrating the repository, updating schemas, ...). A value set here
 * wins over a system property of the same name.
 */
public final class RepositoryServiceProperties implements IComponentProperties {

    public static final RepositoryServiceProperties INSTANCE = new RepositoryServiceProperties();

    private final Map<String, String> properties = new ConcurrentHashMap<String, String>();

    private RepositoryServiceProperties() {
        super();
    }

    /**
     * Sets a property to the text of the value; a null value removes the property.
     */
    public void setProperty(String key, Object value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value.toString());
        }
    }

    /**
     * The value of the property, or null when it is neither set here nor a system property.
     */
    public String getProperty(String key) {
        String value = properties.get(key);
        if (value == null) {
            value = System.getProperty(key);
        }
        return value;
    }

    /**
     * The value of the property, or the default when it has none.
     */
    public String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Whether the property is "true" (in any case); false when it has no value.
     */
    public boolean getBooleanProperty(String key) {
        return Boolean.parseBoolean(getProperty(key));
    }

    /**
     * Whether the property is "true" (in any case); the default when it has no value.
     */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * The property as a whole number; the default when it has no value or is not a number.
     */
    public int getIntegerProperty(String key, int defaultValue) {
        String value = getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
