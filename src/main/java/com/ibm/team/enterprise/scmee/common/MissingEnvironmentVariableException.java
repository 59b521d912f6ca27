package com.ibm.team.enterprise.scmee.common;

/**
 * Thrown when a required environment variable is not set. 
 *
 */
public class MissingEnvironmentVariableException extends RuntimeException {

	/**
	 * A fixed serial version keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 2993995392281353075L;

	public MissingEnvironmentVariableException() {
		super();
	}

	public MissingEnvironmentVariableException(String message) {
		super(message);
	}

}
