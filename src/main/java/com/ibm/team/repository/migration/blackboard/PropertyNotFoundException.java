package com.ibm.team.repository.migration.blackboard;

/**
 * Thrown when a property is read by a name that the properties do not hold.
 */
public class PropertyNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String propertyName;

	public PropertyNotFoundException(String propertyName) {
		super("Property not found: " + propertyName); //$NON-NLS-1$
		this.propertyName = propertyName;
	}

	/**
	 * @return the name of the missing property
	 */
	public String getPropertyName() {
		return propertyName;
	}
}
