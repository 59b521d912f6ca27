/*
 * Hands tasks services by class and configuration properties by name.
 */
package com.ibm.team.enterprise.services.common.migration;

public interface IMigrationTaskContext {

	public <T> T getService(Class<T> clazz);
	public Object getMigrationConfigurationProperty(String propName);
}
