/*
 * Opens the stream editor to create a new stream, seeded from whatever the user selected. The
 * selection's first element decides the path. A workspace (or workspace sync context) is checked
 * for open work before the editor opens. A team or project area node makes that area the owner. A
 * snapshot seeds the new stream and, where possible, its owning team area. Anything else opens a
 * blank editor on the default repository. Repository reads happen inside enqueued
 * RepositoryOperations, and each result is handed to the UI thread with Display.asyncExec before
 * any dialog or editor is opened.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ProjectAreaWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamAreaWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class NewStreamAction extends AbstractActionDelegate {

	@Override
	public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection sel) {
		// getFirstElement returns null for an empty selection; null then skips every adapter
		// branch and reaches the final default-repository branch.
		Object element = sel.getFirstElement();
		if (element instanceof IWorkspaceSyncContext) {
			IWorkspaceSyncContext context = (IWorkspaceSyncContext) element;
			// Replacing the sync context with a wrapper of its resolved workspace lets it fall
			// into the same workspace branch as a workspace node.
			element = AbstractPlaceWrapper.newWrapper(context.getLocal().getResolvedWorkspace());
		}
		if (element != null && Adapters.hasAdapter(element, ContributorPlaceWrapper.class)) {
			final ContributorPlaceWrapper wrapper = (ContributorPlaceWrapper) Adapters.getAdapter(element, ContributorPlaceWrapper.class);

			// The display is captured here so the repository operation can later post UI work back
			// to it.
			final Display d = shell.getDisplay();
			getOperationRunner().enqueue(Messages.NewStreamAction_CheckingWorkspaceJobName, new RepositoryOperation() {
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
						throws TeamRepositoryException {

					// Obtaining the connection may hit the repository, which is why it happens
					// inside the operation and not on the calling thread.
					final IWorkspaceConnection connection = wrapper.getWorkspaceConnection(monitor);
					// Dialogs and the editor must be created on the UI thread, so the checks and
					// the open are deferred through asyncExec.
					d.asyncExec(new Runnable() {
						@Override
						public void run() {
							// The editor is opened only if the user was not blocked and confirmed
							// every warning raised by checkOpenActivities.
							if (!NewStreamAction.this.checkOpenActivities(shell, connection)) {
								return;
							}
							TeamPlacePart2.open(page,
									TeamPlaceEditorInput.newStream().setPlace(wrapper).setRepository(wrapper.getRepository()));
						}
					});
				}
			});
		} else if (element instanceof DomainSubtreeRoot) {
			DomainSubtreeRoot dsr = (DomainSubtreeRoot) element;

			IItemHandle handle = null;
			ITeamRepository repo = null;

			// A team area category becomes the owner directly, and its repository is looked up
			// from the handle.
			if (dsr.getCategoryElement() instanceof ITeamAreaHandle) {
				handle = (ITeamAreaHandle) dsr.getCategoryElement();
				repo = ClientRepositoryUtil.getRepository(handle);
			}

			if (dsr.getCategoryElement() instanceof IProjectAreaHandle) {
				IProjectAreaHandle handle2 = (IProjectAreaHandle) dsr.getCategoryElement();
				repo = ClientRepositoryUtil.getRepository(handle2);

				Collection areas = dsr.getDomain().getConnectedProjectAreaRegistry()
						.getSelectedTeamAreas(handle2);

				// Exactly one selected team area narrows the owner to that team; with zero or,
				// say, two selected, the project area itself is used.
				if (areas.size() == 1) {
					handle = (ITeamAreaHandle) areas.iterator().next();
				} else {
					handle = handle2;
				}
			}

			// The input is created before any branch so both the immediate open and the deferred
			// open share it.
			final TeamPlaceEditorInput input = TeamPlaceEditorInput.newStream();
			if (repo != null) {
				input.setRepository(repo);
				// Without an owner handle, only the repository is set and the editor opens
				// immediately.
				if (handle != null) {
					final Display d = shell.getDisplay();
					// These final copies let the anonymous operation capture the handle and
					// repository.
					final Object finalProcessArea = handle;
					final ITeamRepository finalRepo = repo;
					getOperationRunner().enqueue(Messages.NewStreamAction_FetchingTeamJobName, new RepositoryOperation() {
						@Override
						public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
								throws TeamRepositoryException {
							// The fetch reports against half of a 100-tick budget.
							SubMonitor progress = SubMonitor.convert(monitor, 100);
							IProcessArea area = (IProcessArea) finalRepo.itemManager().fetchCompleteItem((IProcessAreaHandle) finalProcessArea, 0, progress.newChild(50));
							// A one-element array lets the UI runnable read the wrapper built in
							// this method; it stays null if the fetched area is neither a team nor
							// a project area.
							final AbstractWrapper[] areaWrapper = new AbstractWrapper[1];
							if (area instanceof ITeamArea) {
								areaWrapper[0] = new TeamAreaWrapper((ITeamArea) area);
							} else if (area instanceof IProjectArea) {
								areaWrapper[0] = new ProjectAreaWrapper((IProjectArea) area);
							}
							d.asyncExec(new Runnable() {
								@Override
								public void run() {
									input.setOwner(areaWrapper[0]);
									TeamPlacePart2.open(page, input);
								}
							});
						}
					});
					// Returning here prevents a second, owner-less editor from opening before the
					// deferred one.
					return;
				}
			}
			// Reached when the category element is neither kind of area (repo stays null, no
			// repository set) or no owner handle was found.
			TeamPlacePart2.open(page, input);
		} else if (element != null && Adapters.hasAdapter(element, RawSnapshotWrapper.class)) {
			final RawSnapshotWrapper snapshot = (RawSnapshotWrapper) Adapters.getAdapter(element, RawSnapshotWrapper.class);

			final Display d = shell.getDisplay();
			getOperationRunner().enqueue(Messages.NewStreamAction_FetchingTeamAreaJobName, new RepositoryOperation() {
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
						throws TeamRepositoryException {

					// Left null unless the snapshot's workspace is owned by a team area; the
					// editor then opens with no owner.
					final TeamAreaWrapper[] teamAreaWrapper = new TeamAreaWrapper[1];
					IAuditableHandle owner = null;
					// A SnapshotWrapper already carries its workspace, so no fetch is needed; a
					// plain snapshot wrapper must fetch the owning workspace from the repository.
					if (snapshot instanceof SnapshotWrapper) {
						SnapshotWrapper snapshotWrapper = (SnapshotWrapper) snapshot;
						IWorkspace workspace = snapshotWrapper.getWorkspace();
						if (workspace != null) {
							owner = workspace.getOwner();
						}
					} else {
						IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) snapshot.getSnapshot().getOwner();
						if (workspaceHandle != null) {
							IWorkspace workspace;
							workspace = (IWorkspace) snapshot.getRepository().itemManager().fetchCompleteItem(workspaceHandle, 0, monitor);
							if (workspace != null) {
								owner = workspace.getOwner();
							}
						}
					}

					// Only a team area owner is carried over; other owners, such as a contributor,
					// leave the owner unset.
					if (owner instanceof ITeamAreaHandle) {
						ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) owner;
						ITeamArea teamArea = (ITeamArea) snapshot.getRepository().itemManager().fetchCompleteItem(teamAreaHandle, 0, monitor);
						teamAreaWrapper[0] = new TeamAreaWrapper(snapshot.getRepository(), teamArea);
					}
					d.asyncExec(new Runnable() {
						@Override
						public void run() {
							// The snapshot becomes the new stream's starting point, together with
							// its repository and any team owner found.
							TeamPlacePart2.open(page, TeamPlaceEditorInput.newStream().setOriginalSnapshot(snapshot.getSnapshot()).
									setOwner(teamAreaWrapper[0]).
									setRepository(snapshot.getRepository()));
						}
					});
				}
			});
		} else {
			// Fallback for a null or unrecognised selection: a blank new-stream editor on the
			// default repository.
			TeamPlacePart2.open(page, TeamPlaceEditorInput.newStream().setRepository(
					ClientRepositoryUtil.getDefaultRepository()));
		}
	}

	/**
	 * Check known changesets
	 */
	private boolean checkOpenActivities(Shell shell, IWorkspaceConnection connection) {
		// Active change sets block creation outright, while pending local changes and undelivered
		// outgoing change sets each only ask for confirmation; the checks run in that order and
		// stop at the first refusal. Returns true only when nothing blocks and every prompt is
		// confirmed.
		try {
			if (hasActiveChanges(connection)) {
				MessageDialog.openInformation(shell,
						Messages.NewStreamAction_UnableCreateStreamDialogTitle,
						Messages.NewStreamAction_ActiveChangesetsDialogMessage);
				return false;
			}
			if (hasPendingChanges(connection)) {
				if (!MessageDialog.openConfirm(shell,
						Messages.NewStreamAction_ConfirmCreateStreamDialogTitle,
						Messages.NewStreamAction_PendingChangesDialogMessage)) {
					return false;
				}
			}
			if (hasUndeliveredChanges(connection)) {
				if (!MessageDialog.openConfirm(shell,
						Messages.NewStreamAction_ConfirmCreateStream2DialogTitle,
						Messages.NewStreamAction_UndeliveredChangesetsDialogMessage)) {
					return false;
				}
			}
		} catch (TeamRepositoryException e) {
			// A repository failure is logged and shown, and creation is refused, since open work
			// could not be ruled out.
			IStatus status = StatusUtil.newStatus(getClass(), e);
			StatusUtil.log(status);
			ErrorDialog.openError(shell, Messages.NewStreamAction_ErrorCheckingActivitiesDialogTitle,
					Messages.NewStreamAction_ErrorCheckingOpenActivitiesDialogMessage, status);
			return false;
		}
		return true;
	}

	/**
	 * Check components for open changesets
	 */
	private boolean hasActiveChanges(IWorkspaceConnection connection) throws TeamRepositoryException {
		// Returns true at the first component with a non-empty active change set list; a workspace
		// with no components yields false.
		List components = connection.getComponents();
		for (Iterator iter = components.iterator(); iter.hasNext();) {
			IComponentHandle component = (IComponentHandle) iter.next();
			if (!connection.activeChangeSets(component).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check for pending changes in local file system persistence
	 */
	private boolean hasPendingChanges(IWorkspaceConnection connection) {
		// The sync contexts are matched to the connection with ==, so only the very same
		// connection instance counts; a match with one or more local changes returns true.
		IComponentSyncContext[] contexts = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().getComponentSyncModel().getComponentSyncContexts();
		for (int j = 0; j < contexts.length; j++) {
			IComponentSyncContext context = contexts[j];
			if (context.getComponentSyncInfo().getLocal() == connection) {
				if (context.getLocalChangeSource().getLocalChanges().size() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Check for not yet delivered changesets
	 */
	private boolean hasUndeliveredChanges(IWorkspaceConnection connection) {
		// Same identity match as hasPendingChanges, but counts outgoing activities, i.e. change
		// sets not yet delivered.
		IComponentSyncContext[] contexts = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().getComponentSyncModel().getComponentSyncContexts();
		for (int j = 0; j < contexts.length; j++) {
			IComponentSyncContext context = contexts[j];
			if (context.getComponentSyncInfo().getLocal() == connection) {
				if (context.getOutgoingActivitySource().getActivities().size() > 0) {
					return true;
				}
			}
		}
		return false;
	}

}
