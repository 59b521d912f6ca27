/*
 * Holds a sample setup's artifact references in two maps: those supplied with the request and
 * those added by contributions, with added ones taking priority on lookup. Resolving a reference
 * turns its URI into a repository item, trying an item handle in the URI, then a named location,
 * then a match on the URI path. Only the added map is exposed afterwards, so the caller can report
 * what setup created.
 */
package com.ibm.team.calm.foundation.sample.service.internal;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.HashMap;
import java.util.Map;

public class SampleContextImpl implements ISampleContext {

    private static final String SLASH = "/";
    private static final String PROJECT_RESOURCE_URI = "process/project-areas/";
    private static final String TEAM_RESOURCE_URI = "team-areas/";
    private static final String USER_RESOURCE_URI = "users/";

    /**
     * The request's references are stored as the passed map itself and only read here; every
     * putArtifact goes to fAddedArtifacts instead.
     */
    private final Map<String, OSLCReference>  fArtifacts;
    private final Map<String, OSLCReference>  fAddedArtifacts = new HashMap<String, OSLCReference>();
    private final String                      fVersion;
    private final IRepositoryItemService      fItemService;
    private final IContributorService         fContributorService;
    private final ILocationService            fLocationService;

    public SampleContextImpl(Map<String, OSLCReference> artifacts, String version, IRepositoryItemService itemService,
            IContributorService contributorService, ILocationService locationService) {
        super();
        this.fArtifacts = artifacts;
        this.fVersion = version;
        this.fItemService = itemService;
        this.fContributorService = contributorService;
        this.fLocationService = locationService;
    }

    public OSLCReference getArtifact(IArtifactIdentifier artifactIdentifier) {
        // Checking the added map first lets a contribution override a request reference under the
        // same id; containsKey is used, so even a null put shadows the request value.
        if (fAddedArtifacts.containsKey(artifactIdentifier.getId())) {
            return fAddedArtifacts.get(artifactIdentifier.getId());
        }
        return fArtifacts.get(artifactIdentifier.getId());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T resolveArtifact(IArtifactIdentifier<T> artifactIdentifier) throws TeamRepositoryException {
        OSLCReference reference = getArtifact(artifactIdentifier);
        // An unknown id yields null rather than an exception; the cast to T is unchecked, so a
        // wrong type shows up as ClassCastException where the caller assigns the result.
        if (reference == null) {
            return null;
        }

        Location location = Location.location(reference.getResourceURI());
        if (location.getItemHandle() != null) {
            // resolve item handle
            return (T) fItemService.fetchItem(location.getItemHandle(), IRepositoryItemService.COMPLETE);
        } else if (location.isNamed()) {
            // resolve location
            return (T) fLocationService.resolveItem(location, IRepositoryItemService.COMPLETE);
        } else {
            // resolve by resourceURI
            return (T) resolveResource(reference);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T resolveResource(OSLCReference reference) throws TeamRepositoryException {
        String artifactUri = reference.getResourceURI().toString();
        // The item id is the text after the last slash, e.g. a URI ending in users/abc gives abc.
        String itemId = artifactUri.substring(artifactUri.lastIndexOf(SLASH) + 1);
        IItemHandle handle = null;
        // The tests run in this order, so a URI containing both the project-area and team-area
        // segments is treated as a project area; project and team ids are read as UUIDs, user ids
        // are looked up through the contributor service.
        if (artifactUri.contains(PROJECT_RESOURCE_URI)) {
            // resolve project
            handle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), null);
        } else if (artifactUri.contains(TEAM_RESOURCE_URI)) {
            // resolve team
            handle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), null);
        } else if (artifactUri.contains(USER_RESOURCE_URI)) {
            // resolve contributor
            handle = fContributorService.fetchContributorByUserId(itemId);
        } else {
            // No known segment matched, so the reference cannot be turned into a handle.
            throw new TeamRepositoryException(NLS.bind("Unresolvable resource ({0})", artifactUri));
        }
        return (T) fItemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
    }

    @Override
    public void putArtifact(IArtifactIdentifier artifactIdentifier, OSLCReference reference) {
        fAddedArtifacts.put(artifactIdentifier.getId(), reference);
    }

    /**
     * Returns the live map, not a copy, so it reflects every putArtifact made during setup.
     */
    public Map<String, OSLCReference> getAddedArtifacts() {
        return fAddedArtifacts;
    }

    @Override
    public String getVersion() {
        return fVersion;
    }

}
