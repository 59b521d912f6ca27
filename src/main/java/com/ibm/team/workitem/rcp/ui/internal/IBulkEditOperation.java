package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Operation to be performed within the {@link IBulkEditWorkItemOperation}
 */
public interface IBulkEditOperation {
	/**
	 * Apply the operation to the work item working copy
	 * 
	 * @param workingCopy
	 *            the working copy to edit
	 * @param progressMonitor
	 *            progress monitor for the operation
	 * @return a status representing the success (or failure) of the operation
	 * @throws TeamRepositoryException
	 *             if there is an error committing changes to the work item
	 */
	public IStatus apply(WorkItemWorkingCopy workingCopy,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Whether any changes have been made
	 * 
	 * @return true if any changes have been made
	 */
	public boolean hasChanges();

	/**
	 * Properties that will be affected by the {@link IBulkEditOperation}
	 * 
	 * @return properties that will be affected by the {@link IBulkEditOperation}
	 */
	public String[] getProperties();

}
