package com.ibm.team.vvc.sdk;

/**
 * Thrown by a configuration cache ({@link IConfigurationCache}) when it cannot take an update;
 * it carries the failure that stopped the update.
 */
public class CacheUpdateException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param cause the failure that stopped the update
	 */
	public CacheUpdateException(Throwable cause) {
		super(cause);
	}
}
