package com.ibm.team.jfs.app.config;

import java.util.Map;

/**
 * One change to the configuration properties: the addition, removal, replacement or update of the
 * value of one property. Changes are made by {@link ConfigurationPropertyChangeFactory}.
 */
public interface IConfigurationPropertyChange {

	/**
	 * @param key the name of a property
	 * @return whether this change touches the property of that name
	 */
	public boolean affectsKey(String key);

	/**
	 * Applies this change to the given property values.
	 * 
	 * @param properties the property values, changed in place
	 * @throws ConfigurationOutOfSyncException if the values are not the ones the change was made for
	 */
	public void applyChange(Map<String, String> properties) throws ConfigurationOutOfSyncException;
}
