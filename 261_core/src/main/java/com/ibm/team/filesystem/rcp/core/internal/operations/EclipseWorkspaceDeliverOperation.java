/*
 * Before a deliver runs, checks the Eclipse copy file area for local changes that are not checked
 * in. verifyUncheckedInChanges finds the configurations the deliver requests affect, refreshes
 * each one's pending changes under a copy file area lock, and keeps the non-empty lists. When any
 * are found, the dilemma handler chooses between checking them in, cancelling, or failing the
 * deliver.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.operations.DeliverOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.operations.NewCheckInOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class EclipseWorkspaceDeliverOperation extends DeliverOperation {

	public EclipseWorkspaceDeliverOperation(DeliverDilemmaHandler dilemmaHandler) {
		super(dilemmaHandler);
	}

	/**
	 * If there are pending changes then handle them
	 * 
	 * @param monitor
	 * @throws TeamRepositoryException
	 * @throws FileSystemClientException
	 */
	protected void verifyUncheckedInChanges(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		// The 100 units are split as 1 for finding the configurations, 50 for the sync loop and 50
		// for any check-in.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		/*
		 *  Step 1: Find the configurations affected by the deliver
		 */
		Collection<ConfigurationDescriptor> affectedConfigurations = getAffectedDeliverConfigurations(
				getDeliverRequests(), new ArrayList<>(3), new ArrayList<>(3), progress.newChild(1));

		/*
		 * Step 2: make sure we are synced
		 */
		
		Map<ConfigurationDescriptor, List<ILocalChange>> pendingLocalChanges = new HashMap<ConfigurationDescriptor, List<ILocalChange>>();
		// Two units per configuration, one for taking the lock and one for releasing it; for
		// example, three configurations give six units.
		SubMonitor loopProgress = progress.newChild(50).setWorkRemaining(affectedConfigurations.size() * 2);
		for (ConfigurationDescriptor configurationDescriptor : affectedConfigurations) {
			ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
			
			CopyFileAreaStore cfa = CopyFileAreaStore.getDefaultCopyFileArea();
			IComponentHandle componentHandle = configurationDescriptor.componentHandle;
			IContextHandle connectionHandle = configurationDescriptor.connectionHandle;
			// The lock covers only the sync, and the finally block releases it even if the sync
			// throws.
			ISchedulingRule cfaLock = cfa.lock(componentHandle, connectionHandle, loopProgress.newChild(1));
			try {
				lcm.syncPendingChanges(connectionHandle, componentHandle, FileSystemCore.getSharingManager().getDefaultCFARoot());
			} finally {
				cfa.release(cfaLock, loopProgress.newChild(1));
			}
			// Read after the sync so the list matches the current disk state; configurations with
			// no pending changes stay out of the map, so an empty map means there is nothing to
			// handle.
			ILocalChange[] localChanges = lcm.getPendingChanges(connectionHandle, componentHandle, FileSystemCore.getSharingManager().getDefaultCFARoot());
			
			if(localChanges.length > 0) {
				pendingLocalChanges.put(configurationDescriptor, Arrays.<ILocalChange>asList(localChanges));
			}
		}
		
		/*
		 * If necessary check in pending local changes
		 */
		progress.setWorkRemaining(100);
		if(pendingLocalChanges.size() > 0) {
			List<IComponentHandle> componentsWithPending = new ArrayList<IComponentHandle>(pendingLocalChanges.keySet().size());
			for (ConfigurationDescriptor configurationDescriptor : pendingLocalChanges.keySet()) {
				componentsWithPending.add(configurationDescriptor.componentHandle);
			}
			
			// The handler sees only component handles, not the changes themselves. 0 means check
			// in, 1 cancel, 2 fail, and any other value lets the deliver continue without checking
			// anything in.
			int result = getProblemHandler().uncheckedInChanges(componentsWithPending);
			if(result == 0) {
				// Checkin changes
				loopProgress = progress.newChild(50).setWorkRemaining(affectedConfigurations.size() * 2);
				for (ConfigurationDescriptor configurationDescriptor : pendingLocalChanges.keySet()) {
					IConnection connection = configurationDescriptor.getConnection(loopProgress.newChild(1));
					// Configurations whose connection is not a workspace connection are skipped,
					// so their changes stay pending.
					if(connection instanceof IWorkspaceConnection) {
						// Checked in with an empty comment, using the handler's commit handler for
						// any dilemmas raised during the check-in.
						new NewCheckInOperation((IWorkspaceConnection)connection, configurationDescriptor.componentHandle,
								pendingLocalChanges.get(configurationDescriptor).toArray(new ILocalChange[0]), "", getProblemHandler().getCommitHandler()).run(loopProgress.newChild(1));
					}
				}
				
				return;
			}
			if(result == 1) {
				throw new OperationCanceledException();
			}
			if(result == 2) {
				// Stops the deliver with an error status instead of letting it proceed.
				throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, Messages.EclipseWorkspaceDeliverOperation_0));
			}
		}
	}
}
