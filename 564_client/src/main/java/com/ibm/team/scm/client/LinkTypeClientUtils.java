/*
 * Resolves link type identifiers to display info through the repository's link type client
 * library, and turns a set of external links into pairs of each link with an outgoing OSLC file
 * link. asOslcFileLinks calls getLinkTypeInfo once per link, and a link whose type info comes back
 * null gets a placeholder label and property URI instead of being dropped. getAllLinkTypes leaves
 * the filtering by source item type to RTCCommonUtils, which reaches the library through an
 * anonymous fetcher.
 */
package com.ibm.team.scm.client;

import com.ibm.team.calm.foundation.common.RTCCommonUtils;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.linktypes.client.ILinkTypeClientLibrary;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.Pair;
import com.ibm.team.scm.common.internal.gc.Direction;
import com.ibm.team.scm.common.internal.gc.ExternalLink;
import com.ibm.team.scm.common.internal.gc.ExternalLinks;
import com.ibm.team.scm.common.internal.gc.GCUriUtils;
import com.ibm.team.scm.common.internal.gc.OslcFileLink;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.links.CustomLinkTypeInfo;
import com.ibm.team.scm.common.links.ILinkTypeInfo;
import com.ibm.team.scm.common.links.LinkTypeIdentifier;

import java.net.URI;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public final class LinkTypeClientUtils {

    /**
     * Throws on every call, reflective ones included, so the class is used only through its static
     * methods.
     */
    private LinkTypeClientUtils() {
        throw new RuntimeException("Do not create instances of " + getClass().getName());
    }

    /**
     * Asks the library for the exact version named by the identifier's instance id under its link
     * service id, then wraps the result with CustomLinkTypeInfo.create.
     */
    public static ILinkTypeInfo getLinkTypeInfo(ITeamRepository repo, LinkTypeIdentifier linkTypeId, IProgressMonitor monitor)
            throws TeamRepositoryException {
        final ILinkTypeClientLibrary library = (ILinkTypeClientLibrary) repo.getClientLibrary(ILinkTypeClientLibrary.class);
        ILinkType linkType;
        linkType = library.getLinkTypeForSpecificVersion(linkTypeId.toLinkServiceId(), linkTypeId.getInstanceId());
        return CustomLinkTypeInfo.create(linkType);
    }

    /**
     * The fetcher is how RTCCommonUtils gets a project area's available link types from the client
     * library before narrowing them to the source item type.
     */
    public static Collection<ILinkType> getAllLinkTypes(ITeamRepository repo, IProjectAreaHandle projectArea, IItemType sourceItemType, IProgressMonitor monitor)
            throws TeamRepositoryException {
        final ILinkTypeClientLibrary library = (ILinkTypeClientLibrary) repo.getClientLibrary(ILinkTypeClientLibrary.class);
        return RTCCommonUtils.getLinkTypesForSourceType(new RTCCommonUtils.ILinkTypeFetcher() {
            @Override
            public Collection<ILinkType> getAvailableLinkTypes(IProjectAreaHandle projectArea) throws TeamRepositoryException {
                return library.getAvailableLinkTypes(projectArea);
            }
        }, sourceItemType, projectArea);
    }

    public static Collection<Pair<ExternalLink, OslcFileLink>> asOslcFileLinks(ExternalLinks links, String gcContext, ITeamRepository repo, IProgressMonitor monitor)
            throws TeamRepositoryException {
        Collection<ExternalLink> linkCollection = links.getAllExternalLinks();
        // One unit of work per link, each consumed by one getLinkTypeInfo call; three links give
        // three units.
        final SubMonitor progress = SubMonitor.convert(monitor, linkCollection.size());
        final Collection<Pair<ExternalLink, OslcFileLink>> result = NewCollection.arrayList();
        for (ExternalLink link : linkCollection) {
            URI uri = link.getUri();
            // With a context, each related-artifact URI is qualified through GCUriUtils; with null
            // the link's own URI is used unchanged.
            if (gcContext != null) {
                uri = GCUriUtils.makeGCQualifiedUri(uri, URI.create(gcContext));
            }
            LinkTypeIdentifier linkTypeId = link.getLinkTypeId();
            ILinkTypeInfo linkTypeInfo = getLinkTypeInfo(repo, linkTypeId, progress.newChild(1));
            OslcFileLink oslcFileLink;
            if (linkTypeInfo == null)
                oslcFileLink = createOslcFileLinkForUnknownLinkType(uri, link.getLinkTypeId());
            else {
                URI iconUri = linkTypeInfo.getIconUri();
                oslcFileLink = OslcFileLink.create(uri, linkTypeInfo.getLabel(), iconUri, linkTypeInfo.getOslcPropertyUri(), Direction.Outgoing);
            }
            // Each pair keeps the original link so callers can map a file link back to its source.
            result.add(Pair.create(link, oslcFileLink));
        }
        return result;
    }

    private static OslcFileLink createOslcFileLinkForUnknownLinkType(URI relatedArtifactUri, LinkTypeIdentifier linkTypeId) {
        return OslcFileLink.create(relatedArtifactUri, Messages.UNKNOWN_RELATIONSHIP, null,
                URI.create("http://localhost/unknown_relationship/" + linkTypeId.toLinkServiceId() + "/" + linkTypeId.getInstanceId()), Direction.Outgoing);
    }

}
