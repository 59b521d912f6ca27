package com.ibm.team.jfs.app.config;

import java.util.Map;

/**
 * The service that holds the application's configuration properties.
 */
public interface IConfigurationPropertiesService {

	/**
	 * @param key the name of a property
	 * @return the value of the property, or <code>null</code> when it is not set
	 */
	public String getString(String key);

	/**
	 * @return the names and values of all properties
	 */
	public Map<String, String> getAllProperties();

	/**
	 * Reads the stored properties again when they were changed since they were last read.
	 * 
	 * @throws ConfigurationPropertyException if they cannot be read
	 */
	public void ensureUpToDate() throws ConfigurationPropertyException;

	/**
	 * @param persist whether the changes of the update are stored, or only applied to the values
	 *     in memory
	 * @return a new, empty batch of changes
	 */
	public IConfigurationUpdate createUpdate(boolean persist);

	public void addPropertyChangeListener(IConfigurationPropertyChangeListener listener);

	public void removePropertyChangeListener(IConfigurationPropertyChangeListener listener);
}
