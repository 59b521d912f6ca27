package com.ibm.es.nuvo.client.api;

/**
 * The Class UpsertFileNameException.
 */
public class UpsertFileNameException extends ServiceException
{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -1685747612444718303L;
	
	/**
	 * Instantiates a new upsert file name exception.
	 * 
	 * @param message the message
	 */
	public UpsertFileNameException(Message message)
	{
		// The message supplies the key and text read back through getKey and getText.
		super(message);
	}
}
