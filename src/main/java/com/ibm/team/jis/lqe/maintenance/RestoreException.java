package com.ibm.team.jis.lqe.maintenance;

/**
 * Thrown when a restore cannot go on: a manifest or a data file that is missing or cannot be
 * read. The message says what is wrong.
 */
public class RestoreException extends Exception
{

	private static final long serialVersionUID = 1L;

	public RestoreException(String message)
	{
		super(message);
	}

}
