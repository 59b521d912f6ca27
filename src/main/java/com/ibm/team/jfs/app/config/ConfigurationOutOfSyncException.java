package com.ibm.team.jfs.app.config;

/**
 * Thrown when a change to the configuration properties was made against values that are no
 * longer the current ones (a property to add is already there, a property to remove or to update
 * is missing or has another value).
 */
public class ConfigurationOutOfSyncException extends ConfigurationPropertyException {

	private static final long serialVersionUID = 1L;

	public ConfigurationOutOfSyncException(String message) {
		super(message);
	}
}
