package com.ibm.team.repository.service;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Interface for validating a collection of configuration
 * properties.
 * 
 */
public interface IConfigurationPropertyValidator {

	/**
	 * Validates the specified set of configuration property values and returns an
	 * IStatus object for every key in the fullPropertySet that needs to be checked.
	 * @param fullPropertySet Map of property values keyed by their URI
	 * @return a map of IStatus objects keyed by the matching keys of the properties map.
	 */
	public Map<String,IStatus> validateProperties(Map<String, Object> fullPropertySet, boolean isCreate);
	
}
