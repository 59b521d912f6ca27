/*
 * Client-side service that, for a project area, finds the service providers reachable through its
 * project links and resolves a provider back to a project area or to its service document. Both
 * provider lookups reduce their input to a list of link type informations and pass it to
 * fetchServiceProviders. That method reads the project area's links inside a cancelable service
 * call and asks each link type for its providers. For a provider, findRepositoryConnection prefers
 * its project link, whose target URL yields both the remote repository URI and the project area
 * UUID, and otherwise falls back to the provider's local link. The context and repository fields
 * are set once in the constructor and shared by every call.
 */
package com.ibm.team.calm.foundation.client.internal;

import com.ibm.team.calm.foundation.client.IServiceProviderClient;
import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationUtil;
import com.ibm.team.calm.foundation.common.linking.IProjectLinkingContext;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.linktypes.client.ILinkTypeClientLibrary;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Implementation of the {@link IServiceProviderClient} interface
 */
public class ServiceProviderClient implements IServiceProviderClient {

    /**
     * Runs remote work through cancelable service calls, and is handed to the linking context and
     * the REST client.
     */
    private final IClientLibraryContext fContext;
    /**
     * Taken from the context at construction; used for item fetches and to look up the link type
     * client library.
     */
    private final ITeamRepository       fRepository;

    /**
     * Built by ServiceProviderClientFactory, which passes in the client library context of one
     * repository.
     */
    protected ServiceProviderClient(IClientLibraryContext context) {
        fContext = context;
        fRepository = context.teamRepository();
    }

    /**
     * Fetches the service providers for the given link type information
     */
    @SuppressWarnings("unchecked")
    private Collection<ServiceProvider> fetchServiceProviders (final List<CALMLinkTypeInformation> linkTypeInfos, final IProjectAreaHandle projectAreaHandle,
            IProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        // Runs inside callCancelableService, so progress and cancellation follow the monitor
        // passed to that call.
        IClientLibraryContext.IServiceRunnable<Collection<ServiceProvider>> runnable = new IClientLibraryContext.IServiceRunnable<Collection<ServiceProvider>>() {
            public Collection<ServiceProvider> run (IProgressMonitor monitor) throws TeamRepositoryException {
                // Only the projectLinks property is fetched, because nothing else is read from the
                // project area here.
                IProjectArea serviceProviderProject = (IProjectArea) fRepository
                        .itemManager().fetchPartialItem(projectAreaHandle, 0, Collections
                                .singleton(ProcessCommon.getPropertyName(IProjectArea.class, "projectLinks")), //$NON-NLS-1$
                                monitor);
                // The array holds link handles; they are fetched in full so that each link's
                // target is available to the link types.
                Collection<IProjectLink> projectLinks = fRepository.itemManager()
                        .fetchCompleteItems(Arrays.asList(serviceProviderProject.getProjectLinks()),
                                0, monitor);
                IProjectLinkingContext linkingContext = new ClientProjectLinkingContext(serviceProviderProject,
                        projectLinks, fContext);
                Collection<ServiceProvider> result = new ArrayList<ServiceProvider>();
                // If either list is missing, the result is an empty, mutable list rather than
                // null.
                if (projectLinks == null || linkTypeInfos == null) {
                    return result;
                }

                // Providers are appended in the order of linkTypeInfos; nothing here removes a
                // provider returned by more than one type.
                for (CALMLinkTypeInformation curTargetType : linkTypeInfos) {
                    Collection<ServiceProvider> serviceProviders = curTargetType.getServiceProviders(linkingContext);
                    result.addAll(serviceProviders);
                }
                return result;
            }
        };

        // The returned object is the runnable's collection; this cast is why the method suppresses
        // unchecked warnings.
        return (Collection<ServiceProvider>) fContext.callCancelableService(runnable, progressMonitor);
    }

    /**
     * @see IServiceProviderClient#findServiceProviders(IItemType, IProjectAreaHandle,
     *      IProgressMonitor)
     */
    public Collection<ServiceProvider> findServiceProviders (IItemType sourceItemType, IProjectAreaHandle projectAreaHandle,
            IProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        // A null type returns an immutable empty list without contacting the repository.
        if (sourceItemType == null) {
            return Collections.emptyList();
        }
        // Every registered link type information for the source type is used, so the providers of
        // all its link types are merged into one collection.
        List<CALMLinkTypeInformation> linkTypeInfos = CALMLinkTypeInformationRegistry.getAllLinkTypeInformations(sourceItemType);
        return fetchServiceProviders(linkTypeInfos, projectAreaHandle, progressMonitor);
    }

