/*
 * Builds the request client library: each call wraps the given context in a new
 * TeamBuildRequestClient, with no caching between calls.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class TeamBuildRequestClientFactory extends ClientLibraryFactory
{
    
    public Object createClientLibrary(IClientLibraryContext context)
    {
        return new TeamBuildRequestClient(context);
    }
    
}
