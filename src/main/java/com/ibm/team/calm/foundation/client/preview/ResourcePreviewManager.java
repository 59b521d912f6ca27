package com.ibm.team.calm.foundation.client.preview;

import com.ibm.team.calm.foundation.client.internal.preview.Messages;
import com.ibm.team.calm.foundation.common.preview.IResourcePreviewManager;
import com.ibm.team.calm.foundation.common.preview.ResourcePreview;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.transport.client.AuthenticationException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Convenience class to resolve information from the Compact Rendering.
 */
public class ResourcePreviewManager implements IResourcePreviewManager {

    /**
     * Keyed by the requested URI and holding only previews without errors. Entries are only added
     * or replaced, never removed.
     */
    private final Map<URI, ResourcePreview> fResourceCache;

    private final CompactRenderingClient fRenderingClient;

    /**
     * Creates a new instance of the preview manager bound to the given client library
     * context.
     * 
     * @param libraryContext
     *        The context through which the manager may access its subordinate services. May
     *        not be null.
     */
    public ResourcePreviewManager(IClientLibraryContext libraryContext) {
        Assert.isNotNull(libraryContext);
        this.fResourceCache = new HashMap<URI, ResourcePreview>();
        this.fRenderingClient = new CompactRenderingClient(libraryContext);
    }

    public ResourcePreview getSharedPreviewIfKnown(URI uri) {
        return fResourceCache.get(uri);
    }

    public ResourcePreview fetchPreviewFromURI(URI resourceUri, int hints, boolean logMeIn, IProgressMonitor monitor) throws TeamRepositoryException {
        ResourcePreview resource = null;
        if (resourceUri != null) {
            //If no hints are given we first check whether there is already a model cached by the
            //manager and only if there is not such a representation we add a new record to the
            //cache
            if (hints == 0) {
                resource = fResourceCache.get(resourceUri);
            }

            if (resource == null) {
                // Reached when hints are non-zero or nothing is cached. The fetched preview is
                // cached only if it has no errors.
                resource = fetchResourcePreview(resourceUri, logMeIn, monitor);
            }
        }
        return resource;
    }

    public List<ResourcePreview> fetchPreviewFromURIs(List<URI> resourceUris, int hints, IProgressMonitor monitor) throws TeamRepositoryException {
        Map<URI, ResourcePreview> previews = intializeWithCache(resourceUris, hints);
        return fetchResourcePreviews(resourceUris, previews, monitor);
    }

    public ResourcePreview getSharedPreviewIfKnown(IURIReference reference) {
        // A reference with no URI yields a null key here.
        return fResourceCache.get(getURI(reference));
    }

    @Override
    public ResourcePreview fetchPreviewFromReference(IURIReference reference, int hints, boolean logMeIn, IProgressMonitor monitor) throws TeamRepositoryException {
        return fetchPreviewFromURI(getURI(reference), hints, logMeIn, monitor);
    }

    public List<ResourcePreview> fetchPreviewFromReferences(List<? extends IURIReference> resourceRefs, int hints, IProgressMonitor monitor) throws TeamRepositoryException {
        Map<URI, ResourcePreview> previews = intializeWithCache(resourceRefs, hints);
        return fetchResourcePreviews(resourceRefs, previews, monitor);
    }

    /**
     * @return The URI of the compact rendering service.
     * 
     * @throws TeamRepositoryException
     *             In case the string literal could not be converted into a URI.
     */
    @Override
    public URI getCompactRendererURI() throws TeamRepositoryException {
        return fRenderingClient.getCompactRendererURI();
    }

