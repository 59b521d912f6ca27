/*
 * Holds the state that one sample run shares across its definition and contributions: the artifact
 * references sent by the caller, the references contributions add, and the requested version and
 * iteration. resolveArtifact turns a reference's URI into a fully fetched repository item through
 * an item handle, a named location, a URI pattern or the registered extension resolvers, in that
 * order. A contribution must call setDomain before it calls setCreateStatus or setLinkStatus, and
 * SampleSetupService reads the added artifacts, domain and statuses back once the run ends.
 */
package com.ibm.team.lpa.sample.sdk.service.internal;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.lpa.sample.sdk.service.ISampleArtifactsResolver;
import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
import com.ibm.team.lpa.sample.sdk.service.SampleException;
import com.ibm.team.lpa.sample.sdk.service.internal.registry.SampleArtifactsResolverRegistry;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.IOSLCReference;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public class SampleContextImpl implements ISampleContext {

    /**
     * The path fragments below are matched with contains against the whole resource URI in
     * resolveResource, and the project fragment is checked first, so any URI containing it is
     * treated as a project area.
     */
    private static final String SLASH = "/";
    private static final String PROJECT_RESOURCE_URI = "process/project-areas/";
    private static final String TEAM_RESOURCE_URI = "team-areas/";
    private static final String USER_RESOURCE_URI = "users/";

    /**
     * References sent in the request, keyed by artifact identifier id; nothing in this class
     * writes to this map.
     */
    private final Map<String, IOSLCReference> fArtifacts;
    /**
     * References put by contributions during this run; a lookup checks this map first, so an entry
     * here overrides the request's entry with the same id.
     */
    private final Map<String, IOSLCReference> fAddedArtifacts = new HashMap<String, IOSLCReference>();
    private final String fVersion;
    private final int fIteration;

    private final IRepositoryItemService fItemService;
    private final IContributorService fContributorService;
    private final ILocationService fLocationService;

    /**
     * Null until setDomain succeeds; while it is null, both status setters and getDomainName throw
     * SampleException.
     */
    private String DomainName = null;
    /**
     * Null means never set, "ok" means the status was set with a null message, and any other value
     * is the failure message passed in.
     */
    private String CreateStatus = null;
    private String LinkStatus = null;

    public SampleContextImpl(Map<String, IOSLCReference> artifacts, String version, int iteration,
            IRepositoryItemService itemService, IContributorService contributorService,
            ILocationService locationService) {
        fArtifacts = artifacts;
        fVersion = version;
        fIteration = iteration;

        fItemService = itemService;
        fContributorService = contributorService;
        fLocationService = locationService;
    }

    @Override
    public IOSLCReference getArtifact(IArtifactIdentifier artifactIdentifier) {
        // Lookup goes by getId() only, so two identifiers with the same id share one mapping; if
        // "plan" exists in both maps, the reference a contribution put wins.
        if (fAddedArtifacts.containsKey(artifactIdentifier.getId()))
            return fAddedArtifacts.get(artifactIdentifier.getId());
        else
            return fArtifacts.get(artifactIdentifier.getId());
    }

    @Override
    public <T> T resolveArtifact(IArtifactIdentifier<T> artifactIdentifier) throws TeamRepositoryException {
        // A missing mapping yields null rather than an exception, and nothing is fetched.
        IOSLCReference reference = getArtifact(artifactIdentifier);
        if (reference == null)
            return null;

        // Three strategies are tried in order: an item handle carried by the URI, then a named
        // location, then pattern and extension matching in resolveResource.
        Location location = Location.location(reference.getResourceURI());
        if (location.getItemHandle() != null) {
            // The handle is fetched with COMPLETE, so the caller receives the full item rather
            // than a handle.
            return (T) fItemService.fetchItem(location.getItemHandle(), IRepositoryItemService.COMPLETE);
        } else if (location.isNamed()) {
            // Named locations are resolved through the location service, also with COMPLETE.
            return (T) fLocationService.resolveItem(location, IRepositoryItemService.COMPLETE);
        } else {
            // resolve resource
            return resolveResource(reference);
        }
    }

    private <T> T resolveResource(IOSLCReference reference) throws TeamRepositoryException {
        String artifactUri = reference.getResourceURI().toString();

        // The id is the text after the last slash; for ".../process/project-areas/P1" it is "P1",
        // and for a URI with no slash it is the whole string.
        String itemId = artifactUri.substring(artifactUri.lastIndexOf(SLASH) + 1);
        Object o = null;
        if (artifactUri.contains(PROJECT_RESOURCE_URI)) {
            // For project and team areas only a handle is built here from the UUID; the item
            // itself is fetched at the end of the method.
            o = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), null);
        } else if (artifactUri.contains(TEAM_RESOURCE_URI)) {
            o = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), null);
        } else if (artifactUri.contains(USER_RESOURCE_URI)) {
            // For user URIs the last segment is taken as a user id and looked up through the
            // contributor service; the result then goes through the same fetch at the end.
            o = fContributorService.fetchContributorByUserId(itemId);
        } else {
            // check the extensions
            try {
                // Extension resolvers are asked in the order the registry returns them, and the
                // first non-null result is returned as is, without the fetch at the end.
                ISampleArtifactsResolver[] resolvers = SampleArtifactsResolverRegistry.INSTANCE
                        .getSampleArtifactsResolvers();
                if (resolvers != null && resolvers.length > 0) {
                    for (ISampleArtifactsResolver resover : resolvers) {
                        // A resolver that throws TeamRepositoryException ends the loop and
                        // propagates the exception; a null answer moves on to the next resolver.
                        o = resover.resolveArtifact(reference.getResourceURI());
                        if (o != null)
                            return (T) o;
                    }
                }
            } catch (CoreException e) {
                // Registry failures are wrapped so callers only ever deal with
                // TeamRepositoryException.
                throw new TeamRepositoryException(e);
            } catch (TeamServiceRegistryException e) {
                throw new TeamRepositoryException(e);
            }
        }
        // Reached with null when the contributor lookup finds nothing or no extension resolver
        // accepts the URI; the message includes the URI.
        if (o == null)
            throw new TeamRepositoryException(NLS.bind("Unresolvable resource ({0})", artifactUri));

        // Whatever was found above is treated as an item handle and fetched in full.
        return (T) fItemService.fetchItem((IItemHandle) o, IRepositoryItemService.COMPLETE);
    }

    @Override
    public void putArtifact(IArtifactIdentifier artifactIdentifier, IOSLCReference artifact) {
        // A second put with the same id replaces the earlier reference.
        fAddedArtifacts.put(artifactIdentifier.getId(), artifact);
    }

    /**
     * Returns the live map rather than a copy, so the caller sees every put made before it reads.
     */
    public Map<String, IOSLCReference> getAddedArtifacts() {
        return fAddedArtifacts;
    }

    @Override
    public String getVersion() {
        return fVersion;
    }

    @Override
    public int getIteration() {
        return fIteration;
    }

    /**
     * Sets the operation status
     * 
     * @param failureMessage
     *            error message if operation failed
     * @throws if
     *             the domain was not set through {@link #setDomain(String)}
     */
    @Override
    public void setCreateStatus(String failureMessage) throws SampleException {
        // Requires setDomain first; for example, calling setCreateStatus(null) before any
        // setDomain throws, while calling it after setDomain("rm") records "ok".
        if (DomainName == null)
            throw new SampleException(Messages.getClientString("SampleContextImpl.INVALID_DOMAIN")); //$NON-NLS-1$

        CreateStatus = failureMessage;
        // A null message means success, so getCreateStatus returns null only when this method was
        // never called successfully.
        if (CreateStatus == null)
            CreateStatus = "ok"; //$NON-NLS-1$
    }

    /**
     * Sets the operation status
     * 
     * @param failureMessage
     *            error message if operation failed
     * @throws if
     *             the domain was not set through {@link #setDomain(String)}
     */
    @Override
    public void setLinkStatus(String failureMessage) throws SampleException {
        // Same rule as setCreateStatus: a domain must be set first.
        if (DomainName == null)
            throw new SampleException(Messages.getClientString("SampleContextImpl.INVALID_DOMAIN")); //$NON-NLS-1$

        LinkStatus = failureMessage;
        // A null message is recorded as "ok", exactly as for the create status.
        if (LinkStatus == null)
            LinkStatus = "ok"; //$NON-NLS-1$
    }

    /**
     * Sets the domain name, called when sample contribution should start
     * 
     * @throws if
     *             the domain was not an expected value
     */
    @Override
    public void setDomain(String domain) throws SampleException {
        // The field is assigned before the check, so setDomain(null) also clears a previously set
        // domain before throwing.
        DomainName = domain;
        if (DomainName == null)
            throw new SampleException(Messages.getClientString("SampleContextImpl.INVALID_DOMAIN")); //$NON-NLS-1$

    }

    public String getCreateStatus() {
        // Null when setCreateStatus was never called successfully.
        return CreateStatus;
    }

    public String getLinkStatus() {
        // Null when setLinkStatus was never called successfully.
        return LinkStatus;
    }

    /**
     * Throws instead of returning null, so a caller gets a SampleException if no contribution ever
     * set a domain.
     */
    public String getDomainName() throws SampleException {
        if (DomainName == null)
            throw new SampleException(Messages.getClientString("SampleContextImpl.INVALID_DOMAIN")); //$NON-NLS-1$

        return DomainName;
    }
}
