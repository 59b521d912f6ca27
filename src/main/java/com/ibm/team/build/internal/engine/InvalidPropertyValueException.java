/*
 * Exception for an invalid property value in a build definition, with its message either formatted
 * from the property details or passed in ready-made.
 */
package com.ibm.team.build.internal.engine;

import com.ibm.team.build.common.TeamBuildException;

import org.eclipse.osgi.util.NLS;

public class InvalidPropertyValueException extends TeamBuildException {

	private static final long serialVersionUID = 1L;

	public InvalidPropertyValueException(String propertyName, String propertyValue, String buildDefinitionId) {
		// NLS.bind fills the template's {0}, {1} and {2} in array order: value first, then name,
		// then definition id.
		super(NLS.bind(Messages.InvalidPropertyValueException_INVALID_PROPERTY_VALUE, new String[] {propertyValue, propertyName, buildDefinitionId}));
	}

	public InvalidPropertyValueException(String message) {
		super(message);
	}
}
