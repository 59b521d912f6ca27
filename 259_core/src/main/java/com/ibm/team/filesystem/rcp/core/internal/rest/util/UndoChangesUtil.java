/*
 * Serves three kinds of request: undoing pending local changes, undoing chosen changes inside
 * checked-in change sets, and moving changes from their change sets into one target change set.
 * Each public entry point validates its parameters, collects what to act on, runs the operation
 * under a SubMonitor split, and returns a result DTO where one exists. Both undo paths build one
 * UndoDilemmaHandler from the result DTO's out-of-sync and shed-backup lists before any work
 * starts. After a local undo, the affected paths are refreshed, with nested paths pruned first.
 * After a relocation, the component sync model is refreshed.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChange;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.operations.UndoChangesOperation;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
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
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("restriction")
public class UndoChangesUtil {
	/**
	 * Request names passed to parms.validate, one for each public entry point.
	 */
	private static final String UNDO_CHECKEDIN_CHANGES_REQUEST = "postUndoCheckedInChanges";
	private static final String UNDO_LOCAL_CHANGES_REQUEST = "postUndoLocalChanges";
	private static final String RELOCATE_CHANGES_REQUEST = "postRelocateChanges";

	/**
	 * Undoes the designated local changes. Uses the undo change parameters and
	 * the changes found within the response to indicate to the invoking client if
	 * there was a problem that will need to be resolved before the changes can be
	 * undone.
	 * 
	 * @param parms
	 *            POST parameters for the various local changes to be removed.
	 * @param monitor
	 *            for progress.
	 * @throws TeamRepositoryException
	 *             for problems with the operation.
	 */
	public static UndoLocalChangesResultDTO undo(ParmsUndoLocalChanges parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Progress is split 10 for finding changes, 65 for undoing them and 25 for the refresh,
		// which sums to the 100 ticks set here.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		parms.validate(UNDO_LOCAL_CHANGES_REQUEST);
		UndoLocalChangesResultDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE
				.createUndoLocalChangesResultDTO();
		// The handler gets the result DTO's own out-of-sync and backup lists, so it must be built
		// from this result before the undo runs.
		UndoDilemmaHandler dilemmaHandler = getUndoDilemmaHandler(parms.outOfSyncInstructions,
				result.getOutOfSyncShares(), parms.backupDilemmaHandler, result.getBackedUpToShed());
		ILocalChange[] changesToUndo = findChangesToUndo(parms, progress.newChild(10));
		// With nothing matched, an empty result is returned and the change manager is never
		// called.
		if (changesToUndo.length == 0) {
			return result;
		}

		ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
		try {
			lcm.undoChanges(changesToUndo, dilemmaHandler, progress.newChild(65));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		} catch (OperationCanceledException e) {
			result.setCancelled(true);
		}
		// Refreshing uses the same array that was passed to undoChanges, so both old and new
		// locations of each change are rescanned.
		refreshLocalChanges(changesToUndo, progress.newChild(25));

		return result;
	}

	/**
	 * Gathers the original and resulting path of each change per sandbox, removes every path lying
	 * under another gathered path, then asks the local change manager to refresh the remaining
	 * shareables in one call.
	 */
	private static void refreshLocalChanges(ILocalChange[] changesToUndo, IProgressMonitor monitor) {
		ISharingManager sharingManager = FileSystemCore.getSharingManager();

		@SuppressWarnings("hiding")
		Comparator<String> comp = new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		};

		// Both maps use the same portable-string keys per sandbox; toRefresh chooses what to
		// refresh and folderHints says whether each entry is a folder.
		Map<ISandbox, TreeMap<String, IPath>> toRefresh = new HashMap<ISandbox, TreeMap<String, IPath>>();
		Map<ISandbox, Map<String, Boolean>> folderHints = new HashMap<ISandbox, Map<String, Boolean>>();
		for (ILocalChange chg : changesToUndo) {
			// The cast requires every change to be a LocalChange. The sandbox is found from
			// getCfaRoot(), and changes with no sandbox are skipped.
			ISandbox sandbox = sharingManager.getSandbox(((LocalChange) chg).getCfaRoot(), true);
			if (sandbox != null) {
				TreeMap<String, IPath> changesForRefresh = toRefresh.get(sandbox);
				if (changesForRefresh == null) {
					changesForRefresh = new TreeMap<String, IPath>(comp);
					toRefresh.put(sandbox, changesForRefresh);
				}
				Map<String, Boolean> folderHintsForSandbox = folderHints.get(sandbox);
				if (folderHintsForSandbox == null) {
					folderHintsForSandbox = new HashMap<String, Boolean>();
					folderHints.put(sandbox, folderHintsForSandbox);
				}

				// For a move, both the old and the new location are recorded. Equal paths share a
				// key, so only one entry remains.
				if (chg.getOriginalPath() != null) {
					changesForRefresh.put(chg.getOriginalPath().toPortableString(), chg.getOriginalPath());
					folderHintsForSandbox.put(chg.getOriginalPath().toPortableString(),
							chg.getTarget() instanceof IFolderHandle);
				}
				if (chg.getResultingPath() != null) {
					changesForRefresh.put(chg.getResultingPath().toPortableString(), chg.getResultingPath());
					folderHintsForSandbox.put(chg.getResultingPath().toPortableString(),
							chg.getTarget() instanceof IFolderHandle);
				}
			}
		}

		for (Entry<ISandbox, TreeMap<String, IPath>> entry : toRefresh.entrySet()) {
			ISandbox sandbox = entry.getKey();
			TreeMap<String, IPath> potentialRefreshes = entry.getValue();
			Iterator<Map.Entry<String, IPath>> pathIterator = potentialRefreshes.entrySet().iterator();

			while (pathIterator.hasNext()) {
				Map.Entry<String, IPath> pathEntry = pathIterator.next();
				IPath possibleChild = pathEntry.getValue();
				// headMap holds only the keys that sort before the current one, which are the only
				// places its ancestors can be. Example: with "/p", "/p/q" and "/p/q/r", "/p/q" is
				// dropped because of "/p", and "/p/q/r" is also dropped because "/p" still
				// precedes it.
				Iterator<IPath> otherPaths = potentialRefreshes.headMap(pathEntry.getKey()).values().iterator();

				while (otherPaths.hasNext()) {
					IPath path = otherPaths.next();
					// The sandbox's case sensitivity decides whether a prefix match ignores case.
					if (PathUtils.isPrefixOf(path, sandbox.isCaseSensitive(), possibleChild)) {
						// Removing through the entry-set iterator is the allowed way to shrink the
						// TreeMap during iteration, and later headMap views no longer include the
						// removed entry.
						pathIterator.remove();
						break;
					}
				}
			}
		}

		LocalChangeManager lcm = LocalChangeManager.getInstance();
		List<IShareable> shareables = new ArrayList<IShareable>();
		for (Entry<ISandbox, TreeMap<String, IPath>> entry : toRefresh.entrySet()) {
			ISandbox sandbox = entry.getKey();
			TreeMap<String, IPath> refreshes = entry.getValue();
			Map<String, Boolean> folderHintsForSandbox = folderHints.get(sandbox);
			for (Entry<String, IPath> pathEntry : refreshes.entrySet()) {
				// Every key left in refreshes was also put into folderHints, so the hint is never
				// null here.
				Boolean hint = folderHintsForSandbox.get(pathEntry.getKey());
				shareables.add(sandbox.findShareable(pathEntry.getValue(), hint.booleanValue()));
			}
		}
		try {
			// A FileSystemClientException from the refresh is not propagated, so the undo result
			// is still returned.
			lcm.refreshChanges(shareables, monitor);
		} catch (FileSystemClientException e) {
		}
	}

	/**
	 * Groups the requested versionable item ids by sandbox, then by ConfigurationDescriptor built
	 * from repository, workspace and component. For each group it keeps the sandbox's pending
	 * changes whose target item id was requested.
	 */
	private static ILocalChange[] findChangesToUndo(ParmsUndoLocalChanges parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ISharingManager sharingManager = FileSystemCore.getSharingManager();

		HashMap<ISandbox, HashMap<ConfigurationDescriptor, HashSet<UUID>>> changesToUndo = new HashMap<ISandbox, HashMap<ConfigurationDescriptor, HashSet<UUID>>>();
		for (ParmsUndoLocalChangesRequest request : parms.undoRequests) {
			ITeamRepository repo = CommonUtil.getTeamRepository(request.workspace.repositoryUrl);
			IWorkspaceHandle workspace = request.workspace.getWorkspaceHandle();
			IComponentHandle component = request.getComponentHandle();
			ISandbox sandbox = sharingManager.getSandbox(new Path(request.sandboxPath), true);
			// A request with an unknown sandbox path ends the loop, so that request and every
			// later request are not processed.
			if (sandbox == null) {
				break;
			}

			HashMap<ConfigurationDescriptor, HashSet<UUID>> changesToUndoForSandbox = changesToUndo.get(sandbox);
			if (changesToUndoForSandbox == null) {
				changesToUndoForSandbox = new HashMap<ConfigurationDescriptor, HashSet<UUID>>();
				changesToUndo.put(sandbox, changesToUndoForSandbox);
			}
			// Requests for the same repository, workspace and component in one sandbox share an id
			// set when their descriptors compare equal as map keys.
			ConfigurationDescriptor descriptor = new ConfigurationDescriptor(repo.getId(), repo.getRepositoryURI(),
					workspace, component);
			HashSet<UUID> changes = changesToUndoForSandbox.get(descriptor);
			if (changes == null) {
				changes = new HashSet<UUID>();
				changesToUndoForSandbox.put(descriptor, changes);
			}

			// Each id string goes through UUID.valueOf, and ids repeated across requests collapse
			// in the HashSet.
			for (String versionableItemId : request.versionableItemIds) {
				changes.add(UUID.valueOf(versionableItemId));
			}
		}

		ILocalChangeManager lcm = sharingManager.getLocalChangeManager();
		ArrayList<ILocalChange> toUndo = new ArrayList<ILocalChange>();
		for (Entry<ISandbox, HashMap<ConfigurationDescriptor, HashSet<UUID>>> entry : changesToUndo.entrySet()) {
			ISandbox sandbox = entry.getKey();
			HashMap<ConfigurationDescriptor, HashSet<UUID>> changesToUndoInSandbox = entry.getValue();
			for (Entry<ConfigurationDescriptor, HashSet<UUID>> entryToUndo : changesToUndoInSandbox.entrySet()) {
				ConfigurationDescriptor descriptor = entryToUndo.getKey();
				HashSet<UUID> versionableItemIds = entryToUndo.getValue();
				// Pending changes are asked for per connection, component and sandbox, and only
				// those whose target is in the requested set are kept.
				for (ILocalChange localChange : lcm.getPendingChanges(descriptor.connectionHandle,
						descriptor.componentHandle, sandbox)) {
					if (versionableItemIds.contains(localChange.getTarget().getItemId())) {
						toUndo.add(localChange);
					}
				}
			}
		}

		return toUndo.toArray(new ILocalChange[toUndo.size()]);
	}

	/**
	 * Undoes a set of requested change sets. Uses the undo change parameters and
	 * the changes found within the response to indicate to the invoking client if
	 * there was a problem that will need to be resolved before the changes can be
	 * undone.
	 * 
	 * <p>
	 * For each change set the set of changes specified are undone. The set of
	 * changes to undo for the change set specifies the versionable item ids for
	 * changes that should be undone. Those that are not specified are not undone.
	 * 
	 * @param parms
	 *            the changes to back out.
	 * @param monitor
	 *            for progress.
	 * @throws TeamRepositoryException
	 *             for problems with removing the changes.
	 */
	public static UndoCheckedInChangesResultDTO undo(ParmsUndoCheckedInChanges parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Progress is split 10 for preparing the operation and 90 for running it.
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		parms.validate(UNDO_CHECKEDIN_CHANGES_REQUEST);

		UndoCheckedInChangesResultDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE
				.createUndoCheckedInChangesResultDTO();
		UndoDilemmaHandler dilemmaHandler = getUndoDilemmaHandler(parms.outOfSyncInstructions,
				result.getOutOfSyncShares(), parms.backupDilemmaHandler, result.getBackedUpToShed());

		UndoChangesOperation undoOperation = prepareUndoOperation(parms, dilemmaHandler, progress.newChild(10));
		// A null operation means no requested change matched any fetched change set, so an empty
		// result is returned.
		if (undoOperation == null) {
			return result;
		}

		try {
			undoOperation.run(progress.newChild(90));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		} catch (OperationCanceledException e) {
			// As with local undo, cancellation sets the result flag instead of failing the
			// request.
			result.setCancelled(true);
		}
		return result;
	}

	/**
	 * Returns an anonymous handler whose two delegates are created once, when it is constructed.
	 * The out-of-sync handler is given the same backup handler, so both report backups the same
	 * way.
	 */
	private static UndoDilemmaHandler getUndoDilemmaHandler(final ParmsOutOfSyncInstructions outOfSyncInstructions,
			final List<ShareDTO> outOfSyncShares, final ParmsBackupDilemmaHandler backupInstructions,
			final List<BackupInShedDTO> backedUpInShed) {
		UndoDilemmaHandler undoDilemmaHandler = new UndoDilemmaHandler() {
			final BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(backupInstructions,
					backedUpInShed);
			final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler = VerifyOutOfSyncUtil
					.getOutOfSyncDilemmaHandler(outOfSyncInstructions, outOfSyncShares, backupDilemmaHandler);

			@Override
			public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
				return outOfSyncDilemmaHandler;
			}

			@Override
			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return backupDilemmaHandler;
			}};
		return undoDilemmaHandler;
	}

	/**
	 * Builds a map from change-set id to requested versionable ids, fetches the full change sets,
	 * and adds each one's matching changes to a new UndoChangesOperation. Returns null when
	 * nothing matched, so callers can skip running it.
	 */
	private static UndoChangesOperation prepareUndoOperation(ParmsUndoCheckedInChanges parms,
			UndoDilemmaHandler dilemmaHandler, IProgressMonitor monitor) throws TeamRepositoryException {
		// Progress is split 10 for the workspace connection and 90 for fetching change sets.
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		ITeamRepository repo = CommonUtil.getTeamRepository(parms.workspace.repositoryUrl);
		IWorkspaceConnection workspace = parms.workspace.getWorkspaceConnection(progress.newChild(10));

		UndoChangesOperation op = new UndoChangesOperation(workspace, dilemmaHandler);
		// Entries naming the same change set merge their versionable ids under that change set's
		// id.
		HashMap<UUID, HashSet<UUID>> changes = new HashMap<UUID, HashSet<UUID>>();

		List<IChangeSetHandle> csHandles = new ArrayList<IChangeSetHandle>(parms.changesToUndo.length);
		for (ParmsUndoChanges changesToUndoParm : parms.changesToUndo) {
			IChangeSetHandle changeSet = CommonUtil.createChangeSetHandle(repo, changesToUndoParm.changeSetItemId);
			csHandles.add(changeSet);

			HashSet<UUID> versionableItemIds = changes.get(changeSet.getItemId());
			if (versionableItemIds == null) {
				versionableItemIds = new HashSet<UUID>();
				changes.put(changeSet.getItemId(), versionableItemIds);
			}

			for (String versionableToUndo : changesToUndoParm.versionableItemIds) {
				versionableItemIds.add(UUID.valueOf(versionableToUndo));
			}
		}

		boolean undo = false;
		// The index i below pairs each fetched element with csHandles by position, so a null
		// element means the handle at that position did not resolve.
		List<IChangeSet> changeSets = repo.itemManager().fetchCompleteItems(csHandles, 0,
				progress.newChild(90));
		int i = 0;
		for (IChangeSet changeSet : changeSets) {
			try {
				if (changeSet == null) {
					// The message gives the position i and the item id of the change set that was
					// not found.
					throw new IllegalArgumentException(
							NLS.bind("Change set {0} with item id: {1} does not exist", i, //$NON-NLS-1$
									new Object[] { csHandles.get(i).getItemId().getUuidValue() }));
				}

				HashSet<UUID> versionableItemIds = changes.get(changeSet.getItemId());
				ArrayList<IChange> changesToUndoInSet = new ArrayList<IChange>(versionableItemIds.size());
				for (IChange change : changeSet.changes()) {
					// Only changes whose item id was requested are undone; the other changes in
					// the set are left alone.
					if (versionableItemIds.contains(change.item().getItemId())) {
						changesToUndoInSet.add(change);
					}
				}
				// Change sets with no matching change are not added, and undo becomes true once
				// any set contributes.
				if (!changesToUndoInSet.isEmpty()) {
					op.addChangesToUndo(changeSet, changesToUndoInSet);
					undo = true;
				}

			} finally {
				// Incrementing in finally keeps i equal to the position of the current change set
				// in csHandles.
				++i;
			}
		}

		return undo ? op : null;
	}

	/**
	 * Find the versionable items for the changes to be relocated and then relocate
	 * the changes to the target change set. If no target change set is specified
	 * then the changes will all be moved into a new change set.
	 * 
	 * @throws TeamRepositoryException
	 *             for problems with the invocation.
	 */
	public static void relocateChanges(ParmsRelocateChanges parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Progress is split 5 for the connection, 20 for finding changes, 65 for relocating and 10
		// for the sync refresh.
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		parms.validate(RELOCATE_CHANGES_REQUEST);

		List<IChangeSetHandle> sourceChangeSets = new ArrayList<IChangeSetHandle>();
		List<IVersionableHandle> itemsToMove = new ArrayList<IVersionableHandle>();
		List<IChangeSetHandle> targetChangeSets = new ArrayList<IChangeSetHandle>();
		IWorkspaceConnection workspaceConnection = parms.workspace.getWorkspaceConnection(progress.newChild(5));

		findChangesToRelocate(parms, workspaceConnection, sourceChangeSets, itemsToMove, targetChangeSets,
				progress.newChild(20));
		// findChangesToRelocate throws for any unresolved item, so this list is empty only when no
		// changes were requested.
		if (!itemsToMove.isEmpty()) {
			workspaceConnection.relocateChanges(targetChangeSets, itemsToMove, sourceChangeSets, progress.newChild(65));
			try {
				// The component sync model is refreshed only after a relocation that moved
				// something.
				ComponentSyncModel.getInstance().refresh(true, progress.newChild(10));
			} catch (FileSystemClientException e) {
				throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
			}
		}
	}

	/**
	 * Fills three parallel lists, in which position i of sourceChangeSets, itemsToMove and
	 * targetChangeSets together describe one move. All source change sets must belong to one
	 * component, which is also where a new target change set is created.
	 */
	private static void findChangesToRelocate(ParmsRelocateChanges parms, IWorkspaceConnection workspaceConnection,
			List<IChangeSetHandle> sourceChangeSets, List<IVersionableHandle> itemsToMove,
			List<IChangeSetHandle> targetChangeSets, IProgressMonitor monitor) throws TeamRepositoryException {
		// Progress is split 50 for fetching change sets and 50 for creating a target change set.
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		ITeamRepository repo = workspaceConnection.teamRepository();

		List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>(parms.changesToRelocate.length);
		for (ParmsChangesToRelocate changeToRelocate : parms.changesToRelocate) {
			changeSetHandles.add(CommonUtil.createChangeSetHandle(repo, changeToRelocate.changeSetItemId));
		}

		List<IChangeSet> changeSets = repo.itemManager().fetchCompleteItems(changeSetHandles, 0,
				progress.newChild(50));

		IComponentHandle componentHandle = null;
		Map<UUID, Map<UUID, IVersionableHandle>> versionablesInChangeSets = new HashMap<UUID, Map<UUID, IVersionableHandle>>();
		// Positions in changeSets match positions in parms.changesToRelocate, because one handle
		// was created for each entry in order.
		for (int i = 0; i < parms.changesToRelocate.length; i++) {
			IChangeSet changeSet = changeSets.get(i);
			if (changeSet == null) {
				throw new IllegalArgumentException(
						NLS.bind("Change set {0} does not exist", changeSetHandles.get(i).getItemId().toString())); //$NON-NLS-1$
			}
			// The first change set fixes the component, and any later one from another component
			// rejects the whole request.
			if (componentHandle == null) {
				componentHandle = changeSet.getComponent();
			} else if (!componentHandle.sameItemId(changeSet.getComponent())) {
				throw new IllegalArgumentException(
						"The changes to be moved must all be from change sets within the same component"); //$NON-NLS-1$
			}

			// A change set named by several entries is indexed once. Its changes are mapped from
			// versionable item id to the changed item's handle.
			Map<UUID, IVersionableHandle> versionablesInChangeSet = versionablesInChangeSets.get(changeSet.getItemId());
			if (versionablesInChangeSet == null) {
				versionablesInChangeSet = new HashMap<UUID, IVersionableHandle>();
				versionablesInChangeSets.put(changeSet.getItemId(), versionablesInChangeSet);
				for (IChange change : changeSet.changes()) {
					versionablesInChangeSet.put(change.item().getItemId(), change.item());
				}
			}
		}

		for (int i = 0; i < parms.changesToRelocate.length; i++) {
			// The lookup uses the requested change-set id, which equals the fetched set's item id
			// that was used as the key above.
			Map<UUID, IVersionableHandle> versionablesInChangeSet = versionablesInChangeSets
					.get(UUID.valueOf(parms.changesToRelocate[i].changeSetItemId));
			IVersionableHandle handle = versionablesInChangeSet
					.get(UUID.valueOf(parms.changesToRelocate[i].versionableItemId));
			// A versionable that is not in the named change set fails the request before anything
			// is moved.
			if (handle == null) {
				throw new TeamRepositoryException(Messages.UndoChangesUtil_0);
			}
			sourceChangeSets.add(changeSetHandles.get(i));
			itemsToMove.add(handle);
		}

		if (!itemsToMove.isEmpty()) {
			IChangeSetHandle targetChangeSet;
			// A null or blank target id makes a new change set in the shared component. Otherwise
			// a handle is made from the id without fetching it.
			if (parms.targetChangeSetItemId == null || parms.targetChangeSetItemId.trim().length() == 0) {
				targetChangeSet = workspaceConnection.createChangeSet(componentHandle, "", true, //$NON-NLS-1$
						progress.newChild(50));
			} else {
				targetChangeSet = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(repo,
						UUID.valueOf(parms.targetChangeSetItemId), null);
			}

			// The target is repeated once per source, so all three lists have the same length;
			// three requested changes give three copies of one target handle.
			for (int i = 0; i < sourceChangeSets.size(); i++) {
				targetChangeSets.add(targetChangeSet);
			}
		}
	}
}
