/*
 * Serves three requests: undoing pending local changes, undoing changes already checked into
 * change sets, and moving checked-in changes into another change set. Both undo paths first build
 * one UndoDilemmaHandler that writes out-of-sync shares and shed backups into the result DTO's
 * lists. They then group the requested versionable item ids by sandbox and configuration, or by
 * change set, and keep only the live changes whose item ids match. Cancellation during an undo
 * sets the result's cancelled flag and is not rethrown, and FileSystemClientException is wrapped
 * in TeamRepositoryException. Relocation fills three index-aligned lists, passes them to the
 * workspace connection, then refreshes the component sync model.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.operations.UndoChangesOperation;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UndoDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBackupDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangesToRelocate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsOutOfSyncInstructions;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRelocateChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUndoChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUndoCheckedInChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUndoLocalChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUndoLocalChangesRequest;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoCheckedInChangesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoLocalChangesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Stateless holder of static methods; nothing is shared between calls except the singletons it
 * reaches through FileSystemCore and ComponentSyncModel.
 */
public class UndoChangesUtil {

	private static final String UNDO_CHECKEDIN_CHANGES_REQUEST = "postUndoCheckedInChanges"; //$NON-NLS-1$
	private static final String UNDO_LOCAL_CHANGES_REQUEST = "postUndoLocalChanges"; //$NON-NLS-1$
	private static final String RELOCATE_CHANGES_REQUEST = "postRelocateChanges"; //$NON-NLS-1$

	/***
	 * 
	 * @param parms The parameters containing a list of local changes to undo in various configurations
	 * @param progress The progress monitor
	 * @throws TeamRepositoryException Thrown if there are errors communicating with the repository
	 */
	public static UndoLocalChangesResultDTO undo(ParmsUndoLocalChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
		// Of the 100 units, 10 go to finding changes and 65 to the undo itself.
		SubMonitor monitor = SubMonitor.convert(progress, 100);

		// The result is created before the handler so the handler can add to its out-of-sync and
		// backed-up lists during the undo; the same object is returned on every normal exit.
		UndoLocalChangesResultDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createUndoLocalChangesResultDTO();

		// Setup dilemma handler for undo
		UndoDilemmaHandler dilemmaHandler = getUndoDilemmaHandler(parms.outOfSyncInstructions, result.getOutOfSyncShares(), parms.backupDilemmaHandler,
				result.getBackedUpToShed());

		// Find the changes to undo
		ILocalChange[] changesToUndo = findChangesToUndo(parms, monitor.newChild(10));
		// When no requested item matched a pending change, the empty result is returned and the
		// change manager is never called.
		if (changesToUndo.length == 0)
			return result;

		// Do the undo
		ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
		try {
			lcm.undoChanges(changesToUndo, dilemmaHandler, monitor.newChild(65));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		} catch (OperationCanceledException e) {
			// The caller learns of a cancel only through this flag; the method still returns
			// normally.
			result.setCancelled(true);
		}

		return result;
	}

