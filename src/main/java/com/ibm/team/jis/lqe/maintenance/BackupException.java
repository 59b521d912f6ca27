package com.ibm.team.jis.lqe.maintenance;

/**
 * This exception should be thrown if anything backup specific occurs.
 * 
 */
public class BackupException extends Exception
{

	/**
	 * General reason for the exception
	 */
	public static enum Reason
	{
		/**
		 * Not enough space for backup
		 */
		NO_SPACE,
		/**
		 * Error creating meta dir
		 */
		META_CREATE,
		/**
		 * Bad location
		 */
		LOCATION,
		/**
		 * General TDB error
		 */
		TDB,
		/**
		 * Security Problem
		 */
		SECURITY,
		/**
		 * Manifest Exists
		 */
		MANIFEST_EXISTS,
		/**
		 * Error Creating Manifest
		 */
		MANIFEST_CREATE,
		/**
		 * Meta error that wasn't handled elsewhere
		 */
		META,
		/**
		 * Error creating backup dir
		 */
		DIR_CREATE,
		/**
		 * Problem creating props file
		 */
		PROP_CREATE,
		/**
		 * props file already exists
		 */
		PROP_EXISTS,
		/**
		 * Other reason
		 */
		OTHER
	};

	/**
	 * Never null when built through the public constructor, which always sets OTHER. The package
	 * constructors store whatever reason they are given.
	 */
	private final Reason reason;

	private static final long serialVersionUID = 1L;

	/**
	 * No message is set, so getMessage() returns null. BackupTask passes that to writeMetric,
	 * which records it as an empty string.
	 */
	BackupException(Reason reason)
	{
		this.reason = reason;
	}

	BackupException(Reason reason, String message)
	{
		super(message);
		this.reason = reason;

	}

	/**
	 * simple constructor if you want your own message for the UI
	 * 
	 * @param message
	 */
	public BackupException(String message)
	{
		super(message);
		// Code outside this package can only create OTHER; the more specific reasons are reserved
		// for package code.
		this.reason = Reason.OTHER;
	}

	/**
	 * Returns the {@link BackupException.Reason} of the exception
	 * 
	 * @return the {@link Reason}
	 */
	final Reason getReason()
	{
		return this.reason;
	}

}
