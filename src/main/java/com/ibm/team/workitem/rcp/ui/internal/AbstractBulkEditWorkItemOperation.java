/*
 * Runs one bulk edit across a batch of work item working copies. execute resets the collected
 * status, records the batch and looks up the work item client. It then calls the subclass's
 * doExecute once per copy, in array order. getStatus and getItemsWorkedOn return what the last
 * execute left, so both return null before execute has run.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class AbstractBulkEditWorkItemOperation extends WorkItemOperation implements IBulkEditWorkItemOperation {

    protected WorkItemChangeMultiStatus fStatus;
    private WorkItemWorkingCopy[] fItemsWorkedOn;
    protected final IBulkEditOperation fBulkEditOperation;

    public AbstractBulkEditWorkItemOperation(String name, IBulkEditOperation bulkEditOperation, ItemProfile<IWorkItem> itemProfile) {
        super(name, itemProfile);
        fBulkEditOperation = bulkEditOperation;
    }

    protected void execute(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
        // A fresh OK status is made on every execute, so results from an earlier run are not
        // carried into this one.
        fStatus = new WorkItemChangeMultiStatus("com.ibm.team.workitem.rcp.ui", IStatus.OK, getName(), null); //$NON-NLS-1$
        fItemsWorkedOn = workingCopies;
        // An empty batch returns after the status and items are set. getStatus then gives an empty
        // OK status, and no client lookup or progress task happens.
        if (workingCopies.length == 0) {
            return;
        }
        // One client, taken from the first copy's repository, is passed to doExecute for every
        // copy in the batch.
        IWorkItemClient client = (IWorkItemClient) workingCopies[0].getTeamRepository().getClientLibrary(IWorkItemClient.class);

        // The task has one unit per working copy. execute itself reports no work, so any progress
        // within the task comes from doExecute.
        monitor.beginTask(getName(), workingCopies.length);

        for (WorkItemWorkingCopy workingCopy : workingCopies) {
            IWorkItem item = workingCopy.getWorkItem();
            doExecute(item, workingCopy, client, monitor);
        }
    }

    abstract void doExecute(IWorkItem item, WorkItemWorkingCopy workingCopy, IWorkItemClient client, IProgressMonitor monitor) throws TeamRepositoryException;

    public IBulkEditStatus getStatus() {
        return fStatus;
    }

    public WorkItemWorkingCopy[] getItemsWorkedOn() {
        return fItemsWorkedOn;
    }
}
