package com.ibm.team.apt.internal.client.resource;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

import org.eclipse.core.runtime.Assert;

/**
 * Client library factory for the resource planning client library.  Use this
 * factory to create an instance of the resource planning client library for
 * a specified client library context.
 */
public final class ResourcePlanningClientLibraryFactory extends ClientLibraryFactory {

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.client.util.ClientLibraryFactory#createClientLibrary(com.ibm.team.repository.client.util.IClientLibraryContext)
     */
    public IResourcePlanningClient createClientLibrary(IClientLibraryContext context) {
    	// A null context is rejected here, before the client constructor would reject it as well.
    	Assert.isNotNull(context);
    	// Every call builds a new client. This factory keeps no instance, so each client gets its
    	// own manager.
    	return new ResourcePlanningClient(context);
    }

}
