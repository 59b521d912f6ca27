package com.ibm.team.build.internal.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Factory class for creating a build scm client library
 * 
 */
public class TeamBuildScmClientFactory extends ClientLibraryFactory {

	/**
	 * Creates a client library instance
	 * 
	 * @param context
	 *            the context to use when making requests to the server.
	 */
	public Object createClientLibrary(IClientLibraryContext context) {
		// Each call returns a new client, and the constructor rejects a null context with
		// IllegalArgumentException.
		return new TeamBuildScmClient(context);
	}

}
