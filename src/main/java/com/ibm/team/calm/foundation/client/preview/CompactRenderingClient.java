package com.ibm.team.calm.foundation.client.preview;

import com.ibm.team.calm.foundation.client.internal.RESTClient;
import com.ibm.team.calm.foundation.client.internal.preview.CompactRenderingImages;
import com.ibm.team.calm.foundation.client.internal.preview.Messages;
import com.ibm.team.calm.foundation.common.HttpHeaders;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.internal.preview.CompactRenderingDocument;
import com.ibm.team.calm.foundation.common.internal.preview.ICompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.internal.preview.ICompactRenderingService;
import com.ibm.team.calm.foundation.common.preview.IResolutionError;
import com.ibm.team.calm.foundation.common.preview.ResourcePreview;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.transport.client.AuthenticationException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides convenience methods to access the compact rendering server functionality.
 */
public class CompactRenderingClient {

    /**
     * Jazz compact rendering media type.
     */
    public static final String COMPACT_RENDERING_HEADER = "application/x-jazz-compact-rendering"; //$NON-NLS-1$

    /**
     * The HTTP client is used for the direct re-fetch after an authentication error and for icon
     * downloads. The rendering service is resolved lazily by getCompactRenderingService.
     */
    private final IHttpClient fHttpClient;
    private final IClientLibraryContext fContext;

    private ICompactRenderingService fCompactRenderingService;

    /**
     * Creates an instance of the Compact Rendering client, initialized to use the specified
     * client library context.
     * 
     * @param context
     *      A non-null client library context for access to the repository service APIs
     */
    public CompactRenderingClient(IClientLibraryContext context) {
        this.fContext = context;
        this.fHttpClient = new RESTClient(context).getHttpClient();
    }

    /**
     * Fetches a compact preview of the resource represented by the URI.
     * 
     * @param resourceUri
     *        A URI representing a resource to retrieve a compact representation of.
     * @param logMeIn
     *        A <code>boolean</code> to indicate whether the representation is fetched again
     *        directly from the resource upon an authentication error.
     * @param errorMessage
     *        An error message to be displayed to the user in case the preview cannot be fetched
     * @param monitor
     *        A progress monitor for reporting progress on this long running operation
     * 
     * @return The compact rendering representation for the given resource.
     * 
     * @throws AuthenticationException
     *          If the compact rendering representation reported an authentication error.
     * @throws TeamRepositoryException
     *          If another error occurred during communication with the server.
     *          Catching TeamRepositoryException and obtaining the cause of
     *          the exception may provide additional information about the error.
     */
    public ResourcePreview fetchPreview(URI resourceUri, boolean logMeIn, String errorMessage, IProgressMonitor monitor) throws TeamRepositoryException {
        if (resourceUri == null) {
            throw new TeamRepositoryException(Messages.getString("CompactRenderingClient_ERROR_NULL_RESOURCE_URI")); //$NON-NLS-1$
        }

        // The batch path is reused with one URI, so exactly one preview is expected. A null array
        // means the service returned no representations.
        ResourcePreview[] previews = loadPreviews(new URI[] { resourceUri }, errorMessage, monitor);
        if ((previews == null) || (previews.length != 1)) {
            // The server supplied no code or message, so placeholder texts fill both slots.
            throw new TeamRepositoryException(NLS.bind(Messages.getString("CompactRenderingClient_ERROR_ACCESSING_COMPACT_RENDERING_REPRESENTATION"), //$NON-NLS-1$
                    resourceUri.toString(), new Object[] { Messages.getString("CompactRenderingClient_NO_ERROR_CODE_FROM_SERVER"), Messages.getString("CompactRenderingClient_NO_MESSAGE_FROM_SERVER") })); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            ResourcePreview result = previews[0];
            // On an authentication error with logMeIn set, the representation is fetched directly
            // from the resource over HTTP instead of through the service. The retry's result
            // replaces the first, and its error is checked below.
            if (result.hasAuthenticationError() && logMeIn) {
                ICompactRenderingRepresentation representation = CompactRenderingDocument.getCompactRenderingRepresentation(resourceUri.toString(), fHttpClient);
                result = preparePreview(new String[] { resourceUri.toString() }, representation, errorMessage, monitor);
            }

            IResolutionError error = result.getError();
            if (error == null) {
                return result;
            } else {
                // Authentication failures become AuthenticationException carrying the server's
                // error code, so callers can tell them apart from other failures.
                if (error.isAuthenticationError()) {
                    //Report the resource URI as it is.
                    throw new AuthenticationException(NLS.bind(Messages.getString("CompactRenderingClient_AUTH_FAILURE_COMPACT_RENDERING_REPRESENTATION"), //$NON-NLS-1$
                            resourceUri.toString()), error.getErrorCode());
                } else {
                    String message = error.getErrorMessage();
                    if ((message == null) || (message.length() == 0)) {
                        //It is possible that the server reports an error but does not pass any details.
                        //Catch this case here and report a more meaningful message than just null to the user..
                        message = Messages.getString("CompactRenderingClient_NO_MESSAGE_FROM_SERVER"); //$NON-NLS-1$
                    }
                    throw new TeamRepositoryException(NLS.bind(Messages.getString("CompactRenderingClient_ERROR_ACCESSING_COMPACT_RENDERING_REPRESENTATION"), //$NON-NLS-1$
                            resourceUri.toString(), new Object[] { Integer.valueOf(error.getErrorCode()), message }));
                }
            }
        }
    }

