package com.ibm.team.calm.foundation.server.preview;

import com.ibm.team.calm.foundation.common.preview.ResourcePreview;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.List;

/**
 * Service interface used to get previews of external references.
 */
public interface IResourcePreviewService {
    
    /**
     * fetches the information from the server about the resource at this uri
     * 
     * @param uri the uri of a resource
     * @return the ResourcePreview that matches the given uri
     * @throws TeamRepositoryException
     */
    public ResourcePreview fetchPreviewFromURI(URI uri) throws TeamRepositoryException;
    
    /**
     * Generates a ResourcePreview object from an external link item reference.
     * 
     * @param currentLinkValue  an external link item to generate Label and title
     * @return the ResourcePreview object that contains Label and Title.
     * @throws TeamRepositoryException
     */
    public ResourcePreview fetchPreviewFromReference(IURIReference currentLinkValue) throws TeamRepositoryException;
    
    /**
     * fetches the information from server about the resources at this list of uris
     * 
     * @param uris the list of selected uris to get resource previews for
     * @return the list of ResourcePreviews for the matching uris
     * @throws TeamRepositoryException
     */
    public List<ResourcePreview> fetchPreviewFromURIs(List<URI> uris) throws TeamRepositoryException;

    
    /**
     * Given a list of selected IUriReferences, fetches the ResourcePreviews for each one
     * 
     * @param references the list of selected references to get resource previews for
     * @return the list of ResourcePreviews for the matching references
     * @throws TeamRepositoryException
     */
    public List<ResourcePreview> fetchPreviewFromReferences(List<? extends IURIReference> references) throws TeamRepositoryException;

}
