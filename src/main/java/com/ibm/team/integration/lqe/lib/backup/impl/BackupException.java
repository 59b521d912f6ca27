package com.ibm.team.integration.lqe.lib.backup.impl;

/**
 * Thrown when a backup fails, with the reason it failed for. The backup metric records the
 * reason by its name.
 */
public class BackupException extends Exception
{

	public static enum Reason
	{
		NO_SPACE,
		NO_ZIP_SPACE,
		META_CREATE,
		LOCATION,
		TDB,
		ZIP,
		ZIP_CLEANUP,
		SECURITY,
		MANIFEST_EXISTS,
		MANIFEST_CREATE,
		META,
		DIR_CREATE,
		PROP_CREATE,
		PROP_EXISTS,
		OTHER
	};

	private final Reason reason;

	private static final long serialVersionUID = 1L;

	public BackupException(Reason reason)
	{
		this.reason = reason;
	}

	public BackupException(Reason reason, String message)
	{
		super(message);
		this.reason = reason;
	}

	/**
	 * A failure for a reason other than those named: {@link Reason#OTHER}.
	 */
	public BackupException(String message)
	{
		super(message);
		this.reason = Reason.OTHER;
	}

	public final Reason getReason()
	{
		return this.reason;
	}
}
