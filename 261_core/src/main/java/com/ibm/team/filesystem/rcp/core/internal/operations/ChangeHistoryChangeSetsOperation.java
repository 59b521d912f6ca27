/*
 * Gives subclasses one step that checks in pending local changes before they act on a set of
 * configurations. For each configuration it syncs pending changes under the copy file area lock,
 * then reads them. When any exist, it asks the dilemma handler what to do. An answer of 0 checks
 * in each configuration's changes with an empty comment, 1 cancels the operation, 3 skips, and any
 * other value raises an error.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.operations.NewCheckInOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Base operation that can check in the pending changes of the affected configurations.
 * 
 */
public abstract class ChangeHistoryChangeSetsOperation extends FileSystemOperation {

	protected ChangeHistoryChangeSetsOperation(ChangeHistoryChangeSetsDilemmaHandler dilemmaHandler) {
		super(dilemmaHandler);
	}

	/**
	 * Progress starts at 100 units. Each configuration uses one unit to lock and one to release,
	 * and the rest is reset to one unit per configuration that gets a check-in.
	 */
	protected void checkinPendingChanges(Collection<ConfigurationDescriptor> affectedConfigurations, ChangeHistoryChangeSetsDilemmaHandler problemHandler, IProgressMonitor progress) throws TeamRepositoryException, FileSystemClientException {
		
		HashMap<ConfigurationDescriptor, Collection<ILocalChange>> checkin = new HashMap<ConfigurationDescriptor, Collection<ILocalChange>>();
		
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		
		for (ConfigurationDescriptor descriptor : affectedConfigurations) {
			ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
			CopyFileAreaStore cfa = CopyFileAreaStore.getDefaultCopyFileArea();
			
			// Hold the CFA lock while syncing pending changes
			ISchedulingRule cfaLock = cfa.lock(descriptor.componentHandle, descriptor.connectionHandle, monitor.newChild(1));
			try {
				lcm.syncPendingChanges(descriptor.connectionHandle, descriptor.componentHandle, FileSystemCore.getSharingManager().getDefaultCFARoot());
			} finally {
				cfa.release(cfaLock, monitor.newChild(1));
			}
			
			ILocalChange[] localChanges = lcm.getPendingChanges(descriptor.connectionHandle, descriptor.componentHandle, FileSystemCore.getSharingManager().getDefaultCFARoot());
			
			// Configurations with no pending changes are left out, so the handler is only asked
			// when at least one has changes.
			if (localChanges.length > 0) {
				List<ILocalChange> changes = Arrays.asList(localChanges);
				changes = Collections.unmodifiableList(changes);
				
				checkin.put(descriptor, changes);
			}
		}
		
		if (!checkin.isEmpty())
		{
			// The handler receives a read-only view. The values are read-only lists too, so it
			// cannot change what gets checked in.
			int result = problemHandler.uncheckedInChanges(Collections.unmodifiableMap(checkin));
			if (result == 0) {
				//User wants us to commit
				monitor.setWorkRemaining(checkin.size());
				
				for (Map.Entry<ConfigurationDescriptor, Collection<ILocalChange>> entry : checkin.entrySet()) {
					Collection<ILocalChange> changesToCheckin = entry.getValue();
					ILocalChange[] changes = changesToCheckin.toArray(new ILocalChange[changesToCheckin.size()]);
					
					if (!changesToCheckin.isEmpty()) {
						ConfigurationDescriptor descriptor = entry.getKey();
						// One check-in per configuration, using that configuration's connection
						// and component and the handler's commit dilemma handler.
						IFileSystemOperation op = new NewCheckInOperation((IWorkspaceConnection) descriptor.getConnection(monitor.newChild(1)), 
								descriptor.componentHandle,
								changes, 
								"", problemHandler.getCommitDilemmaHandler()); //$NON-NLS-1$
						// In-sync verification is turned off on the check-in before it runs.
						disableVerifyInSync(op);
						op.run(monitor.newChild(1));
					}
				}
			} else if (result == 1) {
				//User wants to cancel rather than skip commit
					throw new OperationCanceledException();
			} else if (result == 3) {
				//Skip
			} else {
				// Reached for any handler answer other than 0, 1 or 3.
				throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, Messages.ChangeHistoryChangeSetsOperation_0));
			}
		}
	
		monitor.done();
	}

}
