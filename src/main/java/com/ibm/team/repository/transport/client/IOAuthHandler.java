package com.ibm.team.repository.transport.client;

import org.eclipse.core.runtime.IStatus;

/**
 * Authorizes the OAuth request tokens a client is asked to authorize when it calls the
 * services of another server.
 */
public interface IOAuthHandler {

	/**
	 * The outcome of an authorization.
	 */
	public interface IResponse {

		/**
		 * The URL the authorization ended at.
		 */
		public String getURL();

		/**
		 * Whether the authorization was given (OK) or refused (CANCEL).
		 */
		public IStatus getStatus();
	}

	/**
	 * Authorizes the request token named in the URL; gives null when there is no answer.
	 */
	public IResponse authorize(String authorizeURL);
}
