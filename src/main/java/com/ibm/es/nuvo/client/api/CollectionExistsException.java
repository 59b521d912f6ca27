package com.ibm.es.nuvo.client.api;

/**
 * The Class CollectionExistsException.
 */
public class CollectionExistsException extends ServiceException
{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -3754372054309631140L;

	/**
	 * Instantiates a new collection exists exception.
	 * 
	 * @param message the message
	 */
	public CollectionExistsException(Message message)
	{
		// The message supplies the key and text read back through getKey and getText.
		super(message);
	}



	
	
}
