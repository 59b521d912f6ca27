/*
 * Supplies the build map client library: createClientLibrary wraps the given library context in a
 * new BuildMapClient.
 */
package com.ibm.team.enterprise.build.client.buildmap;

import com.ibm.team.enterprise.internal.build.client.buildmap.BuildMapClient;
import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class BuildMapClientLibraryFactory extends ClientLibraryFactory {

    @Override
    public Object createClientLibrary(IClientLibraryContext context) {
        // Each call builds a fresh instance, and this factory caches none.
        return new BuildMapClient(context);
    }
}
