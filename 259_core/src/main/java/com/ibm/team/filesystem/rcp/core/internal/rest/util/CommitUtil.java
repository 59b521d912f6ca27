/*
 * Checks in local changes for a REST request and reports what happened in a CheckInResultDTO. It
 * validates the parameters, then resolves the workspace connection and component. It chains
 * backup, out-of-sync and line-delimiter dilemma handlers, each writing into lists owned by the
 * result, so running the operation fills in the result. The check-in operation is set up either
 * from sandbox-relative paths or from versionable item IDs matched against pending local changes,
 * and then it is run. It also maps pending-changes instruction strings to integer codes and builds
 * commit dilemma handlers from request parameters.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.operations.NewCheckInOperation;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IFailedUpload;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCheckInChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCommitDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPendingChangesDilemmaHandler;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CheckInResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

public class CommitUtil {
	/**
	 * Name handed to parms.validate, so validation reports problems against this request.
	 */
	private static final String REQUEST_NAME="postCheckInChanges";

	/**
	 * Progress budget of 100: 10 to resolve the workspace, 1 to build the operation, 80 to run it.
	 * FileSystemClientException is rewrapped as TeamRepositoryException with a readable message.
	 * Cancellation is not rethrown; the partly filled result comes back with its cancelled flag
	 * set.
	 */
	public static CheckInResultDTO checkInChanges(ParmsCheckInChanges parms, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		parms.validate(REQUEST_NAME);
		IWorkspaceConnection workspace = parms.workspace.getWorkspaceConnection(subMonitor.newChild(10));
		IComponentHandle component = parms.getComponentHandle();
		CheckInResultDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createCheckInResultDTO();
		// Order matters: the backup handler is built first because the out-of-sync handler takes
		// it, and the commit handler takes both.
		BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler, result.getBackedUpToShed());
		OutOfSyncDilemmaHandler outOfSyncDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(parms.outOfSyncInstructions, result.getOutOfSyncShares(), backupDilemmaHandler);
		CommitDilemmaHandler commitDilemmaHandler = getCommitDilemmaHandler(parms.commitDilemmaHandler, outOfSyncDilemmaHandler, backupDilemmaHandler, result.getLineDelimiterFailures());
		try {
			NewCheckInOperation commitOp;
			try {
				// Only queues work on the operation; nothing is checked in until run is called
				// below.
				commitOp= getCommitOp(parms, workspace, component, commitDilemmaHandler, subMonitor.newChild(1));
			} catch (FileSystemClientException e) {
				throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
			}
			if(commitOp != null)
				commitOp.run(subMonitor.newChild(80));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		} catch (OperationCanceledException e) {
			// Thrown when the operation is cancelled
			result.setCancelled(true);
		}
		
		return result;
	}

	/**
	 * Each path is resolved against the sandbox root and must exist, or the whole request fails. A
	 * path that maps to a share is added directly. Otherwise all shares in the sandbox are loaded
	 * once, lazily, and every share under that path in the requested component is added instead.
	 * For example, a folder holding shares "f/a" and "f/b" contributes both shares.
	 */
	private static void configureCommitOpForPaths(ParmsCheckInChanges parms, IWorkspaceConnection workspace,
			IComponentHandle component, NewCheckInOperation commitOp, SubMonitor monitor) throws TeamRepositoryException, FileSystemClientException{
		IPath sandboxPath = new Path(parms.sandboxPath);
		ArrayList<IShareable> shareableToCommit = new ArrayList<IShareable>(parms.resourcesToCheckIn.length);
		
		// One unit per requested path, plus spare units; the one-time share listing takes one of
		// them.
		monitor.setWorkRemaining(parms.resourcesToCheckIn.length + 6);
		IShare[] allShares = null;
		for(int i = 0; i < parms.resourcesToCheckIn.length; i++) {
			File file = sandboxPath.append(parms.resourcesToCheckIn[i]).toFile();
			if(!file.exists()) {
				throw new TeamRepositoryException(NLS.bind(Messages.CommitUtil_1, parms.resourcesToCheckIn[i]));
			}
			IShareable shareable = new Shareable(sandboxPath, new Path(parms.resourcesToCheckIn[i]), file.isDirectory());
			IShare share = shareable.getShare(monitor);
			if(share == null) {
				if(allShares == null) {
					// we need a list of all the IShares
					ISandbox sandbox = SharingManager.getInstance().getSandbox(sandboxPath, true);
					allShares = sandbox.allShares(monitor.newChild(1));
				}
				for(IShare child : allShares) {
					ISharingDescriptor desc = child.getSharingDescriptor();
					// A null component accepts shares of any component.
					if(component == null || component.sameItemId(desc.getComponent())) {
						if(shareable.getLocalPath().isPrefixOf(child.getPath()))
							shareableToCommit.add(child.getShareable());
					}
				}
			} else {
				shareableToCommit.add(shareable);
			}
		}
		// make sure the ignore manager is up to date
		monitor.setWorkRemaining(5);
		// Refreshes ignore state for only the collected shareables, so the check-in sees current
		// ignore rules.
		SharingManager.getInstance().getIgnoreManager().flushInAbsenceOfEvents(shareableToCommit, monitor.newChild(1));
		// TODO: Should I do this even if dto specifies specific changes?
		
		IShareable[] shareables = shareableToCommit.toArray(new IShareable[shareableToCommit.size()]);
		IChangeSetHandle changeSet = parms.getChangeSetHandle();
		commitOp.requestCheckin(shareables, changeSet, getComment(parms), monitor.newChild(4));
	}
	
	/**
	 * Explicit paths take precedence: when resourcesToCheckIn is non-empty, versionablesToCheckIn
	 * is not read at all. Otherwise ignore state is flushed for everything, pending changes are
	 * indexed by item ID, and only requested IDs that have a pending change are kept. IDs with no
	 * pending change are skipped silently. The budget of 5 goes all to the path branch, or 1+3+1
	 * here.
	 */
	private static NewCheckInOperation getCommitOp(ParmsCheckInChanges parms, IWorkspaceConnection workspace,
			IComponentHandle component, CommitDilemmaHandler commitDilemmaHandler, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		NewCheckInOperation commitOp = new NewCheckInOperation(commitDilemmaHandler);
		SubMonitor subMonitor = SubMonitor.convert(monitor, 5);
		
		if(parms.resourcesToCheckIn != null && parms.resourcesToCheckIn.length > 0) {
			configureCommitOpForPaths(parms, workspace, component, commitOp, subMonitor.newChild(5));
			return commitOp;
		}
		// make sure the ignore manager is up to date
		SharingManager.getInstance().getIgnoreManager().flushInAbsenceOfEvents(null, subMonitor.newChild(1));
		
		HashMap<UUID, ILocalChange> localChanges = getLocalChanges(workspace, component, subMonitor.newChild(3));
		// This branch reads versionablesToCheckIn.length, so that array must be non-null when no
		// paths are given.
		ArrayList<ILocalChange> changesToCheckIn = new ArrayList<ILocalChange>(parms.versionablesToCheckIn.length);
		for(int i = 0; i < parms.versionablesToCheckIn.length; i++ ) {
			ILocalChange change = localChanges.get(UUID.valueOf(parms.versionablesToCheckIn[i]));
			if(change != null)
				changesToCheckIn.add(change);
		}
		
		// If nothing matched, the operation is returned with no check-in requested, and running it
		// has nothing to commit.
		if(!changesToCheckIn.isEmpty()) {
			IChangeSetHandle changeSet = parms.getChangeSetHandle();
			commitOp.requestCheckin(workspace, component, changesToCheckIn.toArray(new ILocalChange[changesToCheckIn.size()]), changeSet, getComment(parms), subMonitor.newChild(1));
		}
		
		return commitOp;
	}

	private static String getComment(ParmsCheckInChanges parms) {
		// A missing comment becomes an empty string so the check-in always gets a non-null
		// comment.
		return parms.newChangeSetComment == null ? "" : parms.newChangeSetComment; //$NON-NLS-1$
	}

	/**
	 * For each sandbox loaded for this workspace and component, pending changes are synced first
	 * and then read, so the map reflects current disk state. Keys are the target item IDs. If two
	 * sandboxes report the same item, the later one overwrites the earlier. The budget is 10 for
	 * the sandbox lookup, then 10 per sandbox.
	 */
	private static HashMap<UUID, ILocalChange> getLocalChanges(IWorkspaceConnection workspace, IComponentHandle component, IProgressMonitor monitor) throws FileSystemClientException {
		HashMap<UUID,ILocalChange> result = new HashMap<UUID, ILocalChange>();
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Collection<ISandbox> sandboxes = FileSystemCore.getSharingManager().getSandboxes(new ConfigurationDescriptor(workspace, component), progress.newChild(10));
		progress.setWorkRemaining(10 * sandboxes.size());
		for(ISandbox sandbox : sandboxes) {
			ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
			lcm.syncPendingChanges(workspace.getContextHandle(), 
					component, sandbox, progress.newChild(10));
			for(ILocalChange change : lcm.getPendingChanges(workspace.getContextHandle(), component, sandbox)) {
				result.put(change.getTarget().getItemId(), change);
			}
		}
		return result;
	}
	
	/**
	 * Based on the commit and outOfSync dilemma handlers passed in and the backup dialemma handler, which takes a list of
	 * filePaths that were backed up, figure out the right CommitDilemmaHandler to return.
	 * 
	 * @param commitDilemmaHandlerParms
	 * @param oosDilemmaHandler
	 * @param backupDilemmaHandler
	 * @param lineDelimiterErrorsReported
	 */
	public static final CommitDilemmaHandler getCommitDilemmaHandler(final ParmsCommitDilemmaHandler commitDilemmaHandlerParms, OutOfSyncDilemmaHandler oosDilemmaHandler,
			BackupDilemmaHandler backupDilemmaHandler, List<LineDelimiterErrorDTO> lineDelimiterErrorsReported) {
		// With all three inputs null the stock handler is returned and lineDelimiterErrorsReported
		// is not used, so no line-delimiter failures get recorded.
		if(commitDilemmaHandlerParms == null && oosDilemmaHandler == null && backupDilemmaHandler == null)
			return CommitDilemmaHandler.getDefault();
		final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler;
		if(oosDilemmaHandler == null) {
			outOfSyncDilemmaHandler = OutOfSyncDilemmaHandler.getDefault();
		} else {
			outOfSyncDilemmaHandler = oosDilemmaHandler;
		}
		
		final BackupDilemmaHandler backupHandler;
		if(backupDilemmaHandler == null) {
			backupHandler = BackupDilemmaHandler.getDefault();
		} else {
			backupHandler = backupDilemmaHandler;
		}
		
		final ResourceUtil.LineDelimiterErrorHandler lineDelimiterErrorHandler;
		// Without commit parameters the line-delimiter handler gets a null inner handler, but it
		// is still given the list to record failures into.
		if(commitDilemmaHandlerParms == null)
			lineDelimiterErrorHandler = new ResourceUtil.LineDelimiterErrorHandler(null, lineDelimiterErrorsReported);
		else
			lineDelimiterErrorHandler = new ResourceUtil.LineDelimiterErrorHandler(commitDilemmaHandlerParms.lineDelimiterDilemmaHandler, lineDelimiterErrorsReported);
			
		// Composite handler: each query returns the resolved out-of-sync or backup handler, and
		// line-delimiter errors go to the handler built above.
		CommitDilemmaHandler commitDilemmaHandler = new CommitDilemmaHandler() {

			public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
				return outOfSyncDilemmaHandler;
			}

			@Override
			public int lineDelimiterErrors(IFailedUpload failedFile, IProgressMonitor monitor) throws FileSystemClientException {
				return lineDelimiterErrorHandler.lineDelimiterErrors(failedFile, monitor);
			}

			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return backupHandler;
			}
		};
		return commitDilemmaHandler;
	}
	
	/**
	 * With no parameters the code is 2, the same code getInstruction gives for "fail" or a null
	 * instruction.
	 */
	public static int getUncheckedInChangesInstruction(ParmsPendingChangesDilemmaHandler changeDilemmaHandlerParm) {
		int uncheckedInChangesInstruction = 2;
		if (changeDilemmaHandlerParm != null) {
				uncheckedInChangesInstruction = getInstruction(changeDilemmaHandlerParm.pendingChangesInstruction);
		}
		return uncheckedInChangesInstruction;
	}

	/**
	 * Case-sensitive mapping: "continue" gives 0, "cancel" gives 1, null or "fail" gives 2, "no"
	 * gives 3. Any other string throws IllegalArgumentException.
	 */
	private static int getInstruction(String instruction) {
		int uncheckedInChangesInstruction;
		if ("continue".equals(instruction)) {
				uncheckedInChangesInstruction = 0;
		} else if (instruction == null) {
				uncheckedInChangesInstruction = 2;
		} else if ("cancel".equals(instruction)) {
				uncheckedInChangesInstruction = 1;
		} else if ("fail".equals(instruction)) {
				uncheckedInChangesInstruction = 2;
		} else if ("no".equals(instruction)) {
				uncheckedInChangesInstruction = 3;
		} else {
				throw new IllegalArgumentException("The value of uncheckedInChangesInstruction must be one of cancel, continue, no or fail"); //$NON-NLS-1$
		}
		return uncheckedInChangesInstruction;
	}
	
	/**
	 * 
	 * @param pendingChangesDilemmaHandler if not null, its commitDilemmaHandler is passed on to getCommitDilemmaHandler with the other parms.
	 * @param outOfSyncDilemmaHandler
	 * @param backupDilemmaHandler
	 * @param lineDelimiterErrors
	 */
	public static CommitDilemmaHandler getCommitDilemmaHandler(ParmsPendingChangesDilemmaHandler pendingChangesDilemmaHandler, 
			OutOfSyncDilemmaHandler outOfSyncDilemmaHandler, BackupDilemmaHandler backupDilemmaHandler, List<LineDelimiterErrorDTO> lineDelimiterErrors) {
		if(pendingChangesDilemmaHandler == null) {
			// The cast picks the ParmsCommitDilemmaHandler overload, since a bare null would match
			// both overloads.
			return getCommitDilemmaHandler((ParmsCommitDilemmaHandler)null, outOfSyncDilemmaHandler, backupDilemmaHandler, lineDelimiterErrors);
		}
		// The nested commitDilemmaHandler may itself be null; the other overload handles that
		// case.
		return getCommitDilemmaHandler(pendingChangesDilemmaHandler.commitDilemmaHandler, outOfSyncDilemmaHandler, backupDilemmaHandler, lineDelimiterErrors);
	}
}
