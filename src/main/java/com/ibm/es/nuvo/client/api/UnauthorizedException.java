package com.ibm.es.nuvo.client.api;

/**
 * The Class UnauthorizedException.
 */
public class UnauthorizedException extends ServiceException
{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 255003811447264084L;

	/**
	 * Instantiates a new unauthorized exception.
	 * 
	 * @param message the message
	 */
	public UnauthorizedException(Message message)
	{
		// The message supplies the key and text read back through getKey and getText.
		super(message);
	}


}
