/*
 * Connects PackageJFSClient to the repository client's library mechanism: each request hands over
 * a context and gets back a new client bound to that context.
 */
package com.ibm.team.enterprise.internal.build.client.packaging;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class PackageJFSClientLibraryFactory extends ClientLibraryFactory {
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.client.util.ClientLibraryFactory#createClientLibrary(com.ibm.team.repository.client.util.IClientLibraryContext)
	 */
	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		return new PackageJFSClient(context);
	}
}
