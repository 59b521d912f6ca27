/*
 * Builds a BuildableSubsetClient bound to the client library context it is given, each time the
 * repository asks this factory for the library.
 */
package com.ibm.team.enterprise.internal.build.client.buildablesubset;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class BuildableSubsetClientFactory extends ClientLibraryFactory {

	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		return new BuildableSubsetClient(context);
	}

}
