package com.ibm.team.enterprise.smpe.common;

import org.eclipse.core.runtime.IStatus;

/**
 * Custom exception to capture all packaging processing failures.
 * 
 */
public class PackagingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the message and status constructor. The other constructors leave it null.
	 */
	private IStatus status;

	/**
	 * Constructs a new PackagingException with a detailed message
	 *
	 * @param message The detailed message.
	 */
	public PackagingException(String message) {
		super(message);
	}

	/**
	 * Constructs a new PackagingException with a detailed message and status information.
	 *
	 * @param message The detailed message.
	 * @param status Exception status.
	 */
	public PackagingException(String message, IStatus status) {
		super(message);
		this.status = status;
	}

	/**
	 * Constructs a new PackagingException with an exception reference.
	 *
	 * @param throwable The original exception.
	 */
	public PackagingException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Constructs a new PackagingException with a detailed message and an exception reference.
	 *
	 * @param message The detailed message.
	 * @param throwable The original exception.
	 */
	public PackagingException(String message, Throwable throwable) {
		super(message, throwable);
	}

	/**
	 * Returns null unless the message and status constructor was used, so callers must check
	 * before reading the status.
	 */
	public IStatus status() {
		return status;
	}

}