	/**
	 * From the request, finds all pending changes to be undone
	 * @param parms The parameters containing a list of local changes to undo in various configurations
	 * @param progress The progress monitor
	 * @throws TeamRepositoryException Thrown if there are errors communicating with the repository
	 */
	private static ILocalChange[] findChangesToUndo(ParmsUndoLocalChanges parms, IProgressMonitor progress) throws TeamRepositoryException {

		ISharingManager sharingManager = FileSystemCore.getSharingManager();

		// Two-level grouping, sandbox to configuration to item ids, so pending changes are fetched
		// once per configuration. Requests whose descriptors are equal share one set, and the set
		// absorbs repeated ids.
		HashMap<ISandbox, HashMap<ConfigurationDescriptor, HashSet<UUID>>> changesToUndo = new HashMap<ISandbox, HashMap<ConfigurationDescriptor, HashSet<UUID>>>();
		for (ParmsUndoLocalChangesRequest request : parms.undoRequests) {
			ITeamRepository repo = CommonUtil.getTeamRepository(request.workspace.repositoryUrl);
			IWorkspaceHandle workspace = request.workspace.getWorkspaceHandle();
			IComponentHandle component = request.getComponentHandle();

			ISandbox sandbox = sharingManager.getSandbox(new Path(request.sandboxPath), true);
			if (sandbox == null)
				break;
			
			HashMap<ConfigurationDescriptor, HashSet<UUID>> changesToUndoForSandbox = changesToUndo.get(sandbox);
			if (changesToUndoForSandbox == null) {
				changesToUndoForSandbox = new HashMap<ConfigurationDescriptor, HashSet<UUID>>();
				changesToUndo.put(sandbox, changesToUndoForSandbox);
			}
			// The descriptor combines the repository id and URI with the workspace and component
			// handles, and later supplies the connection and component for getPendingChanges.
			ConfigurationDescriptor descriptor = new ConfigurationDescriptor(repo.getId(), repo.getRepositoryURI(), workspace, component);
			HashSet<UUID> changes = changesToUndoForSandbox.get(descriptor);
			if (changes == null) {
				changes = new HashSet<UUID>();
				changesToUndoForSandbox.put(descriptor, changes);
			}
			for (String versionableItemId : request.versionableItemIds) {
				changes.add(UUID.valueOf(versionableItemId));
			}
		}
		
		ILocalChangeManager lcm = sharingManager.getLocalChangeManager();
		ArrayList<ILocalChange> toUndo = new ArrayList<ILocalChange>();
		
		for (Map.Entry<ISandbox, HashMap<ConfigurationDescriptor, HashSet<UUID>>> entry : changesToUndo.entrySet()) {
			ISandbox sandbox = entry.getKey();
			HashMap<ConfigurationDescriptor, HashSet<UUID>> changesToUndoInSandbox = entry.getValue();
			for (Map.Entry<ConfigurationDescriptor, HashSet<UUID>> entryToUndo : changesToUndoInSandbox.entrySet()) {
				ConfigurationDescriptor descriptor = entryToUndo.getKey();
				HashSet<UUID> versionableItemIds = entryToUndo.getValue();
				
				// Fetches every pending change for this workspace, component and sandbox and keeps
				// those whose target item id was requested. For example, with requested ids {A, B}
				// and pending changes on A and C, only A is undone; B is dropped silently.
				ILocalChange[] localChanges = lcm.getPendingChanges(descriptor.connectionHandle, descriptor.componentHandle, sandbox);
				for (ILocalChange localChange : localChanges) {
					if (versionableItemIds.contains(localChange.getTarget().getItemId())) {
						toUndo.add(localChange);
					}
				}
			}
		}
		
		// Order follows HashMap iteration, so it is not the order of the requests.
		return toUndo.toArray(new ILocalChange[toUndo.size()]);
	}

	/** 
	 * @param parms The parameters containing a list of checked-in changes to undo
	 * @param progress The progress monitor
	 * @throws TeamRepositoryException Thrown if error communicating with repository
	 */
	public static UndoCheckedInChangesResultDTO undo(ParmsUndoCheckedInChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
		// 10 units for preparing the operation, which fetches the change sets, and 90 for running
		// it.
		SubMonitor monitor = SubMonitor.convert(progress, 100);

		UndoCheckedInChangesResultDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createUndoCheckedInChangesResultDTO();

		// Handle dilemmas
		UndoDilemmaHandler dilemmaHandler = getUndoDilemmaHandler(parms.outOfSyncInstructions, result.getOutOfSyncShares(), parms.backupDilemmaHandler,
				result.getBackedUpToShed());

		// Prepare undo operation
		UndoChangesOperation undoOperation = prepareUndoOperation(parms, dilemmaHandler, monitor.newChild(10));
		// A null operation means none of the requested items appeared in its change set, so
		// nothing is run and an empty result is returned.
		if (undoOperation == null)
			return result;

		// Do the undo
		try {
			undoOperation.run(monitor.newChild(90));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		} catch (OperationCanceledException e) {
			result.setCancelled(true);
		}

		return result;
	}

