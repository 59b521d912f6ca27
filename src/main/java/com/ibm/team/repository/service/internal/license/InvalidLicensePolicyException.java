/*
 * Exception type for reporting a license policy that is invalid; each of the five constructors
 * passes its arguments unchanged to the matching TeamRepositoryException constructor.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;

public class InvalidLicensePolicyException extends TeamRepositoryException {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the class shape stays the
	 * same.
	 */
	private static final long serialVersionUID = 4014437935643373949L;

	public InvalidLicensePolicyException(String message) {
		super(message);
	}

	public InvalidLicensePolicyException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidLicensePolicyException(Object origin, String message) {
		super(origin, message);
	}

	public InvalidLicensePolicyException(Throwable cause) {
		super(cause);
	}

	public InvalidLicensePolicyException(Object origin, String message, Throwable cause) {
		super(origin, message, cause);
	}

}