    /**
     * @see IServiceProviderClient#findServiceProviderByLinkIds(String[],
     *      IProjectAreaHandle, IProgressMonitor)
     */
    public Collection<ServiceProvider> findServiceProviderByLinkIds(final String[] linkTypeIds, final IProjectAreaHandle projectAreaHandle,
            IProgressMonitor progressMonitor) throws TeamRepositoryException {

        // A null id array returns an immutable empty list without any lookup.
        if (linkTypeIds == null) {
            return Collections.emptyList();
        }

        // Each id gets one unit of work: a registry hit is counted at once, while a custom type's
        // lookup gets its own child monitor.
        SubMonitor progress = SubMonitor.convert(progressMonitor, linkTypeIds.length);
        List<CALMLinkTypeInformation> linkTypeInfos = new ArrayList<CALMLinkTypeInformation>(linkTypeIds.length);

        // An id that neither the registry nor the custom lookup knows is skipped. With ids {a, b}
        // where only a resolves, only a's providers are fetched.
        for (String linkTypeId : linkTypeIds) {
            CALMLinkTypeInformation linkTypeInfo = CALMLinkTypeInformationRegistry.getLinkTypeInformation(linkTypeId);
            if (linkTypeInfo != null) {
                linkTypeInfos.add(linkTypeInfo);
                progress.worked(1);
            } else {
                // Ids absent from the static registry are looked up as custom link types defined
                // in the repository.
                linkTypeInfo = getLinkTypeInfoForCustomType(linkTypeId, progress.newChild(1));
                if (linkTypeInfo != null) {
                    linkTypeInfos.add(linkTypeInfo);
                }
            }
        }

        return fetchServiceProviders(linkTypeInfos, projectAreaHandle, progressMonitor);
    }

    /**
     * Asks the repository's link type library for the latest definition of the id and converts it;
     * a null conversion makes the caller drop the id.
     */
    private CALMLinkTypeInformation getLinkTypeInfoForCustomType(String linkTypeId, IProgressMonitor progressMonitor) throws TeamRepositoryException {

        ILinkTypeClientLibrary library = (ILinkTypeClientLibrary) fRepository.getClientLibrary(ILinkTypeClientLibrary.class);
        ILinkType linkType = library.getLatestLinkTypeForLinkTypeId(linkTypeId);
        return CALMLinkTypeInformationUtil.getLinkTypeInfoForCustomType(linkType);
    }

    /**
     * @see IServiceProviderClient#findRepositoryConnection(IProjectLink,
     *      IProgressMonitor)
     */
    public IProjectAreaHandle findRepositoryConnection (IProjectLink link, IProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        if (link != null) {
            try {
                // The repository is found from the link's target URL after getTargetRepoUri has
                // cut it down to its repository root.
                final ITeamRepository repository = TeamPlatform.getTeamRepositoryService()
                        .getTeamRepository(getTargetRepoUri(link), 4);
                if (repository == null || !repository.loggedIn()) {
                    /*
                     * We have no logged in repository, so the provider cannot exist
                     */
                    return null;
                }

                // The project area id comes from the last segment of the link's target URL; it is
                // read before the service call so the runnable can capture it.
                final UUID targetProjectAreaId = getTargetObjectUUID(link);
                IClientLibraryContext.IServiceRunnable<IProjectAreaHandle> runnable = new IClientLibraryContext.IServiceRunnable<IProjectAreaHandle>() {
                    public IProjectAreaHandle run (IProgressMonitor monitor) throws TeamRepositoryException {
                        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE
                                .createItemHandle(targetProjectAreaId, null);
                        try {
                            // A fetched area is returned as the handle. A missing item means the
                            // target repository does not hold that area, so null is returned; any
                            // other failure propagates.
                            return (IProjectArea) repository.itemManager()
                                    .fetchCompleteItem(projectAreaHandle, 0, monitor);
                        } catch (TeamRepositoryException ex) {
                            if (ex instanceof ItemNotFoundException) {
                                return null;
                            } else {
                                throw ex;
                            }
                        }
                    }
                };
                // The call runs through this client's context even though the item is fetched from
                // the target repository.
                return (IProjectAreaHandle) fContext.callCancelableService(runnable, progressMonitor);
            } catch (URISyntaxException ex) {
                // A malformed target URL surfaces as a TeamRepositoryException that carries the
                // parser's message.
                throw new TeamRepositoryException(ex, ex.getMessage());
            }
        }
        return null;
    }

