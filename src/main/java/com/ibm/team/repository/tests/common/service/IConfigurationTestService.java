/*
 * Declares string keys for configuration properties, plus calls that reset and read activation and
 * deactivation times, the last update time and a string property value.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface IConfigurationTestService
{
	/**
	 * Each key is prefixed with the interface name, which keeps these property names apart from
	 * other property names.
	 */
	static final String PROPERTY_NO_RESTART = "IConfigurationTestService.noRestartProperty";
	static final String PROPERTY_SERVICE_RESTART = "IConfigurationTestService.serviceRestartProperty";
	static final String PROPERTY_PASSWORD = "IConfigurationTestService.password";
	static final String PROPERTY_DEFAULT_SENSITIVE = "IConfigurationTestService.sensitiveProperty";
	static final String PROPERTY_NOT_REQUIRED_LONG = "IConfigurationTestService.notRequiredLongProperty";
	
	/**
	 * Declared with no arguments and no return value.
	 */
	void resetTimes() throws TeamRepositoryException;
	
	/**
	 * Returns a list of Long values rather than a single time.
	 */
	List<Long> getActivateTime() throws TeamRepositoryException;
	
	/**
	 * Returns a list of times, like getActivateTime.
	 */
	List<Long> getDectivateTime() throws TeamRepositoryException;
	
	long getLastUpdateTime() throws TeamRepositoryException;
	
	/**
	 * Looks up a value by property name as a String.
	 */
	String getStringProperty(String propertyName) throws TeamRepositoryException;
}
