package com.ibm.team.enterprise.smpe.common;

import org.eclipse.core.runtime.IStatus;

/**
 * Custom exception to capture all packaging factory processing failures.
 * 
 */
public class PackagingFactoryException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the message and status constructor. Every other constructor leaves it null.
	 */
	private IStatus status;

	/**
	 * Constructs a new PackagingFactoryException with a detailed message
	 *
	 * @param message The detailed message.
	 */
	public PackagingFactoryException(String message) {
		super(message);
	}

	/**
	 * Constructs a new PackagingFactoryException with a detailed message and status information.
	 *
	 * @param message The detailed message.
	 * @param status Exception status.
	 */
	public PackagingFactoryException(String message, IStatus status) {
		super(message);
		this.status = status;
	}

	/**
	 * Constructs a new PackagingFactoryException with an exception reference.
	 *
	 * @param throwable The original exception.
	 */
	public PackagingFactoryException(Throwable throwable) {
		// Keeps the original exception as the cause. The message is then taken from the cause by
		// Exception.
		super(throwable);
	}

	/**
	 * Constructs a new PackagingFactoryException with a detailed message and an exception reference.
	 *
	 * @param message The detailed message.
	 * @param throwable The original exception.
	 */
	public PackagingFactoryException(String message, Throwable throwable) {
		super(message, throwable);
	}

	/**
	 * Returns null unless the message and status constructor was used. Check before using the
	 * result.
	 */
	public IStatus status() {
		return status;
	}

}
