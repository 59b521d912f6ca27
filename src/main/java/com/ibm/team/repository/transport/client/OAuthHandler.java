package com.ibm.team.repository.transport.client;

import org.eclipse.core.runtime.IStatus;

/**
 * The base of the OAuth handlers that a client registers with its repository.
 */
public abstract class OAuthHandler implements IOAuthHandler {

	/**
	 * The outcome of an authorization: the URL it ended at and whether it was given.
	 */
	public static class Response implements IOAuthHandler.IResponse {

		private final String url;
		private final IStatus status;

		public Response(String url, IStatus status) {
			this.url = url;
			this.status = status;
		}

		public String getURL() {
			return url;
		}

		public IStatus getStatus() {
			return status;
		}
	}

	public abstract IOAuthHandler.IResponse authorize(String authorizeURL);
}