    /**
     * Fetches a list of compact previews for the resources represented by given URIs.
     * <p>
     * While constructing the model object in case there was an error retrieving the compact rendering
     * representation for a resource the ResourcePreview object could be created with an error instead
     * of the regular properties.
     * </p>
     * 
     * @param resourceURIs
     *        A list of URIs to retrieve Compact Rendering representations for. If null or empty
     *        an empty list is returned.
     * @param errorMessage
     *        An error message to be displayed to the user in case the preview cannot be fetched
     * @param monitor
     *        A progress monitor for reporting progress on this long running operation.
     * 
     * @return The compact rendering representations for the given resources.
     * 
     * @throws TeamRepositoryException
     *          If an error occurred during communication with the server.
     *          Catching TeamRepositoryException and obtaining the cause of
     *          the exception may provide additional information about the error.
     */
    public List<ResourcePreview> fetchPreviews(List<URI> resourceURIs, String errorMessage, IProgressMonitor monitor) throws TeamRepositoryException {
        // A null or empty input returns an empty list without contacting the server. Otherwise the
        // list is fixed-size and backed by the preview array.
        if ((resourceURIs != null) && (!resourceURIs.isEmpty())) {
            ResourcePreview[] result = loadPreviews(resourceURIs.toArray(new URI[resourceURIs.size()]), errorMessage, monitor);
            return Arrays.asList(result);
        }
        return Collections.emptyList();
    }

    /**
     * Get the URI of the compact rendering service.
     * 
     * @return The base URI of the compact rendering service. This will not be <code>null</code>.
     * 
     * @throws TeamRepositoryException
     *         A string literal could not be converted into a URI.
     */
    public URI getCompactRendererURI() throws TeamRepositoryException {
        try {
            // No separator is inserted between the repository URI and "service/", so the result is
            // well formed only if the repository URI ends with a slash.
            return new URI(fContext.teamRepository().getRepositoryURI() + "service/" + ICompactRenderingService.class.getName()); //$NON-NLS-1$
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException(e, e.getMessage());
        }
    }
    
    /**
     * Fetches an icon from the specified location. A cached image is returned if available, otherwise
     * the image content is requested from the location.
     * 
     * @param imageURI
     *        A URI indicating the source of an image resource. May resolve to a local repository resource as well
     *        as a separate web server.
     *        
     * @return A URL from which the content of the image may be fetched. May return <code>null</code> in case
     *        the image content could not be retrieved. May throw an exception in case the image URI is not
     *        properly formed..
     * 
     * @throws TeamRepositoryException
     *         If the image URI cannot be converted into a URL.
     */
    private URL fetchIcon(URI imageURI, String errorMessage, IProgressMonitor monitor) throws TeamRepositoryException {
        if (imageURI != null) {
            try {
                // The image cache is checked first so a known icon costs no network request.
                URL cachedImg = CompactRenderingImages.getCachedImageContentServiceURL(imageURI);
                if(cachedImg != null) {
                    return cachedImg;
                }
                IHttpClient.IResponse resp = null;
                // Silently ignore all errors returned from the server since we don't care about the compact rendering representation
                // but the image content
                try {
                    // A GET with no extra headers. Only TeamRepositoryException is absorbed here;
                    // MalformedURLException from the cache lookup or from resolving the content is
                    // rethrown below as TeamRepositoryException.
                    resp = fHttpClient.performGet(imageURI.toString(), new HttpHeaders());
                } catch (TeamRepositoryException ex) {
                    // If anything went wrong during the execution of the request then return no image rather than
                    // caring too much about this..
                }

                if (resp != null) {
                    // The content is resolved from the response stream and keyed by the original
                    // image URI.
                    return CompactRenderingImages.resolveImageContent(resp.getResponseStream(), imageURI);
                } else {
                    return null;
                }
            } catch (MalformedURLException ex) {
                throw new TeamRepositoryException(ex.getLocalizedMessage(), ex);
            }
        }
        return null;

    }

