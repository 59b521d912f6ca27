package com.ibm.team.enterprise.smpe.internal.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Client library factory that creates the PackagingQueryClient
 */
public class PackagingQueryClientFactory extends ClientLibraryFactory {

    /**
     * Constructor for PackagingQueryClientFactory
     */
    public PackagingQueryClientFactory() {
        // Each createClientLibrary call returns a new PackagingQueryClient bound to the context
        // passed in. Nothing is cached here.
        super();
    }

    /**
     * @see com.ibm.team.repository.client.util.ClientLibraryFactory#
     * createClientLibrary
     * (com.ibm.team.repository.client.util.IClientLibraryContext)
     */
    @Override
    public Object createClientLibrary(final IClientLibraryContext context) {
        // Create the PackagingQueryClient
        return new PackagingQueryClient(context);
    }
}
