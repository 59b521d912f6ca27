package com.ibm.es.nuvo.client.api;

/**
 * The Class CollectionNotExistsException.
 */
public class CollectionNotExistsException extends ServiceException
{
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 4865519066491846260L;

	/**
	 * Instantiates a new collection not exists exception.
	 * 
	 * @param message the message
	 */
	public CollectionNotExistsException(Message message)
	{
		// The message supplies the key and text read back through getKey and getText.
		super(message);
	}



}
