/*
 * Client library factory that wraps the supplied context in a new ItemConnectorAdminClient, which
 * serves both the admin interface and IInteropManager.
 */
package com.ibm.team.interop.client.internal;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * The factory that creates the ItemConnectorAdminClient
 */
public class ItemConnectorAdminClientLibraryFactory extends ClientLibraryFactory
{
    @Override
    public Object createClientLibrary(IClientLibraryContext clientLibraryContext)
    {
        return (new ItemConnectorAdminClient(clientLibraryContext));
    }

}
