package com.ibm.team.repository.common;

/**
 * The user holds no licence that grants what was asked for.
 */
public class LicenseNotGrantedException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	/** whether licences were missing from the user's assignments */
	private final boolean hadMissingAssignments;

	public LicenseNotGrantedException(String message) {
		this(message, false);
	}

	public LicenseNotGrantedException(String message, Throwable cause) {
		this(message, cause, false);
	}

	public LicenseNotGrantedException(String message, boolean hadMissingAssignments) {
		super(message);
		this.hadMissingAssignments = hadMissingAssignments;
	}

	public LicenseNotGrantedException(String message, Throwable cause, boolean hadMissingAssignments) {
		super(message, cause);
		this.hadMissingAssignments = hadMissingAssignments;
	}
}
