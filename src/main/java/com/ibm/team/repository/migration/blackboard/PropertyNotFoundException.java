package com.ibm.team.repository.migration.blackboard;

/**
 * Thrown when a property is read by a name that the properties do not hold.
 */
public class PropertyNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PropertyNotFoundException(String propertyName) {
		super("Property not found: " + propertyName); //$NON-NLS-1$
	}
}
