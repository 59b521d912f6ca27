/*
 * Discards a caller-given set of change sets from one repository workspace, then updates the local
 * Eclipse workspace to match. The constructor validates and copies the handles. execute fetches
 * the change sets to find the affected components, takes a write lock on those configurations, and
 * runs discard inside an Eclipse workspace runnable. discard verifies shares, checks in pending
 * local changes, closes and discards the change sets, and applies the resulting update report. One
 * dilemma handler is shared by the superclass, verification and the update.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.operations.ChangeHistoryChangeSetsOperation;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.client.util.ThreadCheck;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Operation to discard a set of change-sets from a workspace connection. Note that this
 * operation runs in the ordinary workspace modification scheduling rule.
 *
 */
public class DiscardOperation extends ChangeHistoryChangeSetsOperation {

	/**
	 * The same handler given to the superclass, kept with its concrete type so discard can query
	 * it and pass it to the verify and update operations.
	 */
	private final DiscardDilemmaHandler problemHandler;
	private final IWorkspaceConnection workspaceConnection;
	/**
	 * Validated copy of the caller's collection in its iteration order: it holds no nulls and no
	 * repeated item ids, and it is never empty.
	 */
	private final List<IChangeSetHandle> changeSetHandles;

	public DiscardOperation(IWorkspaceConnection workspace, Collection<? extends IChangeSetHandle> changeSetsToDiscard, DiscardDilemmaHandler dilemmaHandler) {
		// A null handler selects the shared default, and the same instance is stored in
		// problemHandler below.
		super(dilemmaHandler == null ? DiscardDilemmaHandler.getDefault_2() : dilemmaHandler);
		this.problemHandler = dilemmaHandler == null ? DiscardDilemmaHandler.getDefault_2() : dilemmaHandler;
		if (workspace == null) {
			throw new IllegalArgumentException();
		}
		if (changeSetsToDiscard == null) {
			throw new IllegalArgumentException();
		}
		workspaceConnection = workspace;
		changeSetHandles = new ArrayList<IChangeSetHandle>(changeSetsToDiscard.size());
		// Duplicates are detected by item id, not by handle identity. Two distinct handles for one
		// change set are rejected, and input [A, B, A] throws on the second A.
		HashSet<UUID> duplicateCheck = new HashSet<UUID>();
		for (IChangeSetHandle change : changeSetsToDiscard) {
			if (change == null) {
				throw new IllegalArgumentException();
			}
			if (duplicateCheck.add(change.getItemId()) == false) {
				throw new IllegalArgumentException();
			}
			changeSetHandles.add(change);
		}
		// An empty input collection reaches this point with nothing added and is rejected here.
		if (changeSetHandles.isEmpty()) {
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {

		ThreadCheck.checkLongOpsAllowed();
		
		final SubMonitor progress = SubMonitor.convert(monitor, Messages.DiscardOperation_ProgressMessage, 100);
		final Collection<IAuditable> determinants = new ArrayList<IAuditable>();
		// Fetching the complete change sets takes 5 of the 100 ticks. The fetched items also fill
		// determinants, which the lock acquisition uses together with the configurations.
		final Collection<ConfigurationDescriptor> affectedConfigurations = getAffectedConfigurations(determinants, progress.newChild(5));

		// The write lock is held across the whole workspace run and released in the finally block,
		// whether the run succeeds, fails or is cancelled.
		final FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(affectedConfigurations, determinants);
		
		try {
			// IWorkspaceRunnable.run may only throw CoreException, so the runnable stores the
			// other checked exceptions here. They are rethrown after run returns, keeping their
			// original types.
			final TeamRepositoryException[] exception = new TeamRepositoryException[1];
			final FileSystemClientException[] exception2 = new FileSystemClientException[1];
	
			IWorkspaceRunnable workspaceOp = new IWorkspaceRunnable() {
				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					try {
						discard(affectedConfigurations, monitor);
					} catch (FileSystemClientException e) {
						exception2[0] = e;
					} catch (TeamRepositoryException e) {
						exception[0] = e;
					}
				}
			};
			
			// Runs discard as one Eclipse workspace operation, using the remaining 95 ticks.
			ResourcesPlugin.getWorkspace().run(workspaceOp, progress.newChild(95));
	
			if (exception[0] != null) {
				throw exception[0];
			}
			if (exception2[0] != null) {
				throw exception2[0];
			}
		} catch (CoreException e) {
			// Only a CoreException from the workspace run is wrapped. The repository and
			// filesystem exceptions rethrown above pass through this catch unchanged.
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		} finally {
			WorkspaceLockUtil.release(workspaceLock);
		}
	}

	private void discard(Collection<ConfigurationDescriptor> affectedConfigurations, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {

		// Ticks are 1 for verification, 1 for check-in, and one per change set for each of
		// closing, discarding and updating. With 2 change sets the total is 3*2+2 = 8. When
		// verification is skipped, its tick is never used.
		SubMonitor progress = SubMonitor.convert(monitor, Messages.DiscardOperation_ProgressMessage, (3 * changeSetHandles.size()) + 2);

		// The shares of every affected component are verified in one operation, unless in-sync
		// verification is disabled or the handler already ignores out-of-sync shares.
		if (verifyInSyncEnabled() && problemHandler.willIgnoreAllSharesOutOfSync() == false) {
			VerifySharesOperation verifyOp = new EclipseWorkspaceVerifySharesOperation(problemHandler);
			for (Iterator<ConfigurationDescriptor> i = affectedConfigurations.iterator(); i.hasNext();) {
				ConfigurationDescriptor configurationDescriptor = i.next();
				verifyOp.addToVerify(workspaceConnection, configurationDescriptor.componentHandle);
			}
			verifyOp.run(progress.newChild(1));
		}
		
		// Cancellation is checked before any local check-in or repository change is made.
		if (progress.isCanceled()) {
			throw new OperationCanceledException();
		}

		// Pending local changes in the affected components are checked in before the change sets
		// are closed and discarded.
		checkinPendingChanges(affectedConfigurations, problemHandler, progress.newChild(1));

		// Closes the change sets ahead of the discard call below, which gets a second check for
		// cancellation first.
		workspaceConnection.ensureClosed(changeSetHandles, progress.newChild(changeSetHandles.size()));

		if (progress.isCanceled()) {
			throw new OperationCanceledException();
		}

		// The repository discard returns an update report, which the update operation applies to
		// the local Eclipse workspace. In-sync verification is turned off for that update.
		IUpdateReport report = workspaceConnection.discardChangeSets(false, changeSetHandles, progress.newChild(changeSetHandles.size()));
		EclipseWorkspaceUpdateOperation updateOperation = new EclipseWorkspaceUpdateOperation(workspaceConnection, Collections.singletonList(report), 3, problemHandler);
		disableVerifyInSync(updateOperation);
		updateOperation.run(progress.newChild(changeSetHandles.size()));
	}

	/**
	 * Fetches all change sets in one call and adds them to determinants for the lock. It then
	 * builds one descriptor per change set from the workspace and that change set's component,
	 * collected in a HashSet so equal descriptors are stored once.
	 */
	private Collection<ConfigurationDescriptor> getAffectedConfigurations(Collection<IAuditable> determinants, IProgressMonitor monitor) throws TeamRepositoryException {
		HashSet<ConfigurationDescriptor> affectedConfigurations = new HashSet<ConfigurationDescriptor>();
		List<IChangeSet> changeSets = workspaceConnection.teamRepository().itemManager().fetchCompleteItems(changeSetHandles, 0, monitor);
		determinants.addAll(changeSets);
		for (Iterator<IChangeSet> i = changeSets.iterator(); i.hasNext();) {
			IChangeSet changeSet = i.next();
			affectedConfigurations.add(new ConfigurationDescriptor(workspaceConnection, changeSet.getComponent()));
		}
		return affectedConfigurations;
	}

	/**
	 * Supplies this class's check-in operation: a new NewCheckInOperation on every call, built
	 * from the caller's connection, component, changes, comment and handler.
	 */
	@Override
	public IFileSystemOperation getCheckInOperation(IWorkspaceConnection connection, IComponentHandle componentHandle, ILocalChange[] changes, String comment, CommitDilemmaHandler commitDilemmaHandler) {
		return new NewCheckInOperation(connection, componentHandle, changes, comment, commitDilemmaHandler);
	}
	
}
