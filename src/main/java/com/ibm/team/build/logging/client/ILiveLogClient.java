package com.ibm.team.build.logging.client;

/**
 * Marker interface for a live log client.
 * 
 * @noimplement This interface is not intended to be implemented by clients.
 * @noextend This interface is not intended to be extended by clients.
 * 
 */
public interface ILiveLogClient {

	/**
	 * Both ILiveLogger and ILiveLogListener extend this interface, so they share this one prefix.
	 */
	public static final String LOG_CLIENT_ID_PREFIX = "LiveLogClient_"; //$NON-NLS-1$
}
