/*
 * Library factory whose createClientLibrary returns a new ClientProviderFactory bound to the
 * context's team repository on every call.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Factory for the client providers
 */
public class ClientLibraryProviderFactory extends ClientLibraryFactory {

    public Object createClientLibrary(IClientLibraryContext context) {
        return new ClientProviderFactory(context.teamRepository());
    }

}
