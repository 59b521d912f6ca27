/*
 * Holds one project area and its active project links for client-side linking code. It fetches the
 * local project link for each OSLC domain from the server over the foundation RPC service only on
 * first request, then caches it per domain for the life of this object.
 */
package com.ibm.team.calm.foundation.client.internal;

import com.ibm.team.calm.foundation.common.internal.ICALMFoundationRPCService;
import com.ibm.team.calm.foundation.common.linking.ILocalProjectLink;
import com.ibm.team.calm.foundation.common.linking.IProjectLinkingContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A client side implementation of {@link IProjectLinkingContext}.
 */
public class ClientProjectLinkingContext implements IProjectLinkingContext {

    private final IProjectAreaHandle fProjectAreaHandle;

    private final Collection<IProjectLink> fActiveProjectLinks;

    /**
     * Cache keyed by OSLC domain string, filled lazily by getLocalProjectLink.
     */
    private Map<String, ILocalProjectLink> fLocalProjectLinks;

    private final IClientLibraryContext fContext;

    public ClientProjectLinkingContext(IProjectAreaHandle projectAreaHandle, Collection<IProjectLink> projectLinks, IClientLibraryContext context) {
        fProjectAreaHandle= projectAreaHandle;
        fActiveProjectLinks= projectLinks;
        fContext = context;
        fLocalProjectLinks= new HashMap<String, ILocalProjectLink>(2);
    }

    @Override
    public IProjectAreaHandle getProjectArea() {
        return fProjectAreaHandle;
    }

    @Override
    public Collection<IProjectLink> getActiveProjectLinks() throws TeamRepositoryException {
        // Returns the collection passed to the constructor as it is, without copying it or
        // querying the server.
        return fActiveProjectLinks;
    }

    @Override
    public ILocalProjectLink getLocalProjectLink(String oslcDomain) throws TeamRepositoryException {
        ILocalProjectLink localProjectLinkDTO= fLocalProjectLinks.get(oslcDomain);
        // A null from the service is stored but reads back as a miss, so a domain with no local
        // link is requested from the server again on every call.
        if (localProjectLinkDTO == null) {
            ICALMFoundationRPCService calmService= (ICALMFoundationRPCService)fContext.getServiceInterface(ICALMFoundationRPCService.class);
            localProjectLinkDTO= calmService.getLocalProjectLink(fProjectAreaHandle, oslcDomain);
            fLocalProjectLinks.put(oslcDomain, localProjectLinkDTO);
        }
        return localProjectLinkDTO;
    }
}
