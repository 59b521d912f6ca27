/*
 * Defines a build exception for a required property that is absent, built either from a ready
 * message or from a localized pattern.
 */
package com.ibm.team.enterprise.automation.buildagent.service;

import com.ibm.team.build.common.TeamBuildException;

import org.eclipse.osgi.util.NLS;

/**
 * Thrown when a build engine property is missing.
 */
public class MissingPropertyException extends TeamBuildException {

	private static final long serialVersionUID = 1L;

	public MissingPropertyException(String buildDefinitionId, String propertyName) {
		// The pattern receives the property name as {0} and the build definition id as {1}, the
		// reverse of the parameter order.
		super(NLS.bind(Messages.MissingPropertyException_MISSING_PROPERTY, propertyName, buildDefinitionId));	
	}

	public MissingPropertyException(String message) {
		super(message);
	}
	
}
