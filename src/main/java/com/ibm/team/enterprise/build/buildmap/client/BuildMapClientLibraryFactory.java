/*
 * Creates the client library for this factory by building a BuildMapClient around the context it
 * is given.
 */
package com.ibm.team.enterprise.build.buildmap.client;

import com.ibm.team.enterprise.build.buildmap.client.internal.BuildMapClient;
import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class BuildMapClientLibraryFactory extends ClientLibraryFactory {

	public Object createClientLibrary(IClientLibraryContext context) {
		return new BuildMapClient(context);
	}
}
