/*
 * Builds the IBM i metadata collection client from the context the client library framework passes
 * to this factory.
 */
package com.ibm.team.enterprise.internal.ibmi.metadata.collection.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class IBMiMetadataCollectionClientFactory extends ClientLibraryFactory {

	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		// Each call makes a new client, since the factory holds no fields to cache one.
		return new IBMiMetadataCollectionClient(context);
	}
}
