/*
 * Defines a build exception for a property whose value is rejected. It takes either a ready
 * message, or the value, property name and definition id, which it fills into a localized pattern.
 */
package com.ibm.team.enterprise.automation.buildagent.service;

import com.ibm.team.build.common.TeamBuildException;

import org.eclipse.osgi.util.NLS;

/**
 * Thrown when a build engine property value is invalid.
 */
public class InvalidPropertyValueException extends TeamBuildException {
	
	private static final long serialVersionUID = 1L;

	public InvalidPropertyValueException(String propertyName, String propertyValue, String buildDefinitionId) {
		// The array fills the pattern's placeholders {0}, {1} and {2} in order: value, then
		// property name, then build definition id.
		super(NLS.bind(Messages.InvalidPropertyValueException_INVALID_PROPERTY_VALUE, new String[] { propertyValue, propertyName, buildDefinitionId }));	
	}

	public InvalidPropertyValueException(String message) {
		super(message);
	}
	
}
