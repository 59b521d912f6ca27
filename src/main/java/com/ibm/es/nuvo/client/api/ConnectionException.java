package com.ibm.es.nuvo.client.api;

/**
 * The Class ConnectionException.
 */
public class ConnectionException extends Exception
{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 8195695711666847903L;
}
