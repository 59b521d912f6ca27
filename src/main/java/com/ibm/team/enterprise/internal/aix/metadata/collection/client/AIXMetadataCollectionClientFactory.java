/*
 * Supplies the AIX metadata collection client when the repository's client-library mechanism asks
 * for one.
 */
package com.ibm.team.enterprise.internal.aix.metadata.collection.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * The client factory for the metadata collection client library. 
 */
public class AIXMetadataCollectionClientFactory extends ClientLibraryFactory {
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.client.util.ClientLibraryFactory#createClientLibrary(com.ibm.team.repository.client.util.IClientLibraryContext)
	 */
	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		// Each request builds a new client around the supplied library context.
		return new AIXMetadataCollectionClient(context);
	}
}
