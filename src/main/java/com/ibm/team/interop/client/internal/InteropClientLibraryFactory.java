package com.ibm.team.interop.client.internal;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * The factory that creates the InteropManager
 */
public class InteropClientLibraryFactory extends ClientLibraryFactory
{
    /**
     * Creates and returns the item type interface
     * 
     * @param clientLibraryContext
     *            the interop client library context
     *            
     * @return the IInteropManager instance
     */
    @Override
    public Object createClientLibrary(IClientLibraryContext clientLibraryContext)
    {
        // Each call builds a new InteropManager bound to the given context. No instance is cached
        // or shared here.
        return (new InteropManager(clientLibraryContext));
    }

}
