package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IQuery {

	/**
	 * Receives all mutates of one traversal step that share this query, so the work can be
	 * batched. The list may be empty.
	 */
	public void computeItemsAndChildren(List<? extends IMutate> mutates, IQueryContext context, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;

	/**
	 * Return a label to be used when reporting progress during the refresh operation performed by this query
	 */
	public default String getProgressLabel() {
		// A null label means no subtask text is shown.
		return null;
	}

}
