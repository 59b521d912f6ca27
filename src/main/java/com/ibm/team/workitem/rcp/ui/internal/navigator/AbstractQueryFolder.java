package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base class for a folder of queries within the Work Item Navigator, such
 * as "My Queries".
 *
 * @see {@link IAdaptable}
 */
public abstract class  AbstractQueryFolder implements IAdaptable {
	
	/**
	 * Set once in the constructor and never reassigned. Equality, hashing and repository lookup in
	 * the subclasses all go through this handle.
	 */
	private IProjectAreaHandle fProjectAreaHandle;
	
	public AbstractQueryFolder(IProjectAreaHandle projectAreaHandle) {
		fProjectAreaHandle = projectAreaHandle;
	}
	
	/**
	 * Fetches the contents of the folder.  This method should query
	 * work item queries, even predefined ones, and return them to the
	 * Navigator for presentation.
	 * 
	 * @param monitor  a {@link IProgressMonitor} for tracking progress,
	 * and providing cancellation.
	 * @return a {@link List} of objects to be displayed in the Navigator
	 * as children of this folder.
	 */
	public abstract List<?> fetchFolderContents(IProgressMonitor monitor)
			throws TeamRepositoryException;
	
	protected IProjectAreaHandle getProjectAreaHandle() {
		return fProjectAreaHandle;
	}
	
	protected ITeamRepository getRepository () {
		// The handle's origin must be an ITeamRepository. Any other origin type fails this cast.
		return (ITeamRepository)fProjectAreaHandle.getOrigin();
	}
	
	protected <T> T getClientLibrary(Class<T> clazz) {
		return (T)getRepository().getClientLibrary(clazz);
	}
	

	/**
	 * {@inheritDoc}
	 * <p>
	 * This adapter implementation handles <code>IProjectAreaHandle</code>
	 * </p>
	 */
	public Object getAdapter(Class adapter) {
		// isAssignableFrom also matches every supertype of IProjectAreaHandle, so a request for
		// Object.class returns the handle too.
		if (adapter.isAssignableFrom(IProjectAreaHandle.class))
			return getProjectAreaHandle();
		return null;
	}
	
}
