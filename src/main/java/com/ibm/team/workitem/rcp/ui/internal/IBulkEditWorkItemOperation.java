package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Operation to be performed on work items. The operation may be rerun using the {@link #run(IWorkItemHandle[], IProgressMonitor)} method.
 * Use {@link #getStatus()} to get the status after an operation has been executed. A status contains a
 * message and a severity. The message should make the user aware, which changes have been applied to which work items.
 */
public interface IBulkEditWorkItemOperation {


    /**
     * Returns the name of the operation.
     * 
     * @return the name
     */
	String getName();


	/**
	 * Applies the operation to {@link IWorkItemHandle}s. Calling this method again for the same operation will override former status
	 * information and {@link WorkItemWorkingCopy}s. The method {@link #getItemsWorkedOn()} will return the {@link WorkItemWorkingCopy}s
	 * used for the last call.
	 * 
	 * @see #getStatus()
	 * @param workItemHandles the work item handles to apply the operation to
	 * @param monitor to report progress to the user or <code>null</code> for no progress monitor
	 * @throws TeamRepositoryException if an unrecoverable error occurs
	 */
	void run(IWorkItemHandle[] workItemHandles, IProgressMonitor monitor) throws TeamRepositoryException;

    
    /**
     * Returns a status representing success or failure of the operation.
     * 
     * @return a status
     */
	IBulkEditStatus getStatus();

    
    /**
     * Returns the items the operation was performed on during the last call of run. This method only makes sense after a run was started
     * once and can be used to determine the changes the operation introduced on the {@link IWorkItemHandle}s supplied to the run method.
     * 
     * @return the {@link WorkItemWorkingCopy} items the operation was performed on during the last call of run
     */
	WorkItemWorkingCopy[] getItemsWorkedOn();

}
