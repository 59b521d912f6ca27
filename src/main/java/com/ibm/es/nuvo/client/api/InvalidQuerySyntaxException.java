package com.ibm.es.nuvo.client.api;

/**
 * The Class InvalidQuerySyntaxException.
 */
public class InvalidQuerySyntaxException extends ServiceException
{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 5222029468211051751L;

	/**
	 * Instantiates a new invalid query syntax exception.
	 * 
	 * @param message the message
	 */
	public InvalidQuerySyntaxException(Message message)
	{
		// The message supplies the key and text read back through getKey and getText.
		super(message);
	}


}
