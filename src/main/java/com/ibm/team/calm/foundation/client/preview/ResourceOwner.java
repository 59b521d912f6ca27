package com.ibm.team.calm.foundation.client.preview;

import com.ibm.team.calm.foundation.common.preview.IResourcePreviewManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * An immutable representation of a resource owner where either the connection to the
 * resource owner (in case the resource owner is a server the local application is
 * connected to) or the resource owner itself if there is no open connection to the
 * server (yet) are stored.
 */
public class ResourceOwner {

    /**
     * No setters exist, so the owner does not change after construction. fPublicURI is not final
     * only because it is assigned inside a try block.
     */
    private final boolean fIsTeamRepository;

    private final UUID fIdentifier;

    private URI fPublicURI;

    /**
     * Creates a new instance of ResourceOwner using the given ITeamRepository constructed
     * by the client for the underlying resource.
     * 
     * @param repository
     *        The client used to retrieve the underlying resource. May not be null.
     * 
     * @throws IllegalArgumentException
     *        If <code>null</code> is passed.
     */
    public ResourceOwner(ITeamRepository repository) throws IllegalArgumentException {
        if (repository == null) {
            throw new IllegalArgumentException();
        }

        fIsTeamRepository = true;
        // Only repository-backed owners carry an identifier; owners built from a preview manager
        // keep it null.
        fIdentifier = repository.getId();
        try {
            // A repository URI that does not parse leaves fPublicURI null, and construction still
            // succeeds.
            fPublicURI = new URI(repository.getRepositoryURI());
        } catch (URISyntaxException ex) {
            // The public URI stays unset if the repository URI is malformed
        }
    }

    /**
     * Creates a new instance of ResourceOwner using the given IResourcePreviewManager constructed
     * by the client for the underlying resource.
     * 
     * @param previewManager
     *        The manager used to retrieve the underlying resource. May not be null.
     * 
     * @throws IllegalArgumentException
     *        If <code>null</code> is passed.
     */
    public ResourceOwner(IResourcePreviewManager previewManager) throws IllegalArgumentException {
        if (previewManager == null) {
            throw new IllegalArgumentException();
        }

        this.fIsTeamRepository = false;
        this.fIdentifier = null;
        try {
            // For non-repository owners the public URI is the compact rendering service URI, not a
            // repository URI.
            this.fPublicURI = previewManager.getCompactRendererURI();
        } catch (TeamRepositoryException ex) {
            // The public URI stays unset if the compact renderer URI cannot be determined
        }
    }
    
    /**
     * @return
     *        Whether the resource represented by the this owner is part of the local repository.
     */
    public boolean isTeamRepository() {
        return fIsTeamRepository;
    }

    /**
     * @return The UUID of the server that is responsible for publishing the Compact Rendering representation
     *         for the resource referenced by this instance. This may be null in case the resource did not
     *         originate from a repository this client is connected to.
     */
    public UUID getIdentifier() {
        return fIdentifier;
    }

    /**
     * @return The public URI of the server that is responsible for publishing the Compact Rendering
     *         representation for the associated resource. This will be either the public repository
     *         URI in case the resource is managed by the local client or the URI of the compact rendering
     *         service. May be null if that URI could not be determined.
     * 
     */
    public URI getPublicURI() {
        return fPublicURI;
    }
}