    /**
     * Loads the compact rendering for a given list of URIs.
     * <p>
     * While constructing the model object in case there was an error retrieving the compact rendering
     * representation for a resource the ResourcePreview object could be created with an error instead
     * of the regular properties.
     * </p>
     * 
     * @param uris
     *        A list of URIs to retrieve Compact Rendering representations for. May not be null,
     *        nor contain null items.
     * @param errorMessage
     *        An error message to be displayed to the user in case the preview cannot be fetched
     * @param monitor
     *        A progress monitor for reporting progress for this (potentially long running)
     *        operation.
     *
     * @throws TeamRepositoryException
     *          If an error occurred during communication with the server.
     * 
     * @return An array containing the models for the given URIs, or null if the service returned none.
     */
    private ResourcePreview[] loadPreviews(URI[] uris, String errorMessage, IProgressMonitor monitor) throws TeamRepositoryException {
        // Null entries are rejected before any service call, wrapped in TeamRepositoryException.
        String[] uriValues = new String[uris.length];

        for (int i = 0; i < uris.length; ++i) {
            if (uris[i] == null) {
                throw new TeamRepositoryException(new IllegalArgumentException());
            } else {
                uriValues[i] = uris[i].toString();
            }
        }

        // A single service call covers all URIs. The array that comes back is not matched to the
        // input by index; each entry is matched by its about URI in preparePreview.
        ICompactRenderingRepresentation[] reps = getCompactRenderingService().loadCompactRenderingRepresentations(uriValues);

        ResourcePreview[] result = null;
        if (reps != null) {
            result = new ResourcePreview[reps.length];
            for (int i = 0; i < reps.length; ++i) {
                result[i] = preparePreview(uriValues, reps[i], errorMessage, monitor);
            }
        }

        return result;
    }
    
    private ResourcePreview preparePreview(String[] uriValues, ICompactRenderingRepresentation rep, String errorMessage, IProgressMonitor monitor) throws TeamRepositoryException{
        // An error representation becomes an error-only preview identified by its about URI, with
        // no icon or preview properties.
        if (rep.getError() != null) {
            return new ResourcePreview(URI.create(rep.getAbout()), rep.getError());
        }
        
        String imageURI = rep.getIconLocation();
        if (imageURI != null) {
            try {
                URL localURL = fetchIcon(URI.create(imageURI), errorMessage, monitor);
                // The icon location is replaced by the URL of the cached or downloaded content, or
                // dropped when no content could be obtained.
                imageURI = (localURL != null) ? localURL.toURI().toString() : null;
            } catch (URISyntaxException ex) {
                // If the image URI is broken then simply ignore it..
                imageURI = null;
            }
        }

        // Prefer the requested URI that starts with the representation's about URI
        String about = rep.getAbout();
        // The first requested URI in request order that the about URI prefixes wins. For example,
        // about "r/1" with requested "r/1?x" yields "r/1?x". This lets the preview's URI equal the
        // key the caller used. If nothing matches, the about URI is kept.
        for (String uriValue : uriValues) {
            if (uriValue.startsWith(about)) {
                about = uriValue;
                break;
            }
        }

        ResourcePreview preview = new ResourcePreview(rep.getTitle(), about, rep.getShortTitle(), imageURI,
                rep.getSmallPreviewLocation(), rep.getSmallPreviewWidth(), rep.getSmallPreviewHeight(), rep.getSmallPreviewInitialHeight(),
                rep.getLargePreviewLocation(), rep.getLargePreviewWidth(), rep.getLargePreviewHeight(), rep.getLargePreviewInitialHeight());
        
        return preview;
    }
    
    /**
     * Resolved once on first use and reused afterwards.
     */
    private ICompactRenderingService getCompactRenderingService(){
        if(fCompactRenderingService == null){
            fCompactRenderingService = (ICompactRenderingService) fContext.getServiceInterface(ICompactRenderingService.class);
        }
        
        return fCompactRenderingService;
    }
}
