/*
 * Wraps the given client library context in a new DependencyQueryClient, which routes its queries
 * through that context's service proxies.
 */
package com.ibm.team.enterprise.internal.rdf.query.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class DependencyQueryClientFactory extends ClientLibraryFactory {

    /**
     * Each call builds a separate client; the returned object is typed as Object, so callers must
     * cast it.
     */
    public Object createClientLibrary(IClientLibraryContext context) {
        return new DependencyQueryClient(context);
    }
}
