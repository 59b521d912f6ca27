/*
 * Client library factory that gives each client library context a new ServiceProviderClient.
 */
package com.ibm.team.calm.foundation.client.internal;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class ServiceProviderClientFactory extends ClientLibraryFactory {
    
    public Object createClientLibrary (IClientLibraryContext context) {
        return new ServiceProviderClient(context);
    }

}
