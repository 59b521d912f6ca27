/*
 * Client library factory that builds a DependencySetClient bound to the context the framework
 * passes in.
 */
package com.ibm.team.enterprise.internal.build.client.dependencyset;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class DependencySetClientFactory  extends ClientLibraryFactory{

	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		return new DependencySetClient(context);
	}

}
