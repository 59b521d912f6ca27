package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

/**
 * Failure of a z/OS import command. zImportCommand rethrows the last failure wrapped in a new
 * zImportException once its retries are used up.
 */
public class zImportException extends Exception {

	private static final long serialVersionUID = 1L;

	public zImportException(Throwable cause) {
		super(cause);
	}
}
