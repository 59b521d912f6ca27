/*
 * Saves the edits made to a snapshot's working copy. run splits 100 progress units into four
 * slices of 25 and applies the rename, the description, the owner change and the custom attributes
 * to the original snapshot, in that order. Each helper compares the working copy's value with its
 * original and calls the repository only when they differ. A TeamRepositoryException from any step
 * stops the steps that follow and is rethrown as OperationFailedException; changes saved by
 * earlier steps are not undone.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.ui.views.TeamPlaceWorkingCopy;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Operation to save the changes made to a snapshot's working copy.
 */
public class EditSnapshotOperation implements Operation {

    private TeamPlaceWorkingCopy workingCopy;

    public EditSnapshotOperation(TeamPlaceWorkingCopy workingCopy) {
        this.workingCopy = workingCopy;
        // The original snapshot is the target of every call in run, so it must be present when the
        // operation is created.
        Assert.isNotNull(workingCopy.getOriginalSnapshot());
    }
    
    private void doSnapshotRename(IBaselineSet snapshot, IProgressMonitor monitor) throws TeamRepositoryException {
        String oldName = workingCopy.getOriginalPlaceName();
        String newName = workingCopy.getPlaceName();
        // A null new name is treated as unedited. Because equals is called on the new name, a null
        // original together with a non-null new name counts as a change.
        if (newName != null && !newName.equals(oldName)) {
            IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(workingCopy.getRepository());
            mgr.setName(snapshot, newName, monitor);
        }
    }

    private void doSnapshotDescriptionChange(IBaselineSet snapshot, IProgressMonitor monitor) throws TeamRepositoryException {
        String oldDesc = workingCopy.getOriginalDescription();
        String newDesc = workingCopy.getDescription();
        
        // Uses the same rule as the rename: skip when the new value is null, call equals on the
        // new value.
        if (newDesc != null && !newDesc.equals(oldDesc)) {
            IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(workingCopy.getRepository());
            mgr.setComment(snapshot, newDesc, monitor);
        }
    }
    
    
    /*
     * If the snapshot owner has changed, the snapshot is added to the new owner.
     */
    private void doSnapshotOwnerChange(IBaselineSet snapshot, IProgressMonitor monitor) throws TeamRepositoryException {        
        // Half of the slice goes to opening the new owner's connection and half to adding the
        // snapshot to it.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        IWorkspaceHandle oldOwner = workingCopy.getOriginalSnapshotOwner();
        IWorkspace newOwner = workingCopy.getSnapshotOwner();
        // Owners are compared by item id, so two different objects for the same workspace do not
        // count as a change. This step only adds the snapshot to the new owner.
        if (newOwner != null && !newOwner.sameItemId(oldOwner)) {
            IWorkspaceConnection workspaceConnection = SCMPlatform.getWorkspaceManager(workingCopy.getRepository()).getWorkspaceConnection(newOwner, progress.newChild(50));
            // If no connection is returned, the add is skipped without an error, and progress.done
            // still completes the slice.
            if ( workspaceConnection != null ) {
                workspaceConnection.addBaselineSet(snapshot, progress.newChild(50));
            }
        }
        
        progress.done();
    }
    
    private void doUpdateCustomAttributes(IBaselineSet snapshot, IProgressMonitor monitor) throws TeamRepositoryException {
        // Changed attributes are written only when the current owner is a stream; with a null
        // owner or an owner that is not a stream, the edits are not saved.
        if (workingCopy.isCustomAttributesChanged() && (workingCopy.getSnapshotOwner() != null && workingCopy.getSnapshotOwner().isStream() )) {
            IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(workingCopy.getRepository());
            wm.setCustomAttributes(snapshot, 
                    workingCopy.getCustomAttributesToAdd(), 
                    workingCopy.getCustomAttributesToRemove(), 
                    monitor);
        }
    }
    
    public void run(IProgressMonitor monitor, IStatusCollector collector) throws OperationFailedException {
        SubMonitor progress = SubMonitor.convert(monitor, Messages.EditSnapshotOperation_0, 100);

        IBaselineSet snapshot = workingCopy.getOriginalSnapshot();

        try {
            // The steps run in sequence, so if the rename fails, the description, owner and
            // attribute steps are not attempted.
            doSnapshotRename(snapshot, progress.newChild(25));
            doSnapshotDescriptionChange(snapshot, progress.newChild(25));
            doSnapshotOwnerChange(snapshot, progress.newChild(25));
            doUpdateCustomAttributes(snapshot, progress.newChild(25));
        }
        catch (TeamRepositoryException e) {
            // The repository exception is wrapped in a status and rethrown, so the collector
            // parameter is never used.
            throw new OperationFailedException(StatusUtil.newStatus(this, e));
        }
    }
}
