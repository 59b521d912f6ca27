package com.ibm.team.repository.common.internal;

/**
 * A property of an object that was made immutable was to be changed.
 */
public class ImmutablePropertyException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final transient Object object;

	private final String property;

	/**
	 * @param object the immutable object
	 * @param property the name of the property that was to be changed
	 */
	public ImmutablePropertyException(Object object, String property) {
		super("The property " + property + " of an immutable object cannot be changed: " + object); //$NON-NLS-1$ //$NON-NLS-2$
		this.object = object;
		this.property = property;
	}

	public Object getObject() {
		return object;
	}

	public String getProperty() {
		return property;
	}
}