    /**
     * Fetches the preview of a single resource from the server and caches it.
     */
    private ResourcePreview fetchResourcePreview(URI resourceUri, boolean logMeIn, IProgressMonitor monitor) throws TeamRepositoryException {
        //get the online representation from the Server
        SubMonitor progress = SubMonitor.convert(monitor, Messages.getString("ResourcePreviewManager_TASK_RETRIEVE_COMPACT_RENDERING_DOCUMENT"), 2); //$NON-NLS-1$
        try {
            String errorMessage = Messages.getString("ResourcePreviewManager_ERROR_RETRIEVE_COMPACT_RENDERING_DOCUMENT"); //$NON-NLS-1$
            // Only one of the two progress units is consumed. The caller's monitor is marked done
            // in the finally block either way.
            ResourcePreview result = fRenderingClient.fetchPreview(resourceUri, logMeIn, errorMessage, progress.newChild(1));
            if ((result != null) && (!result.hasErrors())) {
                fResourceCache.put(resourceUri, result);
            } else {
                if ((result != null) && result.hasAuthenticationError()) {
                    throw new AuthenticationException(NLS.bind(Messages.getString("ResourcePreviewManager_ERROR_ACCESSING_RESOURCE_INFORMATION"), //$NON-NLS-1$
                            resourceUri.toString()));
                } else {
                    // Covers a null result and any error that is not an authentication error.
                    throw new TeamRepositoryException(Messages.getString("ResourcePreviewManager_ERROR_COMPACT_RENDERING_NOT_SUPPORTED")); //$NON-NLS-1$
                }
            }
            return result;
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * Fetches remote representations for local storage.
     * 
     * @param handles
     *        A non-<code>null</code> List of repository items for which remote representation must be acquired.
     * @param cachedPreviews
     *        The previews already known for the handles; URIs mapped to <code>null</code> are fetched.
     * @param monitor
     *        An optional progress monitor, may be <code>null</code>
     * 
     * @return A non-<code>null</code> list of the resource previews found for the input collection, in its order.
     * 
     * @throws TeamRepositoryException
     *             In case something goes wrong on the server side.
     */
    private List<ResourcePreview> fetchResourcePreviews(List<?> handles, Map<URI, ResourcePreview> cachedPreviews, IProgressMonitor monitor) throws TeamRepositoryException {
        List<ResourcePreview> result = new ArrayList<ResourcePreview>(handles.size());

        SubMonitor progress = SubMonitor.convert(monitor, Messages.getString("ResourcePreviewManager_TASK_RETRIEVE_COMPACT_RENDERING_DOCUMENT"), 2); //$NON-NLS-1$
        try {
            //get the online representation from the Server
            List<URI> resourcesToFetch = getURIs(cachedPreviews);
            String errorMessage = Messages.getString("ResourcePreviewManager_ERROR_RETRIEVE_COMPACT_RENDERING_DOCUMENT"); //$NON-NLS-1$
            List<ResourcePreview> previews = fRenderingClient.fetchPreviews(resourcesToFetch, errorMessage, progress.newChild(1));
            Map<URI, ResourcePreview> newPreviews = new HashMap<URI, ResourcePreview>();
            for (ResourcePreview curPrev : previews) {
                // Keyed by the preview's resource URI. preparePreview sets this to the requested
                // URI when it is prefixed by the about URI, so lookups by curUri succeed. A
                // preview matching no requested URI is never used.
                newPreviews.put(curPrev.getResourceURI(), curPrev);
            }

            //prepare the list of available resource preview from the data fetched from
            //the server and the locally available data returned
            for (Object curHandle : handles) {
                URI curUri = getURI(curHandle);

                // On cancellation the previews gathered so far are returned as a partial list.
                if (progress.isCanceled()) {
                    break;
                }

                //Since the client API allows null entries be tolerant..
                ResourcePreview curPrev = cachedPreviews.get(curUri);
                if (curPrev == null) {
                    //try to get the representation returned
                    //from the server..
                    curPrev = newPreviews.get(curUri);
                    //add the representation to the cache..
                    if ((curPrev != null) && !curPrev.hasErrors()) {
                        fResourceCache.put(curUri, curPrev);
                    }
                }

                // Handles without a URI, or with no preview from cache or server, are skipped. The
                // result can therefore be shorter than handles, and positions need not line up. A
                // handle repeated in the input appears repeatedly in the result.
                if (curPrev != null) {
                    result.add(curPrev);
                }
            }
            return result;
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * Creates an initial map of URI keys and resource preview values. Cached previews are only used
     * if the given hints do not indicate to get fresh representations from the server.
     * 
     * @param resources
     *        A list of resources for which the map should be initialized. May be null or contain null entries.
     * @param hints
     *        Specifies the extent to which the manager will use local caches.
     */
    private Map<URI, ResourcePreview> intializeWithCache(List<?> resources, int hints) {
        Map<URI, ResourcePreview> result = null;
        if (resources != null) {
            result = new HashMap<URI, ResourcePreview>(resources.size());
            for (Object cur : resources) {
                URI curUri = getURI(cur);
                if (curUri != null) {
                    // With non-zero hints every URI maps to null, forcing a fresh fetch. Null
                    // handles and handles without a URI are left out, and repeated URIs collapse
                    // into one key.
                    result.put(curUri, (hints == 0) ? fResourceCache.get(curUri) : null);
                }
            }
        }
        return (result != null) ? result : Collections.<URI, ResourcePreview> emptyMap();
    }

    /**
     * @param resources
     *        A map containing uri mapped handles. Map may be null.
     * 
     * @return The URIs of the map that have no preview yet.
     */
    private List<URI> getURIs(Map<URI, ResourcePreview> resources) {
        List<URI> result = new ArrayList<URI>();

        if ((resources != null) && !resources.isEmpty()) {
            for (URI curRes : resources.keySet()) {
                // A null value marks a URI still to be fetched.
                if (resources.get(curRes) == null) {
                    result.add(curRes);
                }
            }
        }

        return result;
    }

    /**
     * @param handle
     *        Either null, A URI or an IURIReference
     *        
     * @return The URI of the handle or null in case the handle is null or does not contain any information about
     *         the underlying resource's URI.
     */
    private URI getURI(Object handle) {
        URI result = null;
        // Any other object, including null, yields null.
        if (handle instanceof URI) {
            result = (URI) handle;
        } else if (handle instanceof IURIReference) {
            result = ((IURIReference) handle).getURI();
        }
        return result;
    }
}
