package com.ibm.team.enterprise.internal.build.preprocess.service.exceptions;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * An exception to report a build property's value is invalid.
 */
public class InvalidPropertyValueException extends TeamBuildException {

	/**
	 * Fixed serialization version for this exception type.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param propertyName
	 *            The name of the property whose value is invalid.
	 * @param propertyValue
	 *            The value of the property that is invalid.
	 * @param buildDefinitionId
	 *            The id of the build definition.
	 */
	public InvalidPropertyValueException(String propertyName, String propertyValue, String buildDefinitionId) {
		// The array order fills the message placeholders in turn: value, then property name, then
		// build definition id. This is not the constructor's parameter order.
		super(NLS.bind(Messages.InvalidPropertyValueException_INVALID_PROPERTY_VALUE,
		        new String[] { propertyValue, propertyName, buildDefinitionId }));
	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            The reported exception error message.
	 */
	public InvalidPropertyValueException(String message) {
		// The message is used as given, with no binding.
		super(message);
	}
}
