package com.ibm.team.build.internal.engine;

import com.ibm.team.build.common.TeamBuildException;

import org.eclipse.osgi.util.NLS;

/**
 * Exception throw when a required property or property value is missing.
 */
public class MissingPropertyException extends TeamBuildException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs an exception for a missing property in a build definition.
     * 
     * @param buildDefinitionId
     *            the identifier of the build definition
     * @param propertyName
     *            the name of the missing property.
     */
    public MissingPropertyException(String buildDefinitionId, String propertyName) {
        // NLS.bind fills {0} with the property name and {1} with the definition id, which is the
        // reverse of this constructor's parameter order.
        super(NLS.bind(Messages.MissingPropertyException_MISSING_PROPERTY, propertyName, buildDefinitionId));
    }

    /**
     * Constructs an exception for a missing property in a configuration
     * element.
     * 
     * @param message
     *            message from caller describing the missing property.
     */
    public MissingPropertyException(String message) {
        // The message is used as given, with no binding.
        super(message);
    }
}
