package com.ibm.team.calm.foundation.common.preview;

import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A resource preview manager is used to fetch previews for resource references.
 */
public interface IResourcePreviewManager {
	
	/**
	 * Request that resolution of the preview uses the default behavior.
	 */
	public static final int DEFAULT = 0;
	
	/**
	 * Request that a non-shared version of the preview be retrieved.
	 */
	public static final int UNSHARED = 2;

	/**
	 * Request that resolution of the preview refreshes the preview.
	 */
	public static final int REFRESH = 1;

	/**
	 * Retrieves a shared version of this preview if one is known.
	 * @param referenceURI the URI of the resource for which to fetch a
	 * preview 
	 * @return the known preview
	 */
	ResourcePreview getSharedPreviewIfKnown(URI referenceURI);
	
	/**
	 * Retrieves a shared version of this preview if one is known.
	 * @param reference the reference for which to fetch the preview 
	 * @return the known preview
	 */
	ResourcePreview getSharedPreviewIfKnown(IURIReference reference);
	
	/**
	 * Fetches a preview for a resource URI.
	 *
	 * @param uri the URI to fetch a preview for
	 * @param mode the preview resolution mode, one of {@link #DEFAULT},
	 *            {@link #REFRESH} or {@link #UNSHARED}
	 * @param allowNetwork <code>true</code> if this request can go out to
	 *            the network; <code>false</code> if only a local preview is
	 *            permitted
	 * @param monitor the progress monitor where you report your progress
	 * @return the resource preview for this URI
	 * @throws TeamRepositoryException if an error occurred while
	 *             fetching the preview
	 */
	ResourcePreview fetchPreviewFromURI(URI uri, int mode, boolean allowNetwork, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Fetches a preview for a resource reference.
	 *
	 * @param reference the reference to fetch a preview for
	 * @param mode the preview resolution mode, one of {@link #DEFAULT},
	 *            {@link #REFRESH} or {@link #UNSHARED}
	 * @param allowNetwork <code>true</code> if this request can go out to
	 *            the network; <code>false</code> if only a local preview is
	 *            permitted
	 * @param monitor the progress monitor where you report your progress
	 * @return the resource preview for this reference
	 * @throws TeamRepositoryException if an error occurred while
	 *             fetching the preview
	 */
	ResourcePreview fetchPreviewFromReference(IURIReference reference,
			int mode, boolean allowNetwork, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Fetches a collection of previews from a collection of resource URIs.
	 *
	 * @param uris the URIs to fetch previews for
	 * @param mode the preview resolution mode, one of {@link #DEFAULT},
	 *            {@link #REFRESH} or {@link #UNSHARED}
	 * @param monitor the progress monitor where you report your progress
	 * @return a collection of resource previews
	 * @throws TeamRepositoryException if an error occurred while
	 *             fetching the previews
	 */
	List<ResourcePreview> fetchPreviewFromURIs(List<URI> uris, int mode, IProgressMonitor monitor)
			throws TeamRepositoryException;
	
	/**
	 * Fetches a collection of previews from a collection of resource
	 * references.
	 *
	 * @param references
	 *            the list of references to fetch previews
	 * @param mode
	 *            the preview resolution mode, one of {@link #DEFAULT},
	 *            {@link #REFRESH} or {@link #UNSHARED}
	 * @param monitor
	 *            the progress monitor where you report your progress
	 * @return a collection of resource previews
	 * @throws TeamRepositoryException
	 *             if an error occurred while fetching the previews
	 */
	List<ResourcePreview> fetchPreviewFromReferences(List<? extends IURIReference> references, int mode, IProgressMonitor monitor)
			throws TeamRepositoryException;
	
	/**
	 * Returns the URI of the compact renderer.
	 * @return the URI for the compact renderer
	 * @throws TeamRepositoryException if the URI could not be retrieved
	 */
	URI getCompactRendererURI() throws TeamRepositoryException;
}
