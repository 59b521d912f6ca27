/*
 * Builds previews of linked resources by fetching a compact rendering of each resource URI over
 * HTTP. Single and list entry points reduce references to URIs, and loadPreviews turns those URIs
 * into strings. It passes them to loadCompactRenderingRepresentations, which gets one
 * representation per string through CompactRenderingDocument and an HTTP client from the
 * registered IHttpService. Each representation then becomes a ResourcePreview. Only the single-URI
 * path turns a preview's error into an exception; list results keep errors inside each preview.
 */
package com.ibm.team.calm.foundation.server.internal.preview;

import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.internal.preview.CompactRenderingDocument;
import com.ibm.team.calm.foundation.common.internal.preview.ICompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.internal.preview.ICompactRenderingService;
import com.ibm.team.calm.foundation.common.preview.ResourcePreview;
import com.ibm.team.calm.foundation.server.IHttpService;
import com.ibm.team.calm.foundation.server.preview.IResourcePreviewService;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ResourcePreviewService extends AbstractService implements IResourcePreviewService,
		ICompactRenderingService {

        public ResourcePreview fetchPreviewFromURI(URI uri)
                        throws TeamRepositoryException {

                // loadPreviews returns one preview per URI in input order, so index 0 is the
                // preview for this URI.
                ResourcePreview result = loadPreviews(uri)[0];
                if (result.getError() == null){
                    return result;
                } else if (result.hasAuthenticationError()) {
                    // An authentication failure gets the resource-access message; any other error
                    // falls through to the compact-rendering-service message below.
                    throw new TeamRepositoryException(Messages.getString("ResourcePreviewService_ERROR_ACCESSING_RESOURCE_INFORMATION")); //$NON-NLS-1$
                } else {
                    throw new TeamRepositoryException(Messages.getString("ResourcePreviewService_ERROR_ACCESSING_COMPACT_RENDERING_SERVICE"));
                }
        }

        public ResourcePreview fetchPreviewFromReference(IURIReference reference)
                        throws TeamRepositoryException {
                if (reference != null) {
                    return fetchPreviewFromURI(reference.getURI());
                }
                // A null reference yields null rather than an exception.
                return null;
        }

        public List<ResourcePreview> fetchPreviewFromURIs(List<URI> URIs)
                        throws TeamRepositoryException {
                // Previews keep the order of the input URIs; Arrays.asList gives a fixed-size list
                // backed by the array.
                ResourcePreview[] previews = loadPreviews(URIs.toArray(new URI[URIs.size()]));
                return Arrays.asList(previews);
        }

        public List<ResourcePreview> fetchPreviewFromReferences(List<? extends IURIReference> references)
            throws TeamRepositoryException {
            if (references != null && !references.isEmpty()) {
                List<URI> uris = new ArrayList<URI>();
                for (IURIReference curRef : references) {
                    URI curUri = curRef.getURI();
                    // References without a URI are skipped, so the result can be shorter than the
                    // input; three references whose middle URI is null give two previews, and
                    // positions no longer line up.
                    if (curUri != null) {
                        uris.add(curUri);
                    }
                }
                return fetchPreviewFromURIs(uris);
            } else {
                // Null or empty input returns an immutable empty list without contacting the
                // rendering service.
                return Collections.emptyList();
            }
        }

        public ICompactRenderingRepresentation[] loadCompactRenderingRepresentations(String[] uris)
                        throws TeamRepositoryException {
                // Returning early keeps null or empty input from reaching the loop below.
                if (uris == null || uris.length == 0)
                        return new ICompactRenderingRepresentation[0];

                List<ICompactRenderingRepresentation> representations = new ArrayList<ICompactRenderingRepresentation>();
            	for (String uri : uris) {
                        // One representation is added per input string, in the same order, and the
                        // HTTP client is looked up again for each URI.
                        representations.add(CompactRenderingDocument.getCompactRenderingRepresentation(uri,
                                        getHttpClient()));
            	}

                return representations.toArray(new ICompactRenderingRepresentation[representations.size()]);
        }
        
    	private ResourcePreview[] loadPreviews(URI... uris) throws TeamRepositoryException {
    		String[] uriValues = new String[uris.length];
    		for (int i=0; i<uris.length; i++) {
    			uriValues[i] = uris[i].toString();
    		}
    		ICompactRenderingRepresentation[] representations = loadCompactRenderingRepresentations(uriValues);
    		// The preview array is sized from the representations, which match the URI count one
    		// to one.
    		ResourcePreview[] preparedPreviews = new ResourcePreview[representations.length];
    		for (int i=0; i<representations.length; i++){
    			preparedPreviews[i] = ResourcePreview.createPreview(representations[i]);
    		}
    		return preparedPreviews;
    	}

        private IHttpClient getHttpClient() {
            // The HTTP service is fetched from the service registry on every call rather than
            // cached in a field.
            IHttpService httpService = ((IHttpService) getService(IHttpService.class));
            return httpService.getHttpClient(false);
        }
}
