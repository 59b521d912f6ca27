package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.Message;

/**
 * Raised when the authentication server host or port is invalid
 */
public class HostPortException extends AuthenticationException
{
	private static final long serialVersionUID = 8890885879938520673L;

	///////////////////////
    ///  constructors   ///
    ///////////////////////

    /**
     * Instantiates a new host port exception.
     * 
     * @param module the module
     */
    public HostPortException (AuthenticationModule module)
	{
		// Host and port are read from the module when the exception is built; the base defaults
		// give null and 0.
		super (new Message ("A0134E.INVALID.HOST.PORT", module.getServerHostName (), module.getServerPort ()), module);
	}

	/**
	 * Instantiates a new host port exception.
	 * 
	 * @param cause the cause
	 * @param module the module
	 */
	public HostPortException (Throwable cause, AuthenticationModule module)
	{
		// Same message as the other constructor, with the underlying failure kept as the cause.
		super (new Message ("A0134E.INVALID.HOST.PORT", module.getServerHostName (), module.getServerPort ()), cause, module);
	}
}
