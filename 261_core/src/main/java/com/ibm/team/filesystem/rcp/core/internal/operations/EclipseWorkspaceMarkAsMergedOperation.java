/*
 * Eclipse workspace variant of the mark-as-merged operation: it plugs in the Eclipse update and
 * share-verification operations and adds two checks around the merge. checkinPendingChanges
 * refreshes each configuration's pending changes under a copy file area lock. It picks the changes
 * that touch items being marked as merged and, once the dilemma handler agrees, checks them in
 * grouped by component. verifyChangesMerged reads the connection's conflict report after the
 * merge, decides for each conflict whether it was resolved, and asks the handler about the rest.
 * It skips items whose incoming version already has a matching file or folder in the Eclipse
 * workspace. For both handler calls, 1 cancels and any other non-zero result fails the operation.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.operations.MarkAsMergedOperation;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceUpdateOperation;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceVerifySharesOperation;
import com.ibm.team.filesystem.rcp.core.operations.NewCheckInOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class EclipseWorkspaceMarkAsMergedOperation extends MarkAsMergedOperation {

	public EclipseWorkspaceMarkAsMergedOperation(IWorkspaceConnection connection, ILogicalConflictReport conflictReport,
			Collection changes, MarkAsMergedDilemmaHandler dilemmaHandler) throws FileSystemClientException {
		super(connection, conflictReport, changes, dilemmaHandler);
	}

	protected void updateCopyFileArea(List<IUpdateReport> updateReports, UpdateDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// Runs the Eclipse-aware update over the reports so the Eclipse workspace follows the copy
		// file area; the 3 is passed through unchanged.
		new EclipseWorkspaceUpdateOperation(connection, updateReports, 3, problemHandler).run(monitor);
	}
	
	protected VerifySharesOperation getVerifyOperation(OutOfSyncDilemmaHandler problemHandler) {
		// Supplies the Eclipse-specific share verification in place of the base one.
		return new EclipseWorkspaceVerifySharesOperation(problemHandler);
	}
	
	/**
	 * Organizes checkins.  If there are local changes to the items being marked as merged then the 
	 * user will be presented with a dilemma before they are checked in
	 * 
	 * @param changes
	 * @param problemHandler
	 * @param progress
	 * @throws OperationCanceledException
	 * @throws TeamRepositoryException
	 * @throws FileSystemClientException
	 */
	protected void checkinPendingChanges(Map<ConfigurationDescriptor,Map<UUID,ILogicalChange>> changes, MarkAsMergedDilemmaHandler problemHandler, IProgressMonitor progress) throws TeamRepositoryException, FileSystemClientException {
	
		Collection<ILocalChange> pendingChanges = new ArrayList<ILocalChange>();
		HashMap<UUID, Collection<ILocalChange>> checkin = new HashMap<UUID, Collection<ILocalChange>>();
		
		// Each configuration uses two of the 100 units, one for the lock and one for its release;
		// after the handler agrees, the remainder is reset to one unit per component check-in.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		for (Map.Entry<ConfigurationDescriptor, Map<UUID, ILogicalChange>> entry : changes.entrySet()) {
			ConfigurationDescriptor descriptor = entry.getKey();
			Map<UUID, ILogicalChange> toMarkAsMerged = entry.getValue();
			
			ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
			CopyFileAreaStore cfa = CopyFileAreaStore.getDefaultCopyFileArea();
			// Pending changes are synced while the copy file area is locked for this component and
			// connection; finally releases the lock whether or not the sync succeeds.
			ISchedulingRule lock = cfa.lock(descriptor.componentHandle, descriptor.connectionHandle, monitor.newChild(1));
			try {
				lcm.syncPendingChanges(descriptor.connectionHandle, descriptor.componentHandle, FileSystemCore.getSharingManager().getDefaultCFARoot());
			} finally {
				cfa.release(lock, monitor.newChild(1));
			}
			ILocalChange[] localChanges = lcm.getPendingChanges(descriptor.connectionHandle, descriptor.componentHandle, FileSystemCore.getSharingManager().getDefaultCFARoot());
	
			for (ILocalChange localChange : localChanges) {
				// Only changes whose target item is among the items being marked as merged are
				// collected; other local changes stay pending.
				if(toMarkAsMerged.containsKey(localChange.getTarget().getItemId())) {
					pendingChanges.add(localChange);
					// Changes are also grouped by component item id so that each component gets a
					// single check-in; the flat list is what the handler is shown.
					Collection<ILocalChange> changesToCheckin = checkin.get(localChange.getComponent().getItemId());
					if(changesToCheckin == null) {
						changesToCheckin = new ArrayList<ILocalChange>();
						checkin.put(localChange.getComponent().getItemId(), changesToCheckin);
					}
					changesToCheckin.add(localChange);
				}
			}
		}
		
		// With no matching local changes, the handler is not consulted and nothing is checked in.
		if(!pendingChanges.isEmpty()) {
			// Unlike the deliver check, the handler here receives the individual changes rather
			// than components.
			int result = problemHandler.uncheckedInChanges(pendingChanges);
			if(result == 1) {
				throw new OperationCanceledException();
			} else if(result != 0) {
				throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, Messages.EclipseWorkspaceMarkAsMergedOperation_1));
			}
			
			monitor.setWorkRemaining(checkin.size());
			for (Map.Entry<UUID, Collection<ILocalChange>> entry : checkin.entrySet()) {
				Collection<ILocalChange> changesToCheckin = entry.getValue();
				if(!changesToCheckin.isEmpty()) {
					// A group is created only when a change is added to it, so it is never empty,
					// and its first change supplies the component handle. The check-in uses this
					// operation's connection and the default change set comment.
					IComponentHandle component = changesToCheckin.iterator().next().getComponent();
					// Checkin changes
					new NewCheckInOperation(connection, component, changesToCheckin.toArray(new ILocalChange[changesToCheckin.size()]),
								Messages.EclipseWorkspaceMarkAsMergedOperation_ChangeSetDefaultComment, problemHandler).run(monitor.newChild(1));
				}
			}
		}
		// Completes the monitor even when nothing was checked in.
		monitor.done();
	}
		
	/**
	 * Will make sure all the desired changes were merged and let the user
	 * decide what to do with the changes that were not
	 * 
	 * @param organizedChanges
	 * @param problemHandler
	 * @param progress
	 * @throws TeamRepositoryException
	 * @throws FileSystemClientException
	 */
	protected void verifyChangesMerged(Map<ConfigurationDescriptor, Map<UUID, ILogicalChange>> organizedChanges, MarkAsMergedDilemmaHandler problemHandler, IProgressMonitor progress) throws TeamRepositoryException, FileSystemClientException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		
		ArrayList<ILogicalChange> unmergedChanges = new ArrayList<ILogicalChange>();

		// Get an updateReport now that the merge is complete to see if changes were merged
		IUpdateReport conflictReport = connection.conflictReport();
		// The report is fetched after the merge, so each conflict's states show the outcome,
		// compared below with the selected state from before the merge.
		for (IItemConflictReport conflict : conflictReport.conflicts()) {

			boolean wasMerged = false;
			
			IVersionableHandle selectedContributorState = conflict.getSelectedContributorState();
			IVersionableHandle proposedContributorState = conflict.getProposedContributorState();
			IVersionableHandle originalSelectedContributorState = conflict.getOriginalSelectedContributorState();
			// For example, a conflict whose selected state still has the same state id as before
			// the merge falls into the last branch and stays unmerged.
			if (selectedContributorState == null && originalSelectedContributorState != null) {
				// no longer in workspace - was merged or dropped and not elected
				wasMerged = true;
			} else if (selectedContributorState != null && originalSelectedContributorState == null) {
				// newly in workspace - was merged
				wasMerged = true;
			} else if (selectedContributorState == null && originalSelectedContributorState == null) {
				// change in this import, ensure it is proposed or not otherwise changed
				if (proposedContributorState == null) {
					wasMerged = true;
				}
			} else {
				// in workspace, see if content state changed at all
				if (!selectedContributorState.sameStateId(originalSelectedContributorState)) {
					wasMerged = true;
				}
			}

			if(!wasMerged) {
				// A fresh descriptor is built from the connection and the conflict's component, so
				// the lookup depends on descriptor equality rather than identity. Conflicts on
				// items not being marked as merged are ignored.
				ConfigurationDescriptor descriptor = new ConfigurationDescriptor(connection, conflict.getComponent());
				Map<UUID, ILogicalChange> changesToMarkAsMerged = organizedChanges.get(descriptor);
				if(changesToMarkAsMerged != null && changesToMarkAsMerged.containsKey(conflict.item().getItemId())) {
					ILogicalChange change = changesToMarkAsMerged.get(conflict.item().getItemId());
					// Unmerged changes that already have an evil twin in the Eclipse workspace are
					// not reported.
					if(!isEvilTwin(conflict, change, monitor)) {
						unmergedChanges.add(change);
					}
				}
			}
		}
		
		// When every targeted change merged, the handler is not asked.
		if(unmergedChanges.isEmpty()) return;
		
		// 0 accepts the unmerged changes and returns normally, 1 cancels, and any other value
		// fails with an error status.
		int result = problemHandler.unmergedChanges(unmergedChanges);
		if(result == 1) {
			throw new OperationCanceledException();
		} else if(result != 0) {
			throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, Messages.EclipseWorkspaceMarkAsMergedOperation_2));
		}
	}

	/**
	 * Checks whether an unmerged conflict has a matching resource of the same kind
	 * (file or folder) in the workspace at the path of the change
	 * 
	 * @param conflict
	 * @param change
	 * @param progress
	 * @return true if a matching resource exists
	 */
	private boolean isEvilTwin(IItemConflictReport conflict, ILogicalChange change, IProgressMonitor progress) throws FileSystemClientException {
		IVersionableHandle selectedContributorState = conflict.getSelectedContributorState();
		IVersionableHandle proposedContributorState = conflict.getProposedContributorState();
		IVersionableHandle originalSelectedContributorState = conflict.getOriginalSelectedContributorState();
		
		// Only conflicts where the item was absent from the workspace both before and after the
		// merge, but has a proposed state, are checked; every other case returns false.
		if (selectedContributorState == null && originalSelectedContributorState == null && proposedContributorState != null) {
			
			ISharingManager sharingManager = FileSystemCore.getSharingManager();
			// Resolves the change's ancestor path hint to a path relative to the shares under the
			// default copy file area root. One hint goes in, so the first result is its path; a
			// null path means there is no workspace location.
			IPath fullName = (IPath) sharingManager.getPathRelativeToShares(sharingManager.getDefaultCFARoot(), connection.getContextHandle(), conflict.getComponent(), Collections.singletonList(change.getAncestorPathHint()), progress).get(0);
			
			// Look up the resource at the change's path in the workspace
			IResource resource = null;
			if(fullName != null) {
				// findMember returns null when nothing exists at that path under the workspace
				// root, which leads to false.
				resource = ResourcesPlugin.getWorkspace().getRoot().findMember(fullName);
			} 
			
			if(resource != null) {
				// A file resource matches only a file item, and a folder item matches either a
				// folder or a project; any other pairing returns false.
				if((resource.getType() == IResource.FILE && conflict.item() instanceof IFileItemHandle)
						|| ((conflict.item() instanceof IFolderHandle) && (resource.getType() == IResource.FOLDER || resource.getType() == IResource.PROJECT))) {
					return true;
				}
			}
		}
		
		return false;
	}
	
}
