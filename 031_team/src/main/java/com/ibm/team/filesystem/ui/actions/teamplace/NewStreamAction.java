/*
 * Opens the stream editor (TeamPlacePart2) with a new-stream input whose repository, owner, parent
 * folder and source snapshot are taken from the first selected element. run maps the selection
 * kind to a handler. Handlers that need repository data enqueue a RepositoryOperation on the
 * operation runner and then open the editor through Display.asyncExec, so fetching stays off the
 * UI thread and the part is opened on it. For a workspace selection, the editor opens only after
 * checkOpenActivities lets the user stop on active, pending or undelivered changes.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.containers.common.IItemContainer;
import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.filesystem.ui.queries.StreamsDomainNode;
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
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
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
	public void run(Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
		// Only the first selected element is used; the rest of a multi-selection is ignored.
		Object element = selection.getFirstElement();
		// A sync context is replaced by a place wrapper for its resolved workspace, so that it can
		// reach the ContributorPlaceWrapper branch below.
		if (element instanceof IWorkspaceSyncContext) {
			IWorkspaceSyncContext context = (IWorkspaceSyncContext) element;
			element = AbstractPlaceWrapper.newWrapper(context.getLocal().getResolvedWorkspace());
		}
		
		// Branch order matters: adaptability to ContributorPlaceWrapper is tested first, so an
		// element that matches more than one case takes this branch.
		if(element != null && Adapters.hasAdapter(element, ContributorPlaceWrapper.class)) {
			processContributorPlaceWrapper(shell, page, element);
		}else if(element instanceof DomainSubtreeRoot) {
			processDomainSubtreeRoot(shell, page, (DomainSubtreeRoot)element);
		}else if(element instanceof StreamsDomainNode) {
			processStreamsDomainNode(shell, page, (StreamsDomainNode) element);
		}else if(element instanceof FolderNode) {
			openTeamPlaceEditor(shell, page, (FolderNode) element, true);
		}else if(element != null && Adapters.hasAdapter(element, RawSnapshotWrapper.class)) {
			processRawSnapshotWrapper(shell, page, element);
		} else {
			// Fallback for an empty selection or an unknown element: a blank new-stream editor on
			// the default repository.
			TeamPlacePart2.open(page, TeamPlaceEditorInput.newStream().setRepository(ClientRepositoryUtil.getDefaultRepository()));
		}
	}

	private void processRawSnapshotWrapper(final Shell shell,
			final IWorkbenchPage page, Object element) {
		final RawSnapshotWrapper snapshot = (RawSnapshotWrapper) Adapters.getAdapter(element, RawSnapshotWrapper.class);
		final Display d = shell.getDisplay();
		
		getOperationRunner().enqueue(Messages.NewStreamAction_FetchingTeamAreaJobName, new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor,
					IStatusCollector problems) throws TeamRepositoryException {
				// One-element array so the anonymous Runnable below can read the owner wrapper
				// that this job fills in; it stays null unless the snapshot's workspace is owned
				// by a team area.
				final TeamAreaWrapper[] teamAreaWrapper = new TeamAreaWrapper[1];
				IAuditableHandle owner = null;
				
				// A SnapshotWrapper already holds its workspace; any other RawSnapshotWrapper only
				// has the owner handle, so the workspace is fetched fully from the repository.
				if(snapshot instanceof SnapshotWrapper) {
					SnapshotWrapper snapshotWrapper = (SnapshotWrapper)snapshot;
					IWorkspace workspace = snapshotWrapper.getWorkspace();
					if(workspace != null) {
						owner = workspace.getOwner();
					}
				}else {
					IWorkspaceHandle workspaceHandle = snapshot.getSnapshot().getOwner();
					if(workspaceHandle != null) {
						IWorkspace workspace = (IWorkspace)snapshot.getRepository().itemManager().fetchCompleteItem(workspaceHandle, 0, monitor);
						if(workspace != null) {
							owner = workspace.getOwner();
						}
					}
				}
				
				// Only team-area owners are passed on; a contributor or project-area owner leaves
				// the editor without an owner.
				if(owner instanceof ITeamAreaHandle) {
					ITeamArea teamArea = (ITeamArea)snapshot.getRepository().itemManager().fetchCompleteItem(owner, 0, monitor);
					teamAreaWrapper[0] = new TeamAreaWrapper(snapshot.getRepository(), teamArea);
				}
				
				// The editor is opened on the UI thread, after the background fetch has finished.
				d.asyncExec(new Runnable() {
					@Override
					public void run() {
						TeamPlacePart2.open(page, TeamPlaceEditorInput.newStream().setOriginalSnapshot(snapshot.getSnapshot()).setOwner(teamAreaWrapper[0]).setRepository(snapshot.getRepository()));
					}
				});
			}
		});
	}

	private void processContributorPlaceWrapper(final Shell shell,
			final IWorkbenchPage page, Object element) {
		final ContributorPlaceWrapper wrapper = (ContributorPlaceWrapper) Adapters.getAdapter(element, ContributorPlaceWrapper.class);
		final Display d = shell.getDisplay();
		getOperationRunner().enqueue(Messages.NewStreamAction_CheckingWorkspaceJobName, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
				// The workspace connection is resolved in the background job, because it may need
				// repository access.
				final IWorkspaceConnection connection = wrapper.getWorkspaceConnection(monitor);
				d.asyncExec(new Runnable() {
					public void run() {
						// The checks open dialogs, so they run inside the UI runnable; if the user
						// declines or an error occurs, no editor is opened.
						if (!checkOpenActivities(shell, connection)) return;
						TeamPlacePart2.open(page, TeamPlaceEditorInput.newStream().setPlace(wrapper).setRepository(wrapper.getRepository()));
					}
				});
			}
		});
	}
	
	/**
	 * Opens a TeamPlacePart2 for creating a new stream. If the DomainSubtreeRoot references an ITeamAreaHandle,
	 * the team area is passed to the part. If the DomainSubtreeRoot references an IProjectAreaHandle and exactly one 
	 * team area is selected in it, the team area is passed to the part. Otherwise, the project area is passed to the part.
	 * @param dsr - The selected subtree root
	 */
	private void processDomainSubtreeRoot(Shell shell, IWorkbenchPage page, DomainSubtreeRoot dsr) {
		// If the category element is neither a team area nor a project area handle, both stay
		// null, and openTeamPlaceEditor then opens a bare new-stream input.
		IItemHandle handle = null;
		ITeamRepository repo = null;
		
		if(dsr.getCategoryElement() instanceof ITeamAreaHandle) {
			handle = (ITeamAreaHandle)dsr.getCategoryElement();
			repo = ClientRepositoryUtil.getRepository(handle);
		}
		if(dsr.getCategoryElement() instanceof IProjectAreaHandle) {
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)dsr.getCategoryElement();
			repo = ClientRepositoryUtil.getRepository(projectAreaHandle);
			Collection teamAreas = dsr.getDomain().getConnectedProjectAreaRegistry().getSelectedTeamAreas(projectAreaHandle);
			// Example: with one team area selected under the project area, that team area becomes
			// the owner; with zero or two or more selected, the project area is used.
			if (teamAreas.size() == 1) {
				handle = (ITeamAreaHandle) teamAreas.iterator().next();
			} else {
				handle = projectAreaHandle;
			}
		}

		openTeamPlaceEditor(shell, page, (IProcessAreaHandle) handle, true, repo);
	}
	
	/**
	 * Unlike the subtree-root case, this passes false for adding the new stream to the root
	 * folder.
	 */
	private void processStreamsDomainNode(Shell shell, IWorkbenchPage page,  StreamsDomainNode element) {
		ITeamRepository repo = element.getRepository();
		Object projectArea = element.getProjectArea();
		ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
		// Without a registry, the node's project area is used unchanged.
		if (registry != null) {
			Collection teamAreas = registry.getSelectedTeamAreas(element.getProjectArea());
			if (teamAreas.size() == 1) {
				projectArea = (ITeamAreaHandle) teamAreas.iterator().next();
			}
		}
		openTeamPlaceEditor(shell, page, (IProcessAreaHandle) projectArea, false, repo);
	}

	private void openTeamPlaceEditor(Shell shell, IWorkbenchPage page, FolderNode node, boolean shouldAddToRootFolder){
		// The folder node supplies the owner, the parent folder (its item) and the repository, and
		// the stream is added to the root folder.
		openTeamPlaceEditor(shell, page, (IProcessAreaHandle) node.getOwner(), node.getItem(), shouldAddToRootFolder, node.getRepo());
	}
	
	private void openTeamPlaceEditor(Shell shell, IWorkbenchPage page, IProcessAreaHandle processArea, boolean shouldAddToRootFolder, ITeamRepository repo){
		// No parent folder: the stream is placed only by owner and root-folder flag.
		openTeamPlaceEditor(shell, page, processArea, null, shouldAddToRootFolder, repo);
	}
	
	private void openTeamPlaceEditor(Shell shell, final IWorkbenchPage page, IProcessAreaHandle processArea, IItemContainer parentFolder, boolean shouldAddToRoot, ITeamRepository repo){
		final TeamPlaceEditorInput input = TeamPlaceEditorInput.newStream();
		// Without a repository nothing else is set, and the input opens with only its new-stream
		// defaults.
		if (repo != null) {
			input.setRepository(repo);
			input.setParentFolder(parentFolder);
			input.setAddToRootFolder(shouldAddToRoot);
			// With no process area, the repository and folder settings are enough and the editor
			// opens at once below; otherwise the area is fetched first.
			if (processArea != null) {
				final Display d = shell.getDisplay();
				final IProcessAreaHandle finalProcessArea = processArea;
				final ITeamRepository finalRepo = repo;
				getOperationRunner().enqueue(Messages.NewStreamAction_FetchingTeamJobName, new RepositoryOperation() {
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
						// Progress is split into 100 units, and the fetch claims 50 of them.
						SubMonitor progress = SubMonitor.convert(monitor, 100);
						IProcessArea area = (IProcessArea) finalRepo.itemManager().fetchCompleteItem(finalProcessArea, 0, progress.newChild(50));
						final AbstractWrapper[] areaWrapper = new AbstractWrapper[1];
						// The fetched area is wrapped by its concrete kind; any other kind leaves
						// the owner null.
						if (area instanceof ITeamArea) {
							areaWrapper[0] = new TeamAreaWrapper((ITeamArea) area);
						}
						else if (area instanceof IProjectArea) {
							areaWrapper[0] = new ProjectAreaWrapper((IProjectArea) area);
						}
						d.asyncExec(new Runnable() {
							public void run() {
								input.setOwner(areaWrapper[0]);
								TeamPlacePart2.open(page, input);
							}
						});
					}
				});
				// Returns so the synchronous open below does not also run; the editor is opened by
				// the async runnable instead.
				return;
			}
		}
		TeamPlacePart2.open(page, input);
	}
	
	private boolean checkOpenActivities(Shell shell, IWorkspaceConnection connection) {
		try {
			// Active change sets block stream creation outright, with only an information dialog.
			if (hasActiveChanges(connection)) {
				MessageDialog.openInformation(shell, Messages.NewStreamAction_UnableCreateStreamDialogTitle, Messages.NewStreamAction_ActiveChangesetsDialogMessage);
				return false;
			}
			// Pending local changes and undelivered outgoing change sets only need confirmation.
			// Example: no active sets and pending changes present, the user presses OK, nothing
			// undelivered, so the result is true.
			if (hasPendingChanges(connection) && !MessageDialog.openConfirm(shell, Messages.NewStreamAction_ConfirmCreateStreamDialogTitle, Messages.NewStreamAction_PendingChangesDialogMessage)) {
				return false;
			}
			if (hasUndeliveredChanges(connection) && !MessageDialog.openConfirm(shell, Messages.NewStreamAction_ConfirmCreateStream2DialogTitle, Messages.NewStreamAction_UndeliveredChangesetsDialogMessage)) {
				return false;
			}
			return true;
		} catch (TeamRepositoryException e) {
			IStatus status = StatusUtil.newStatus(getClass(), e);
			StatusUtil.log(status);
			ErrorDialog.openError(shell, Messages.NewStreamAction_ErrorCheckingActivitiesDialogTitle, Messages.NewStreamAction_ErrorCheckingOpenActivitiesDialogMessage, status);
		}
		return false;
	}

	private boolean hasActiveChanges(IWorkspaceConnection connection) throws TeamRepositoryException {
		// Returns true on the first component with a non-empty active change-set list, and false
		// when the workspace has no components.
		List components = connection.getComponents();
		for (Iterator iter = components.iterator(); iter.hasNext();) {
			IComponentHandle component = (IComponentHandle) iter.next();
			if(!connection.activeChangeSets(component).isEmpty()) return true;
		}
		return false;
	}

	private boolean hasPendingChanges(IWorkspaceConnection connection) {
		// Scans every component sync context in the local sync model, and matches those belonging
		// to this connection by object identity rather than equals.
		IComponentSyncContext[] contexts = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().getComponentSyncModel().getComponentSyncContexts();
		for (int i = 0; i < contexts.length; i++) {
			IComponentSyncContext context = contexts[i];
			if (context.getComponentSyncInfo().getLocal() == connection &&
				context.getLocalChangeSource().getLocalChanges().size() > 0) {
				return true;
			}
		}
		return false;
	}
	
	private boolean hasUndeliveredChanges(IWorkspaceConnection connection) {
		IComponentSyncContext[] contexts = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().getComponentSyncModel().getComponentSyncContexts();
		for (int i = 0; i < contexts.length; i++) {
			IComponentSyncContext context = contexts[i];
			// Unlike hasPendingChanges, this counts outgoing activities (change sets not yet
			// delivered) instead of local file changes.
			if (context.getComponentSyncInfo().getLocal() == connection &&
				context.getOutgoingActivitySource().getActivities().size() > 0) {
				return true;
			}
		}
			return false;
	}
}
