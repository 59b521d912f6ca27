/*
 * Applies the edits in a snapshot working copy to the original snapshot in four steps run in a
 * fixed order: name, description, owner, then custom attributes. Each step compares the edited
 * value with the snapshot's current value and calls the workspace manager only on a real change.
 * Every step gets a quarter of the progress. A repository failure in any step stops the remaining
 * steps and is wrapped in an OperationFailedException.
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
 * Edit Snapshot operation
 */
public class EditSnapshotOperation implements Operation {

	private TeamPlaceWorkingCopy workingCopy;

	public EditSnapshotOperation(TeamPlaceWorkingCopy workingCopy) {
		this.workingCopy = workingCopy;
		// The original snapshot is required because run edits that object directly; a null working
		// copy fails here with a NullPointerException before the assertion can run.
		Assert.isNotNull(workingCopy.getOriginalSnapshot());
	}

	private void doSnapshotRename(IBaselineSet snapshot, IProgressMonitor monitor) throws TeamRepositoryException {
		final String oldName = snapshot.getName();
		final String newName = workingCopy.getPlaceName();
		// A null name means the name was not edited; a name equal to the current one is skipped as
		// well.
		if (newName != null && !newName.equals(oldName)) {
			IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(workingCopy.getRepository());
			mgr.setName(snapshot, newName, monitor);
		}
	}

	private void doSnapshotDescriptionChange(IBaselineSet snapshot, IProgressMonitor monitor) throws TeamRepositoryException {
		final String oldDesc = snapshot.getComment();
		final String newDesc = workingCopy.getDescription();
		// Same rule as the rename: a null or unchanged description makes no server call.
		if (newDesc != null && !newDesc.equals(oldDesc)) {
			IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(workingCopy.getRepository());
			mgr.setComment(snapshot, newDesc, monitor);
		}
	}

	private void doSnapshotOwnerChange(IBaselineSet snapshot, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		final IWorkspaceHandle oldOwner = snapshot.getOwner();
		final IWorkspace newOwner = workingCopy.getSnapshotOwner();
		// The new owner is a workspace or stream, and the change is made by connecting to it and
		// adding the snapshot. If no connection comes back, nothing is added but the step still
		// completes its progress.
		if (newOwner != null && !newOwner.sameItemId(oldOwner)) {
			IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(workingCopy.getRepository()).getWorkspaceConnection(newOwner, progress.newChild(50));
			if (connection != null) {
				connection.addBaselineSet(snapshot, progress.newChild(50));
			}
		}
		progress.done();
	}

	private void doUpdateCustomAttributes(IBaselineSet snapshot, IProgressMonitor monitor) throws TeamRepositoryException {
		// Custom attributes are written only when they were edited and the chosen owner is a
		// stream; with a workspace owner or no owner the edits are not sent.
		if (workingCopy.isCustomAttributesChanged() && workingCopy.getSnapshotOwner() != null && workingCopy.getSnapshotOwner().isStream()) {
			IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(workingCopy.getRepository());
			wm.setCustomAttributes(snapshot, workingCopy.getCustomAttributesToAdd(), workingCopy.getCustomAttributesToRemove(), monitor);
		}
	}

	@Override
    public void run(IProgressMonitor monitor, IStatusCollector collector) throws OperationFailedException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.EditSnapshotOperation_0, 100);
		IBaselineSet snapshot = workingCopy.getOriginalSnapshot();
		try {
			doSnapshotRename(snapshot, progress.newChild(25));
			doSnapshotDescriptionChange(snapshot, progress.newChild(25));
			doSnapshotOwnerChange(snapshot, progress.newChild(25));
			doUpdateCustomAttributes(snapshot, progress.newChild(25));
		} catch (TeamRepositoryException e) {
			// Operation.run declares only OperationFailedException, so the checked repository
			// exception is turned into a status here.
			throw new OperationFailedException(StatusUtil.newStatus(this, e));
		}
	}
}
