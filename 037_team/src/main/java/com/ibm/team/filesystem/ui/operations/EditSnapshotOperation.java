/*
 * Applies edits from a TeamPlaceWorkingCopy to the snapshot it was opened on. run takes the
 * original snapshot and pushes a new name, then a new description, through the repository's
 * workspace manager. Each push happens only when the working copy's value is non-null and differs
 * from the snapshot's current value. A repository failure in either step is rethrown as
 * OperationFailedException, and a rename that already succeeded stays in place.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.ui.views.TeamPlaceWorkingCopy;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class EditSnapshotOperation implements Operation {
    private TeamPlaceWorkingCopy workingCopy;
    public EditSnapshotOperation(TeamPlaceWorkingCopy workingCopy) {
        this.workingCopy = workingCopy;
        // Fails fast at construction when there is no original snapshot, because run reads it as
        // the only target of the edits.
        Assert.isNotNull(workingCopy.getOriginalSnapshot());
    }
    
    private void doSnapshotRename(IBaselineSet snapshot, SubMonitor progress) throws TeamRepositoryException{
        String oldName = snapshot.getName();
        String name = workingCopy.getPlaceName();
        // A null name is treated as no edit, and an unchanged name skips the server call: renaming
        // "A" to "A" sends nothing.
        if (name != null && !name.equals(oldName)) {
            IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(workingCopy.getRepository());
            mgr.setName(snapshot, name, progress);
        }
    }

    private void doSnapshotDescriptionChange(IBaselineSet snapshot, SubMonitor progress) throws TeamRepositoryException{
        String oldDesc = snapshot.getComment();
        String desc  = workingCopy.getDescription();
        // Same rule as the rename: a null description or one equal to the current comment causes
        // no call.
        if (desc != null && !desc.equals(oldDesc)) {
            IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(workingCopy.getRepository());
            mgr.setComment(snapshot, desc, progress);
        }
    }

    public void run(IProgressMonitor mon, IStatusCollector collector) throws OperationFailedException {
        // The 100 units are split evenly, 50 per step, so a skipped step leaves its child unused.
        SubMonitor progress = SubMonitor.convert(mon, Messages.EditSnapshotOperation_0, 100);
        IBaselineSet snapshot = workingCopy.getOriginalSnapshot();
        try {
            doSnapshotRename(snapshot, progress.newChild(50));
            doSnapshotDescriptionChange(snapshot, progress.newChild(50));
        }catch (TeamRepositoryException e) {
            // Wraps the repository exception in a status built against this operation so callers
            // see one failure type.
            throw new OperationFailedException(StatusUtil.newStatus(this, e));
        }
    }
}
