package com.ibm.team.enterprise.internal.build.preprocess.service.exceptions;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * An exception to report a missing build property.
 */
public class MissingPropertyException extends TeamBuildException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param buildDefinitionId
	 *            The id of the build definition that does not have the property.
	 * @param propertyName
	 *            The name of the property that is missing.
	 */
	public MissingPropertyException(String buildDefinitionId, String propertyName) {
		// The parameters arrive as build definition id then property name, but they are bound in
		// the reverse order: property name first, then id.
		super(NLS.bind(Messages.MissingPropertyException_MISSING_PROPERTY, propertyName,
		        buildDefinitionId));
	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            The reported exception error message.
	 */
	public MissingPropertyException(String message) {
		// Used by subclasses that format their own text.
		super(message);
	}
}
