/*
 * Supplies the client library mechanism with a new BuildMapClient, bound to the given context,
 * each time one is requested.
 */
package com.ibm.team.enterprise.buildmap.client;

import com.ibm.team.enterprise.buildmap.client.impl.BuildMapClient;
import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class BuildMapClientLibraryFactory extends ClientLibraryFactory {
    
    @Override
    public Object createClientLibrary(IClientLibraryContext context) {
        return new BuildMapClient(context);
    }

}
