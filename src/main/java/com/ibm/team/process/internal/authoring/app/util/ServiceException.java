package com.ibm.team.process.internal.authoring.app.util;

/**
 * ServiceException is used to wrap top-level exceptions thrown by methods
 * of service interfaces, optionally carrying a status code.
 *
 */
public class ServiceException extends ProcessAuthoringException {

	/**
	 * Qualified with the class name so it cannot clash with EXCEPTION_DATA or other keys.
	 */
	private static final String statusKey = ServiceException.class.getName() + ".statusCode"; //$NON-NLS-1$

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, int statusCode) {
		super(message);
		setExtraData(statusKey, statusCode);
	}

	/**
	 * The message is never derived from the cause here; the cause is attached after construction.
	 */
	public ServiceException(String message, Throwable e) {
		super(message);
		initCause(e);
	}

	public ServiceException(String message, Throwable e, int statusCode) {
		this(message, e);
		setExtraData(statusKey, statusCode);
	}

	/**
	 * @return The status code associated with this service exception.
	 * Can return <code>-1</code> if a code was not assigned
	 */
	public int getStatusCode() {
		Object val = getExtraData(statusKey);
		// A missing code reads as -1. Only the constructors store it, always as a boxed Integer.
		if (val == null) 
			return -1;
		return ((Integer)val).intValue();
	}

}