	/**
	 * Creates the dilemma handler for the undo
	 */
	private static UndoDilemmaHandler getUndoDilemmaHandler(final ParmsOutOfSyncInstructions outOfSyncInstructions, final List<ShareDTO> outOfSyncShares,
			final ParmsBackupDilemmaHandler backupInstructions, final List<BackupInShedDTO> backedUpInShed) {
		// Anonymous handler whose instance initializer builds the backup handler first, because
		// the out-of-sync handler is created with it as an argument; both are then fixed for the
		// handler's lifetime.
		UndoDilemmaHandler undoDilemmaHandler = new UndoDilemmaHandler() {

			final BackupDilemmaHandler backupDilemmaHandler;
			final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler;

			{
				this.backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(backupInstructions, backedUpInShed);
				this.outOfSyncDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(outOfSyncInstructions, outOfSyncShares, backupDilemmaHandler);
			}

			public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
				return outOfSyncDilemmaHandler;
			}

			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return backupDilemmaHandler;
			}
		};
		return undoDilemmaHandler;
	}

	/**
	 * Prepares an instance of <code>UndoChangesOperation</code> for undoing the given checked-in changes
	 */
	private static UndoChangesOperation prepareUndoOperation(ParmsUndoCheckedInChanges parms, UndoDilemmaHandler dilemmaHandler, IProgressMonitor progress)
			throws TeamRepositoryException {
		// 10 units for opening the workspace connection and 90 for fetching the change sets.
		SubMonitor monitor = SubMonitor.convert(progress, 100);

		ITeamRepository repo = CommonUtil.getTeamRepository(parms.workspace.repositoryUrl);

		IWorkspaceConnection workspace = parms.workspace.getWorkspaceConnection(monitor.newChild(10));

		UndoChangesOperation op = new UndoChangesOperation(workspace, dilemmaHandler);

		// Maps each change set id to the versionable ids to undo in it; entries that repeat a
		// change set merge into one set.
		HashMap<UUID, HashSet<UUID>> changes = new HashMap<UUID, HashSet<UUID>>();
		// One handle per request entry, kept in request order, so position i of the fetched list
		// corresponds to csHandles.get(i) in the error message below.
		List<IChangeSetHandle> csHandles = new ArrayList<IChangeSetHandle>(parms.changesToUndo.length);
		for (ParmsUndoChanges changesToUndo : parms.changesToUndo) {
			IChangeSetHandle changeSet = CommonUtil.createChangeSetHandle(repo, changesToUndo.changeSetItemId);
			csHandles.add(changeSet);

			HashSet<UUID> versionableItemIds = changes.get(changeSet.getItemId());
			if (versionableItemIds == null) {
				versionableItemIds = new HashSet<UUID>();
				changes.put(changeSet.getItemId(), versionableItemIds);
			}
			for (String versionableToUndo : changesToUndo.versionableItemIds) {
				versionableItemIds.add(UUID.valueOf(versionableToUndo));
			}
		}

		boolean undo = false;
		int i = 0;
		// A null element in the fetched list is treated as a change set that does not exist, which
		// aborts the whole preparation before anything is undone.
		List<IChangeSet> changeSets = repo.itemManager().fetchCompleteItems(csHandles, 0, monitor.newChild(90));
		for (IChangeSet changeSet : changeSets) {
			// The reported index is zero-based and counts request entries, not distinct change
			// sets.
			if (changeSet == null)
				throw new IllegalArgumentException(NLS.bind("Change set {0} with item id: {1} does not exist", Integer.valueOf(i), csHandles.get(i).getItemId().getUuidValue()));

			HashSet<UUID> versionableItemIds = changes.get(changeSet.getItemId());
			ArrayList<IChange> changesToUndoInSet = new ArrayList<IChange>(versionableItemIds.size());
			// Only changes in the change set whose item id was requested are kept; requested ids
			// absent from the set are ignored.
			for (IChange change : changeSet.changes()) {
				if (versionableItemIds.contains(change.item().getItemId()))
					changesToUndoInSet.add(change);
			}
			// A change set is added only if at least one of its changes matched, and the flag
			// records whether any was added at all.
			if (!changesToUndoInSet.isEmpty()) {
				op.addChangesToUndo(changeSet, changesToUndoInSet);
				undo = true;
			}
			i++;
		}

		return undo ? op : null;
	}

	/**
	 * @param parms the parameters containing information about the changes to be moved to a new/different changeset
	 * @param progress the progress monitor
	 * @throws TeamRepositoryException thrown if there are errors communicating with the repository
	 */
	public static void relocateChanges(ParmsRelocateChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
		// Progress is split as 5 for the connection, 20 for collecting the changes, 65 for the
		// relocation and 10 for the refresh.
		SubMonitor monitor = SubMonitor.convert(progress, 100);

		List<IChangeSetHandle> sourceChangeSets = new ArrayList<IChangeSetHandle>();
		List<IVersionableHandle> itemsToMove = new ArrayList<IVersionableHandle>();
		List<IChangeSetHandle> targetChangeSets = new ArrayList<IChangeSetHandle>();

		IWorkspaceConnection workspaceConnection = parms.workspace.getWorkspaceConnection(monitor.newChild(5));
		findChangesToRelocate(parms, workspaceConnection, sourceChangeSets, itemsToMove, targetChangeSets, monitor.newChild(20));
		// With nothing to move, neither the server relocation nor the sync refresh runs.
		if (itemsToMove.isEmpty()) {
			return;
		}

		// The three lists are parallel: entry i moves itemsToMove[i] from sourceChangeSets[i] to
		// targetChangeSets[i].
		workspaceConnection.relocateChanges(targetChangeSets, itemsToMove, sourceChangeSets, monitor.newChild(65));

		try {
			// The component sync model is refreshed after the move, and its
			// FileSystemClientException is wrapped like the others.
			ComponentSyncModel.getInstance().refresh(true, monitor.newChild(10));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		}
	}

	/**
	 * @param parms the parameters containing information about the changes to be moved to a new/different changeset
	 * @param workspaceConnection the workspace connection
	 * @param sourceChangeSets [output] list of source change sets which correspond to the change sets containing the files that are being moved
	 * @param itemsToMove [output] list of change item handles to be moved 
	 * @param targetChangeSets [output] list of target change sets
	 * @param progress the progress monitor
	 * @throws TeamRepositoryException if there are errors communicating with the repository
	 */
	private static void findChangesToRelocate(ParmsRelocateChanges parms, IWorkspaceConnection workspaceConnection, List<IChangeSetHandle> sourceChangeSets,
			List<IVersionableHandle> itemsToMove, List<IChangeSetHandle> targetChangeSets, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);

		ITeamRepository repo = workspaceConnection.teamRepository();

		// Build a list of all change sets that need to be fetched
		List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>(parms.changesToRelocate.length);
		for (ParmsChangesToRelocate changeToRelocate : parms.changesToRelocate) {
			changeSetHandles.add(CommonUtil.createChangeSetHandle(repo, changeToRelocate.changeSetItemId));
		}

		List<IChangeSet> changeSets = repo.itemManager().fetchCompleteItems(changeSetHandles, 0, monitor.newChild(50));

		IComponentHandle componentHandle = null;
		Map<UUID, Map<UUID, IVersionableHandle>> versionablesInChangeSets = new HashMap<UUID, Map<UUID, IVersionableHandle>>();

		for (int i = 0; i < parms.changesToRelocate.length; i++) {
			IChangeSet changeSet = changeSets.get(i);
			if (changeSet == null)
				throw new IllegalArgumentException(NLS.bind("Change set {0} does not exist", changeSetHandles.get(i).getItemId().toString()));
			// The first change set fixes the component. Every later one must share its item id,
			// since a newly created target change set is made in that component.
			if (componentHandle == null) {
				componentHandle = changeSet.getComponent();
			} else if (!componentHandle.sameItemId(changeSet.getComponent())) {
				throw new IllegalArgumentException("The changes to be moved must all be from change sets within the same component");
			}

			// Each distinct change set has its changes indexed once by versionable item id, even
			// when several request entries name it.
			Map<UUID, IVersionableHandle> versionablesInChangeSet = versionablesInChangeSets.get(changeSet.getItemId());
			if (versionablesInChangeSet == null) {
				versionablesInChangeSet = new HashMap<UUID, IVersionableHandle>();
				versionablesInChangeSets.put(changeSet.getItemId(), versionablesInChangeSet);

				for (IChange change : changeSet.changes()) {
					versionablesInChangeSet.put(change.item().getItemId(), change.item());
				}
			}
		}

		// Fill in the arrays for relocation
		for (int i = 0; i < parms.changesToRelocate.length; i++) {
			// Lookup uses the requested change set id, which equals the fetched change set's item
			// id used as the key above.
			Map<UUID, IVersionableHandle> versionablesInChangeSet = versionablesInChangeSets.get(UUID.valueOf(parms.changesToRelocate[i].changeSetItemId));
			IVersionableHandle handle = versionablesInChangeSet.get(UUID.valueOf(parms.changesToRelocate[i].versionableItemId));
			// A requested item that has no change in the named change set stops the whole request
			// before any list is passed to the relocation.
			if (handle == null) {
				throw new TeamRepositoryException(Messages.UndoChangesUtil_0);
			}
			// The source handle is added once per moved item, so a change set giving up three
			// items appears three times.
			sourceChangeSets.add(changeSetHandles.get(i));
			itemsToMove.add(handle);
		}

		// Only reached when no changes were requested, which also leaves componentHandle null, so
		// returning here avoids creating a change set without a component.
		if (itemsToMove.isEmpty())
			return;

		IChangeSetHandle targetChangeSet;
		// A null, empty or whitespace-only target id creates a new change set with an empty
		// comment in the shared component. Any other id becomes a handle directly, without
		// checking that the change set exists.
		if (parms.targetChangeSetItemId == null || parms.targetChangeSetItemId.trim().length() == 0) {
			targetChangeSet = workspaceConnection.createChangeSet(componentHandle, "" /*no comment*/, true, monitor.newChild(50)); //$NON-NLS-1$
		} else {
			targetChangeSet = (IChangeSetHandle)IChangeSet.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(parms.targetChangeSetItemId), null);
		}

		// The same target is repeated once per source entry to keep the lists aligned; three items
		// to move give three copies of one target handle.
		for (int i = 0; i < sourceChangeSets.size(); i++) {
			targetChangeSets.add(targetChangeSet);
		}
	}
}