    /**
     * @see IServiceProviderClient#findRepositoryConnection(ServiceProvider,
     *      IProgressMonitor)
     */
    public IProjectAreaHandle findRepositoryConnection (ServiceProvider serviceProvider, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // The finally block marks the monitor done on every path, including when the nested lookup
        // throws.
        try {
            if (serviceProvider == null) {
                return null;
            } else if (serviceProvider.getProjectLink() != null) {
                return findRepositoryConnection(serviceProvider.getProjectLink(), monitor);
            } else if (serviceProvider.getLocalLink() == null) {
                return null;
            } else {
                return serviceProvider.getLocalLink().getLocalProjectArea();
            }
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * @see IServiceProviderClient#fetchServiceDocument(ServiceProvider,
     *      IProgressMonitor)
     */
    public OSLCResourceDescription.ServiceDocument fetchServiceDocument (ServiceProvider serviceProvider, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // A null provider returns null without touching the monitor.
        if (serviceProvider != null) {
            SubMonitor.convert(monitor, Messages
                    .getString("ServiceProviderClient_TASK_RETRIEVE_SERVICE_DOCUMENT"), 2); //$NON-NLS-1$
            try {
                final String servicesUrl = serviceProvider.getProviderServiceUrl();
                // A provider without a service URL is an error reported with the provider's name,
                // not a null result.
                if (servicesUrl == null) {
                    throw new TeamRepositoryException(
                            MessageFormat.format(Messages.getString("ServiceProviderClient_ERROR_NO_LINK_SERVICE"), //$NON-NLS-1$
                                    serviceProvider.getProviderName()));
                }
                final RESTClient client = new RESTClient(fContext); // XXX pass in
                                                                    // appropriate progress
                                                                    // monitor
                final OSLCResourceDescription targetResourceDescription = serviceProvider.getLinkTypeInfo()
                        .getTargetResourceDescription();
                // Link types without a target resource description have no service document, so
                // null is returned.
                if (targetResourceDescription == null) {
                    return null;
                }
                // The document is loaded from the provider's service URL using the REST client's
                // HTTP client.
                return targetResourceDescription.loadServiceDocument(servicesUrl, client.getHttpClient()); // XXX
                                                                                                           // pass
                                                                                                           // in
                                                                                                           // appropriate
                                                                                                           // progress
                                                                                                           // monitor
            } catch (IllegalArgumentException e) {
                // Ignored; no service document is returned
            } finally {
                // Runs on every path, including the null returns and the thrown error above.
                if (monitor != null) {
                    monitor.done();
                }
            }
        }
        return null;
    }

    private String getTargetRepoUri (IProjectLink projectLink) throws URISyntaxException {
        String targetUrl = projectLink.getTargetUrl();
        String relativePath = new URI(targetUrl).getPath();
        int idxSecondSegment = relativePath.indexOf('/', 1);
        // The prefix ends where the first occurrence of the path text starts in the full URL.
        String result = targetUrl.substring(0, targetUrl.indexOf(relativePath));
        if (idxSecondSegment > -1) {
            result += relativePath.substring(0, idxSecondSegment);
        }
        return result;
    }

    /**
     * Parses the text after the final slash of the target URL as a UUID; a null link, a null URL
     * or text that is not a UUID gives null.
     */
    private UUID getTargetObjectUUID (IProjectLink projectLink) {
        if (projectLink != null) {
            String targetUrl = projectLink.getTargetUrl();
            if (targetUrl != null) {
                try {
                    return UUID.valueOf(targetUrl.substring(targetUrl.lastIndexOf('/') + 1));
                } catch (IllegalArgumentException ex) {
                    // Ignore the targetUuid
                    return null;
                }
            }
        }
        return null;
    }

}
