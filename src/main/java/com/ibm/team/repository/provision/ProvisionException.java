package com.ibm.team.repository.provision;

/**
 * Thrown when a provisioning step fails: an update site that cannot be read, a feature that is not
 * on it, or a bundle that cannot be installed, started or removed.
 */
public class ProvisionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProvisionException(String message) {
		super(message);
	}

	public ProvisionException(String message, Throwable cause) {
		super(message, cause);
	}
}
