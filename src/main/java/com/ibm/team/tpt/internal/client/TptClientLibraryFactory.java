/*
 * Builds the TPT client library: checks that the given context is non-null, then returns a new
 * TptClient bound to it.
 */
package com.ibm.team.tpt.internal.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

import org.eclipse.core.runtime.Assert;

/**
 * Client side factory for client library.
 */
public class TptClientLibraryFactory extends ClientLibraryFactory {

    public Object createClientLibrary(IClientLibraryContext context) {
        // A null context fails here, before any client exists.
        Assert.isNotNull(context);
        return new TptClient(context);
    }
}
