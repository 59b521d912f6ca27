/*
 * Builds a new TeamBuildClient from each client library context it is given.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class TeamBuildClientFactory extends ClientLibraryFactory {

	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		return new TeamBuildClient(context);
	}
}
