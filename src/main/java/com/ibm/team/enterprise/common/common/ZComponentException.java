/*
 * Checked exception that can carry an optional IStatus alongside its message or cause.
 */
package com.ibm.team.enterprise.common.common;

import org.eclipse.core.runtime.IStatus;

public class ZComponentException extends Exception
{
	private static final long serialVersionUID=1L;
	
	/**
	 * Only the (String, IStatus) constructor sets this, so status() returns null for exceptions
	 * built any other way.
	 */
	private IStatus status;
	
    public ZComponentException(String detailedMessage)
    {
		super(detailedMessage);
	}
	public ZComponentException(Throwable cause)
	{
		super(cause);
	}
	public ZComponentException(String detailedMessage,IStatus status)
	{
		super(detailedMessage);
		this.status=status;
	}

	public ZComponentException(String detailedMessage, Throwable cause) {
		super(detailedMessage,cause);
	}

	public IStatus status()
	{
		return this.status;
	}
}
