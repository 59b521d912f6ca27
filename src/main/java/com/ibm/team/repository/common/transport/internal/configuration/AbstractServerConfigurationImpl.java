package com.ibm.team.repository.common.transport.internal.configuration;

import java.io.IOException;

/**
 * The base of a server configuration: a table of property values that subclasses keep (in a
 * property file, ...) through the <code>prim</code> methods, read and set here by key.
 */
public abstract class AbstractServerConfigurationImpl {

	/**
	 * Loads the property values from the configuration found at the location; they replace the
	 * values held so far.
	 * 
	 * @param location the location of the configuration
	 * @throws IOException if the configuration cannot be read
	 */
	public abstract void loadProperties(String location) throws IOException;

	/**
	 * @param key the name of a property
	 * @return the value of the property as a string, or <code>null</code> when it is not set
	 */
	public String getString(String key) {
		checkKey(key);
		if (!primContainsKey(key)) {
			return null;
		}
		Object value = primGetValue(key);
		return value == null ? null : value.toString();
	}

	/**
	 * Sets the value of a property.
	 * 
	 * @param key a non-null, non-empty key
	 * @param value the new value, or <code>null</code>
	 */
	public void setProperty(String key, String value) {
		checkKey(key);
		primPutValue(key, value);
	}

	private static void checkKey(String key) {
		if (key == null || key.length() == 0) {
			throw new IllegalArgumentException("key must not be null or empty"); //$NON-NLS-1$
		}
	}

	/**
	 * @return whether the configuration holds a value for the key
	 */
	protected abstract boolean primContainsKey(String key);

	/**
	 * @return the value held for the key, or <code>null</code>
	 */
	protected abstract Object primGetValue(String key);

	/**
	 * Stores the value for the key.
	 * 
	 * @return the value held before
	 */
	protected abstract Object primPutValue(String key, Object value);

	/**
	 * Stores the value for the key, or the default value when the value is <code>null</code>.
	 * 
	 * @return the value held before
	 */
	protected abstract Object primPutValue(String key, Object value, Object defaultValue);
}
