package com.ibm.es.nuvo.client.api;

/**
 * The Class InvalidSearchPropertyException.
 */
public class InvalidSearchPropertyException extends ServiceException
{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -7814460129756750724L;

	/**
	 * Instantiates a new invalid search property exception.
	 * 
	 * @param message the message
	 */
	public InvalidSearchPropertyException(Message message)
	{
		// The message supplies the key and text read back through getKey and getText.
		super(message);
	}

}
