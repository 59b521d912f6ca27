/*
 * Removes snapshots from their owning workspaces after the user confirms, working either on the
 * current workbench selection or on lists passed in by other code. For raw snapshot entries, a
 * queued repository operation first resolves each owning workspace and then hands a combined list
 * of SnapshotWrapper objects back to deleteSnapshots on the display thread. deleteSnapshots warns
 * and stops when any snapshot has no workspace, and otherwise asks for confirmation. It then
 * queues a second operation that fetches the owners again and stops with a warning if any is gone.
 * Otherwise that operation groups the snapshots by repository and workspace connection and removes
 * each group in one call. Dialogs run on the shell's display, while fetching and removal run
 * inside operations given to the IOperationRunner.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action delegate whose run method deletes the snapshots adaptable from the current selection; the
 * static methods let other code reuse the same confirmation and removal flow.
 */
public class DeleteSnapshotAction extends AbstractActionDelegate {

	/**
	 * Deletes the snapshots given as raw snapshot wrappers.
	 * 
	 * @param shell
	 *            The shell in which the confirmation dialog should be displayed.
	 * @param rawWrappers
	 *            The list of {@link RawSnapshotWrapper}s to delete.
	 * @param runner
	 *            The {@link IOperationRunner}.
	 */
	public static void deleteWithRawSnapshotWrappers(final Shell shell, final List<RawSnapshotWrapper> rawWrappers,
			final IOperationRunner runner) {
		int size = rawWrappers.size();
		// The job name is chosen from the list before it is pruned: exactly one entry gives a name
		// naming that snapshot, any other count, including zero, gives the generic plural name.
		String opName = size == 1 ? NLS.bind(Messages.DeleteSnapshotAction_DeletingSnapshotJobName,
				rawWrappers.get(0).getSnapshot().getName()) : Messages.DeleteSnapshotAction_DeletingSnapshotsJobName;
		final List<SnapshotWrapper> snapshotWrappers = new ArrayList<SnapshotWrapper>(rawWrappers.size());
		for (Iterator<RawSnapshotWrapper> iterator = rawWrappers.iterator(); iterator.hasNext();) {
			RawSnapshotWrapper rawWrapper = iterator.next();
			if (rawWrapper instanceof SnapshotWrapper) {
				// If the given raw snapshot wrapper implements SnapshotWrapper,
				// then we will use that implementation and remove the raw
				// snapshot wrapper from the rawWrappers list.
				snapshotWrappers.add((SnapshotWrapper) rawWrapper);
				// This also removes the entry from the caller's list, since rawWrappers is the
				// list passed in; the entries left afterwards are the ones that still need an
				// owner lookup.
				iterator.remove();
			}
		}
		if (rawWrappers.isEmpty()) {
			// If after removing all of the RawSnapshotWrappers that implement
			// SnapshotWrapper there are none left, then we can simply call
			// deleteSnapshots(Shell, List<SnapshotWrapper>, IOperationRunner).
			deleteSnapshots(shell, snapshotWrappers, runner);
			return;
		}
		// For the remaining RawSnapshotWrappers, fetch the owning workspaces,
		// wrap each snapshot in a new SnapshotWrapper (without a workspace if
		// its repository's owners could not be fetched) and then call
		// deleteSnapshots(Shell, snapshotWrappers, IOperationRunner).
		runner.enqueue(opName, new RepositoryOperation() {
			/*
			 * (non-Javadoc)
			 * @see com.ibm.team.repository.rcp.ui.operations.RepositoryOperation#repositoryRun(org.eclipse.core.runtime.IProgressMonitor,
			 * com.ibm.team.repository.rcp.ui.operations.IStatusCollector)
			 */
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, OperationFailedException {
				// Three maps keyed by repository URI: the repository itself, the owner handles to
				// fetch keyed by item id (so an owner shared by several snapshots is fetched
				// once), and the fetched workspaces keyed by item id.
				Map<String, ITeamRepository> repositoryMap = new HashMap<String, ITeamRepository>();
				Map<String, Map<UUID, IWorkspaceHandle>> workspaceHandlesByRepository = new HashMap<String, Map<UUID, IWorkspaceHandle>>();
				Map<String, Map<UUID, IWorkspace>> workspacesByRepository = new HashMap<String, Map<UUID, IWorkspace>>();
				for (RawSnapshotWrapper wrapper : rawWrappers) {
					ITeamRepository repository = wrapper.getRepository();
					repositoryMap.put(repository.getRepositoryURI(), repository);
					Map<UUID, IWorkspaceHandle> workspaceHandles = workspaceHandlesByRepository.get(repository.getRepositoryURI());
					if (workspaceHandles == null) {
						workspaceHandles = new HashMap<UUID, IWorkspaceHandle>();
						workspaceHandlesByRepository.put(repository.getRepositoryURI(), workspaceHandles);
					}
					IWorkspaceHandle workspace = wrapper.getSnapshot().getOwner();
					workspaceHandles.put(workspace.getItemId(), workspace);
				}
				// Two work units are allotted per repository; each fetch below takes one of them.
				SubMonitor progress = SubMonitor.convert(monitor, repositoryMap.size() * 2);
				for (ITeamRepository repository : repositoryMap.values()) {
					Map<UUID, IWorkspaceHandle> workspaceHandles = workspaceHandlesByRepository.get(repository
							.getRepositoryURI());
					try {
						// A failed fetch is swallowed and leaves no entry for that repository in
						// workspacesByRepository; an empty result likewise adds no entry.
						IFetchResult fetchResult = repository.itemManager().fetchCompleteItemsPermissionAware(
								new ArrayList<IWorkspaceHandle>(workspaceHandles.values()), 0,
								progress.newChild(1));
						@SuppressWarnings("unchecked")
						List<IWorkspace> retrievedItems = fetchResult.getRetrievedItems();
						if (!retrievedItems.isEmpty()) {
							Map<UUID, IWorkspace> workspaces = new HashMap<UUID, IWorkspace>();
							workspacesByRepository.put(repository.getRepositoryURI(), workspaces);
							for (Object obj : retrievedItems) {
								IWorkspace workspace = (IWorkspace) obj;
								workspaces.put(workspace.getItemId(), workspace);
							}
						}
					} catch (TeamRepositoryException e) {
						// Owners that cannot be fetched are treated as missing.
					}
				}
				// Example: if repository A's fetch failed, every snapshot from A gets a
				// SnapshotWrapper with a null workspace, which makes deleteSnapshots show the
				// orphan warning and stop. If A's fetch returned some owners, a snapshot whose
				// owner is not among them gets no wrapper at all.
				for (RawSnapshotWrapper wrapper : rawWrappers) {
					Map<UUID, IWorkspace> workspaces = workspacesByRepository.get(wrapper.getRepository()
							.getRepositoryURI());
					if (workspaces != null) {
						IWorkspace workspace = workspaces.get(wrapper.getSnapshot().getOwner().getItemId());
						if (workspace != null) {
							snapshotWrappers.add(new SnapshotWrapper(workspace, wrapper.getSnapshot()));
						}
					} else {
						snapshotWrappers.add(new SnapshotWrapper(null, wrapper.getSnapshot()));
					}
				}
				// deleteSnapshots opens dialogs, so it is posted to the shell's display thread
				// rather than called from inside the operation; its list holds the given
				// SnapshotWrappers first, followed by the newly built ones.
				shell.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						deleteSnapshots(shell, snapshotWrappers, runner);
					}
				});
			}
		});
	}

	/**
	 * Deletes the snapshots in common snapshot wrapper format.
	 * 
	 * @param shell
	 *            The shell in which the confirmation dialog should be displayed.
	 * @param snapshotWrappers
	 *            The list of {@link SnapshotWrapper}s to delete.
	 * @param runner
	 *            The {@link IOperationRunner}.
	 */
	public static void deleteSnapshots(final Shell shell, final List<SnapshotWrapper> snapshotWrappers,
			final IOperationRunner runner) {
		// The first wrapper with no workspace ends the whole call after a single warning naming
		// that snapshot, so nothing in the list is deleted, not even entries that do have a
		// workspace.
		for (SnapshotWrapper wrapper : snapshotWrappers) {
			if (wrapper.getWorkspace() == null) {
				// We will not prompt to delete a snapshot if it is not
				// associated with any workspaces.
				MessageDialog.openWarning(shell, Messages.DeleteSnapshotAction_OrphanedSnapshotsDialogTitle,
						NLS.bind(Messages.DeleteSnapshotAction_OrphanedSnapshotsDialogMessage, wrapper.getSnapshot()
								.getName()));
				return;
			}
		}
		int size = snapshotWrappers.size();
		// One snapshot gets a question naming it and its workspace; several get one question
		// showing the count. Declining either question returns before anything is queued.
		if (size == 1) {
			SnapshotWrapper snapshotWrapper = snapshotWrappers.get(0);
			if (!DialogUtil.openQuestionDialog(shell, Messages.DeleteSnapshotAction_ConfirmDisassociateDialogTitle,
					NLS.bind(Messages.DeleteSnapshotAction_DisassociateSnapshotDialogMessage, snapshotWrapper
							.getSnapshot().getName(), snapshotWrapper.getWorkspace().getName()), false)) {
				return;
			}
		} else if (size <= 1) {
			return;
		} else {
			if (!DialogUtil.openQuestionDialog(shell, Messages.DeleteSnapshotAction_ConfirmDisassociateDialogTitle,
					NLS.bind(Messages.DeleteSnapshotAction_DisassociateSnapshotsDialogMessage, String.valueOf(size)),
					false)) {
				return;
			}
		}
		String opName = size == 1 ? NLS.bind(Messages.DeleteSnapshotAction_DeletingSnapshotJobName,
				snapshotWrappers.get(0).getSnapshot().getName()) : Messages.DeleteSnapshotAction_DeletingSnapshotsJobName;
		runner.enqueue(opName, new RepositoryOperation() {
			/*
			 * (non-Javadoc)
			 * @see com.ibm.team.repository.rcp.ui.operations.RepositoryOperation#repositoryRun(org.eclipse.core.runtime.IProgressMonitor,
			 * com.ibm.team.repository.rcp.ui.operations.IStatusCollector)
			 */
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, OperationFailedException {
				// The 100 units split as 10 for checking owners, 10 for opening workspace
				// connections and 80 for the removals.
				final SubMonitor progress = SubMonitor.convert(monitor, 100);

				// Check that the owning workspaces still exist; if one of them
				// has been deleted, warn the user instead of removing the
				// snapshots. Otherwise, remove the snapshots from their
				// workspaces.
				Map<ITeamRepository, List<IWorkspaceHandle>> owners = new HashMap<ITeamRepository, List<IWorkspaceHandle>>();
				// Maps owner item id to snapshot for the warning below; when several snapshots
				// share an owner, only the last one listed stays in the map, so that is the
				// snapshot the warning names.
				final Map<UUID, IBaselineSet> ownerToSnapshot = new HashMap<UUID, IBaselineSet>(snapshotWrappers.size());
				for (SnapshotWrapper wrapper : snapshotWrappers) {
					ITeamRepository repo = wrapper.getRepository();
					List<IWorkspaceHandle> ownersInRepo = owners.get(repo);
					if (ownersInRepo == null) {
						ownersInRepo = new ArrayList<IWorkspaceHandle>();
						owners.put(repo, ownersInRepo);
					}
					ownersInRepo.add(wrapper.getSnapshot().getOwner());
					ownerToSnapshot.put(wrapper.getSnapshot().getOwner().getItemId(), wrapper.getSnapshot());
				}
				SubMonitor loopMonitor = progress.newChild(10).setWorkRemaining(owners.size());
				for (Map.Entry<ITeamRepository, List<IWorkspaceHandle>> entry : owners.entrySet()) {
					ITeamRepository repo = entry.getKey();
					// Fetch the snapshot owners to verify that each of them still exists.
					IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(entry.getValue(),
							1, loopMonitor.newChild(1));
					// If any owner in a repository is not found, the warning is posted to the
					// display thread and the whole operation returns, so no snapshot in any
					// repository is removed, including repositories already checked.
					if (!fetchResult.getNotFoundItems().isEmpty()) {
						final IFetchResult notFoundResult = fetchResult;
						shell.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								// Only the first missing owner is reported; its snapshot is found
								// through ownerToSnapshot by item id.
								IWorkspace deletedOwner = (IWorkspace) notFoundResult.getNotFoundItems().get(0);
								IBaselineSet snapshot = ownerToSnapshot.get(deletedOwner.getItemId());
								MessageDialog.openWarning(shell,
										Messages.DeleteSnapshotAction_OrphanedSnapshotsDialogTitle, NLS.bind(
												Messages.DeleteSnapshotAction_OrphanedSnapshotsDialogMessage, snapshot
														.getName()));
							}
						});
						return;
					}
				}
				loopMonitor = progress.newChild(10).setWorkRemaining(snapshotWrappers.size());
				Map<UUID, IWorkspaceConnection> workspaceConnectionCache = new HashMap<UUID, IWorkspaceConnection>();
				// Create map to hold connection and corresponding Baselines sets to remove
				Map<ITeamRepository, Map<IWorkspaceConnection, List<IBaselineSetHandle>>> baselineSetByRepository = new HashMap<ITeamRepository, Map<IWorkspaceConnection, List<IBaselineSetHandle>>>();
				for (final SnapshotWrapper snapshotWrapper : snapshotWrappers) {
					ITeamRepository repo = snapshotWrapper.getRepository();
					IWorkspace workspace = snapshotWrapper.getWorkspace();
					// Every workspace here is non-null because deleteSnapshots stopped earlier on
					// any wrapper without one. Connections are cached by workspace item id, so
					// snapshots of the same workspace share one connection object and land in the
					// same list below; a cache hit still advances the monitor by one so the
					// per-snapshot work adds up.
					IWorkspaceConnection workspaceConnection = workspaceConnectionCache.get(workspace.getItemId());
					if (workspaceConnection == null) {
						workspaceConnection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspace,
								loopMonitor.newChild(1));
						workspaceConnectionCache.put(workspace.getItemId(), workspaceConnection);
					} else {
						loopMonitor.worked(1);
					}
					IBaselineSet snapshot = snapshotWrapper.getSnapshot();
					// Builds a repository to connection to snapshot-list map; the maps are put
					// back on each pass so newly created ones are stored. Example: snapshots S1
					// and S2 in workspace W and S3 in workspace V of one repository give {repo:
					// {W: [S1, S2], V: [S3]}}, leading to two removal calls.
					Map<IWorkspaceConnection, List<IBaselineSetHandle>> workspaceSnapshotMap = baselineSetByRepository.get(repo);
					if (workspaceSnapshotMap == null) {
						workspaceSnapshotMap = new HashMap<IWorkspaceConnection, List<IBaselineSetHandle>>();
					}
					List<IBaselineSetHandle> snapshots = workspaceSnapshotMap.get(workspaceConnection);
					if (null == snapshots) {
						snapshots = new ArrayList<IBaselineSetHandle>();
					}
					snapshots.add(snapshot);
					workspaceSnapshotMap.put(workspaceConnection, snapshots);
					baselineSetByRepository.put(repo, workspaceSnapshotMap);
				}
				// Each repository gets one unit of the 80, which is split again among its
				// connections, one unit per removeBaselineSets call.
				SubMonitor outerLoopProgress = progress.newChild(80).setWorkRemaining(baselineSetByRepository.size());
				for (Map.Entry<ITeamRepository, Map<IWorkspaceConnection, List<IBaselineSetHandle>>> repoToWorkspaceMapEntry : baselineSetByRepository
						.entrySet()) {
					SubMonitor innerLoopProgress = outerLoopProgress.newChild(1).setWorkRemaining(
							repoToWorkspaceMapEntry.getValue().size());
					for (Map.Entry<IWorkspaceConnection, List<IBaselineSetHandle>> workspaceTosnapshotsMap : repoToWorkspaceMapEntry
							.getValue().entrySet()) {
						List<IBaselineSetHandle> snapshotList = workspaceTosnapshotsMap.getValue();
						if (snapshotList.size() > 0) {
							// All snapshots of one workspace are removed in a single call on that
							// workspace's connection; the map iteration order decides which
							// workspace is handled first.
							workspaceTosnapshotsMap.getKey().removeBaselineSets(snapshotList,
									innerLoopProgress.newChild(1));
						}
					}
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate#run(org.eclipse.swt.widgets.Shell,
	 * org.eclipse.ui.IWorkbenchPage, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Selection entries that cannot be adapted are dropped, so an empty or unrelated selection
		// reaches the empty-list return in deleteSnapshots without showing a dialog.
		List<SnapshotWrapper> snapshotWrappers = getSnapshotWrappers(selection);
		deleteSnapshots(shell, snapshotWrappers, getOperationRunner());
	}

	private List<SnapshotWrapper> getSnapshotWrappers(IStructuredSelection selection) {
		List<SnapshotWrapper> wrappers = new ArrayList<SnapshotWrapper>();
		for (Object o : selection.toArray()) {
			// Each selected object is adapted to SnapshotWrapper; those that yield null are
			// skipped, and the selection order is kept for the rest.
			SnapshotWrapper wrapper = (SnapshotWrapper) Adapters.getAdapter(o, SnapshotWrapper.class);
			if (wrapper != null) {
				wrappers.add(wrapper);
			}
		}
		return wrappers;
	}

}
