package com.ibm.es.nuvo.client.api;

/**
 * The Class ServiceException.
 */
public class ServiceException extends Exception
{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 6457724922735436074L;

	/** The message. */
	protected transient Message message = null;

	/**
	 * Instantiates a new service exception.
	 * 
	 * @param message the message
	 */
	public ServiceException(Message message)
	{
		// The field is transient, so after serialization message is null and getKey and getText
		// return null.
		this.message = message;
	}

	/**
	 * Gets the key.
	 * 
	 * @return the key
	 */
	public String getKey()
	{
		// Covers a null message and one dropped by serialization.
		if (message == null)
		{
			return null;
		}
		return message.getKey();
	}

	/**
	 * Gets the text.
	 * 
	 * @return the text
	 */
	public String getText()
	{
		if (message == null)
		{
			return null;
		}
		return message.getText();
	}
}
