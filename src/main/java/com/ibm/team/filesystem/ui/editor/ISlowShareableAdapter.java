package com.ibm.team.filesystem.ui.editor;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Used to provide a way to resolve a shareable that takes
 * some time to resolve
 *
 */
public interface ISlowShareableAdapter {

	/**
	 * Resolve the shareable.  This is usually called
	 * in a long running task using a progress indicator
	 * to resolve and match the shareable and return it.
	 * 
	 * @param monitor to handle the progress
	 * @return
	 */
	IShareable resolveShareable(IProgressMonitor monitor) throws TeamRepositoryException;
	
}
