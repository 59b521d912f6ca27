package com.ibm.team.enterprise.internal.aix.metadata.collection.client;

import com.ibm.team.enterprise.aix.metadata.collection.client.IAIXMetadataCollectionClient;
import com.ibm.team.enterprise.internal.metadata.client.collection.MetadataCollectionClient;
import com.ibm.team.enterprise.metadata.collection.common.service.IMetadataCollectionService;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Client implementation for AIX metadata collection.
 * 
 * @see IAIXMetadataCollectionClient
 * 
 * @nooverride This class is not intended to be overridden by clients.
 */
public class AIXMetadataCollectionClient extends MetadataCollectionClient implements IAIXMetadataCollectionClient {

	/**
	 * Constructor.
	 * 
	 * @param context The context to use
	 */
	public AIXMetadataCollectionClient(IClientLibraryContext context) {
		super(context);
	}

	/**
	 * Supplies the metadata collection service that this client reaches through its library
	 * context. The cast relies on the context returning an implementation of the requested
	 * interface.
	 */
	@Override
	protected IMetadataCollectionService getService() {
		return (IMetadataCollectionService)getService(IMetadataCollectionService.class);
	}
}
