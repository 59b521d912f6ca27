package com.ibm.es.nuvo.client.api;

/**
 * What a service of the search engine reports with a ServiceException: the message key and its
 * text.
 */
public class Message
{
	private final String key;

	private final String text;

	public Message(String key, String text)
	{
		this.key = key;
		this.text = text;
	}

	public String getKey()
	{
		return key;
	}

	public String getText()
	{
		return text;
	}
}
