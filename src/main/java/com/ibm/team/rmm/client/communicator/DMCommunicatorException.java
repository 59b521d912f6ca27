package com.ibm.team.rmm.client.communicator;

import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.rmm.client.oauth.OAuthCommunicatorException;

/**
 * This subclass of Communicator Exception adds the extra functionality to be able to pull failed responses off of Java exceptions
 * 
 *
 */
public class DMCommunicatorException extends OAuthCommunicatorException {

	private static final long serialVersionUID = 1850341144665862265L;
	
	
	/**
	 * Creates a DMCommunicatorException around a failed response.
	 * 
	 * @param response The response where an error occurred.
	 */
	public DMCommunicatorException(final ITeamRawRestServiceClient.IRawRestClientConnection.Response response) {
		// The response's body stream, content type and status are carried on the exception so
		// callers can inspect the server's error.
		super(response.getResponseStream(), response.getResponseHeader("Content-Type"), response.getStatusCode(), //$NON-NLS-1$
				response.getStatusText());
	}

}
