package com.ibm.team.calm.foundation.common.preview;

import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Resolves IReference instances, either directly or in the background, and
 * notifies registered {@link IResourceReferenceListener}s when references
 * have been updated.
 */
public interface IResourceReferenceResolver {
	
	/**
	 * Generates a resolvable representation of a reference for a target object.
	 *
	 * @param contextObject the reference to make resolvable
	 * @param target the target object
	 * @return the resolvable reference
	 * @throws IllegalArgumentException if the arguments are not acceptable
	 */
	public IReference makeResolvable(IReference contextObject, Object target) throws IllegalArgumentException;
	
	/**
	 * Converts a list of references to resolvable references using
	 * a target object.
	 * @param contextObjects references to convert
	 * @param target target object
	 * @return list of converted references
	 * @throws IllegalArgumentException if the arguments are not acceptable
	 * @see #makeResolvable(IReference, Object)
	 */
	public List<IReference> makeResolvable(List<IReference> contextObjects, Object target) throws IllegalArgumentException;
	
	/**
	 * Resolves a reference from cached information.
	 * 
	 * @param contextObject the IReference to resolve
	 * @return a resolved reference
	 */
	public IReference resolveFromCache(IReference contextObject) throws TeamRepositoryException;
	
	/**
	 * Resolves a reference.
	 *
	 * @param references the reference to resolve
	 * @param mode the resolution mode
	 * @param allowNetwork <code>true</code> if the resolver can go out to
	 *            the network; <code>false</code> if only a local preview is
	 *            permitted.
	 * @param monitor the progress monitor on which report the progress
	 * @return a reference containing the resolved data
	 * @throws TeamRepositoryException if the resolution failed
	 */
	public IReference resolve(IReference references, int mode,
			boolean allowNetwork, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Resolves a list of reference.
	 *
	 * @param references the references to resolve
	 * @param mode the resolution mode
	 * @param monitor the progress monitor where you report your progress
	 * @return a collection of references containing the resolved data
	 *
	 * @throws TeamRepositoryException if an error occurred while
	 *             resolving the references
	 */
	public List<IReference> resolve(List<IReference> references, int mode, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Asynchronously resolve a list of references.
	 */
	public void resolveInBackground(List<IReference> references);
	
	/**
	 * Adds a listener for reference resolutions.
	 */
	public void addReferencesListener(IResourceReferenceListener listener);
	
	/**
	 * Removes a listener for reference resolutions.
	 */
	public void removeReferencesListener(IResourceReferenceListener listener);
	
	/**
	 * An IResourceReferenceListener is notified when references have been updated.
	 */
	public static interface IResourceReferenceListener {
		
		/**
		 * Indicates that references have been updated.
		 * @param resolvedReferences the updated references
		 */
		public void referencesUpdated(List<IReference> resolvedReferences);
		
	}
}
