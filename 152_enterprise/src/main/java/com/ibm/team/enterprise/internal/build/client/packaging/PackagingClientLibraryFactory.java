/*
 * Produces a new PackagingClient for each context passed to createClientLibrary, so each client is
 * tied to the repository and services of that context.
 */
package com.ibm.team.enterprise.internal.build.client.packaging;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Factory that creates the packaging client library.
 */
public class PackagingClientLibraryFactory extends ClientLibraryFactory {

    public Object createClientLibrary(IClientLibraryContext context) {
        return new PackagingClient(context);
    }

}
