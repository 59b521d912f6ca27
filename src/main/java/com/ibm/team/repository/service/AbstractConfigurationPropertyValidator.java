package com.ibm.team.repository.service;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Base class of the validators of a service's configuration properties. Besides the properties
 * alone, a validator may be handed the services it depends on, each under the name of its
 * interface; one that has no use for them validates the properties alone.
 */
public abstract class AbstractConfigurationPropertyValidator implements IConfigurationPropertyValidator {

	/**
	 * Validates the properties with the services the validator depends on at hand.
	 * 
	 * @param properties the properties to validate, by name
	 * @param fast whether only the quick checks are to run
	 * @param services the services the validator depends on, by the name of their interface
	 * @return the status of each property validated, by name
	 */
	public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast, Map<String, Object> services) {
		return validateProperties(properties, fast);
	}
}
