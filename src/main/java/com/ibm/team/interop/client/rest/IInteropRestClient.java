package com.ibm.team.interop.client.rest;

import java.net.PasswordAuthentication;

/**
 * A client of the interop REST services of a team server.
 */
public interface IInteropRestClient {

	/**
	 * Gives the user id and password with which the client logs in to the server.
	 */
	public interface IAuthenticator {
		/**
		 * Returns the user id and password to log in with
		 */
		PasswordAuthentication getPasswordAuthentication();
	}
}
