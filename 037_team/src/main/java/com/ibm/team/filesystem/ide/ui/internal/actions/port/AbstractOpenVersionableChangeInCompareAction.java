package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ContentChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.editor.PartUtil;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public abstract class AbstractOpenVersionableChangeInCompareAction extends AbstractPortAction {

	/**
	 * Added versionables are compared 2-way. Every other change asks for a 3-way compare where
	 * possible.
	 */
	public static boolean shouldOpenIn3WayCompare(VersionableChangeNode versionableChangeNode) {
		return !versionableChangeNode.isAdded();
	}

	/**
	 * Enabled only for a single selected element. A content change detail is always accepted, and
	 * a versionable change only when it reports it can be opened in compare. Empty or multiple
	 * selections disable the action.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		boolean isEnabled = false;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			if (ss.size() == 1) {
				Object object = ss.getFirstElement();
				if (object instanceof ContentChangeDetailNode) {
					isEnabled = true;
				} else if (object instanceof VersionableChangeNode) {
					VersionableChangeNode versionableChangeNode = (VersionableChangeNode) object;
					if (versionableChangeNode.canOpenInCompare()) {
						isEnabled = true;
					}
				}
			}
		}
		action.setEnabled(isEnabled);
	}

	public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
		Object object = selection.getFirstElement();
		VersionableChangeNode versionableChangeNode = null;
		ContentChangeDetailNode changeDetailNode = null;
		if (object instanceof ContentChangeDetailNode) {
			changeDetailNode = (ContentChangeDetailNode) object;
			versionableChangeNode = changeDetailNode.getParentNode();
		} else if (object instanceof VersionableChangeNode) {
			versionableChangeNode = (VersionableChangeNode) object;
			// The first content detail child is used, if any. Without one, changeDetailNode stays
			// null and the resolved check falls back to the versionable node.
			Collection<?> children = versionableChangeNode.getChildChangeDetailNodes();
			for (Object childNode : children) {
				if (childNode instanceof ContentChangeDetailNode) {
					changeDetailNode = (ContentChangeDetailNode) childNode;
					break;
				}
			}
		}
		// A first element of any other type does nothing.
		if (versionableChangeNode != null) {
			prepareToOpenInCompare(versionableChangeNode,
					changeDetailNode, page, shell);
		}
	}

	protected void prepareToOpenInCompare(final VersionableChangeNode versionableChangeNode,
			final ContentChangeDetailNode changeDetailNode,
			final IWorkbenchPage page, final Shell shell) {
		// The checks and the compare run inside an operation queued on the user operation runner,
		// not directly in this call.
		final IOperationRunner runner = getContext().getUserOperationRunner();
		runner.enqueue(getJobName(), new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector statusCollector) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				// The 100 ticks split as 50 to find the shareable and 25 to test that it exists.
				// The rest is 25 for handling a missing file, or 25 for the ignore check and 25
				// for opening the compare.
				SubMonitor progress = SubMonitor.convert(monitor, 100);

				// Check whether the component is loaded locally, and if not show the request compare dialog
				IWorkspaceConnection workspace = versionableChangeNode.getWorkspaceConnection();
				IComponentHandle component = versionableChangeNode.getComponent();
				IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
				// When the component is not loaded in this workspace only the information dialog
				// is shown, and nothing is compared.
				if (!model.getLocalSynchronizationManager().isShared(workspace.getResolvedWorkspace(), component)) {
					showRequestCompareOnUnloadedComponentDialog(versionableChangeNode);
				} else {	
					IShareable shareable = ComponentSyncUtil.findShareable(workspace.getContextHandle(), component,
							versionableChangeNode.getVersionable(), progress.newChild(50));
					
					// Check whether the local file exists and if not attempt to merge it or cancel the open in compare
					if (!versionableChangeNode.isAdded() && !versionableChangeNode.isDeleted()
							&& (shareable == null || !shareable.exists(progress.newChild(25)))) {
						// The exists() child is only created for a non-null shareable of a change
						// that is neither added nor deleted, so the remaining work is reset to the
						// 25 ticks handed on.
						progress.setWorkRemaining(25);
						handleMissingLocalFile(versionableChangeNode, changeDetailNode, page, shell, runner, progress.newChild(25));
					} else {
						// Reached for added or deleted changes, or when the local file exists. The
						// remaining 50 ticks are split between the ignore check and the compare.
						progress.setWorkRemaining(50);
						
						// File is not missing so check whether it should be ignored
						if (shareable.shouldBeIgnored(progress.newChild(25))) {
							// This dialog only informs; the compare is still opened afterwards.
							showIgnoredVersionableDialog(versionableChangeNode);
						}
						
						// Open the file in compare
						openInCompare(AbstractOpenVersionableChangeInCompareAction.this.getContext(), versionableChangeNode, shouldOpenIn3WayCompare(versionableChangeNode), progress.newChild(25));
						progress.done();
					}
                }
            }
        });
    }

	/**
	 * Returns the title of the operation that will be run by this action.
	 * 
	 * @return the job name
	 */
	protected abstract String getJobName();

	/**
	 * Returns the message to display when the component is not loaded locally.
	 * 
	 * @param versionableChangeNode the node representing the file with changes
	 * 
	 * @return the error message
	 */
	protected abstract String getUnloadedComponentMessage(VersionableChangeNode versionableChangeNode);

	/**
	 * Returns the message to display when the file cannot be located.
	 * 
	 * @param versionableChangeNode the node representing the file with changes
	 * 
	 * @return the error message
	 */
	protected abstract String getMissingFileMessage(VersionableChangeNode versionableChangeNode);

	/**
	 * Opens the version of the file from this change set in the compare editor.
	 * 
	 * @param context the context for the operation
	 * @param versionableChangeNode the node representing the file with changes
	 * @param use3WayCompareIfPossible whether the compare should be 3-way if possible
	 * @param monitor a progress monitor, or <b>null</b> if progress reporting is not desired
	 * 
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
	protected abstract void openInCompare(UIContext context,
			VersionableChangeNode versionableChangeNode,
			boolean use3WayCompareIfPossible, IProgressMonitor monitor)
			throws FileSystemException, TeamRepositoryException;

	/**
	 * Shows a dialog indicating that compare cannot be requested on an unloaded component.
	 * 
	 * @param versionableChangeNode the node representing the file with changes
	 */
	private void showRequestCompareOnUnloadedComponentDialog(VersionableChangeNode versionableChangeNode) {
		String title = Messages.AbstractOpenVersionableChangeInCompareAction_COMPONENT_NOT_LOADED_DIALOG_TITLE;
		String message = getUnloadedComponentMessage(versionableChangeNode);
		DialogUtil.pauseIfNeededBeforeShowingDialog();	
		JFaceUtils.showMessageBlocking(title, message, MessageDialog.INFORMATION);
	}

	/**
	 * Handles a change node that represents a missing file by either merging the file,
	 * if the change is not resolved, or showing a dialog indicating that the compare
	 * cannot be done and asking the user if they want to open the remote version of the file.
	 * 
	 * @param versionableChangeNode the node representing the file with changes
	 * @param contentChangeDetailNode the node representing the content change within the file
	 * @param page the workbench page containing the change set
	 * @param shell the shell on which to open possible dialogs
	 * @param runner the operation runner to use
	 * @param monitor a progress monitor, or <b>null</b> if progress reporting is not desired
	 * 
	 * @throws TeamRepositoryException
	 */
	protected void handleMissingLocalFile(
			final VersionableChangeNode versionableChangeNode,
			final ContentChangeDetailNode contentChangeDetailNode,
			final IWorkbenchPage page, final Shell shell,
			final IOperationRunner runner, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Determine whether the change is already resolved; unresolved changes are merged
		boolean resolved = false;
		// When a content detail node is given it decides the resolved state. Otherwise the
		// versionable node's own state is used.
		if ((contentChangeDetailNode != null && contentChangeDetailNode.isResolved())
				|| (contentChangeDetailNode == null && versionableChangeNode.isResolved())) {
			resolved = true;
		}
		// Only resolved changes get the dialog offering the remote version. Unresolved ones are
		// handed to the merge action with the same runner and monitor.
		if (resolved) {
			String title = Messages.AbstractOpenVersionableChangeInCompareAction_MISSING_LOCAL_FILE_TITLE;
			String message = NLS.bind(Messages.AbstractOpenVersionableChangeInCompareAction_MISSING_LOCAL_FILE_MESSAGE, getMissingFileMessage(versionableChangeNode));
			String openButton = Messages.AbstractOpenVersionableChangeInCompareAction_OPEN_REMOTE_FILE_BUTTON;
			String cancelButton = Messages.AbstractOpenVersionableChangeInCompareAction_CANCEL_BUTTON;
			DialogUtil.pauseIfNeededBeforeShowingDialog();
			int code = JFaceUtils.showMessageButtonsBlocking(title, message,
					new String[] { openButton, cancelButton }, MessageDialog.WARNING, 0);
			
			// If user chooses Open Remote File, get remote version and open it for editing
			if (code == 0) {
				openRemoteFile(versionableChangeNode, monitor);
			}
		} else {
			MergeVersionableChangeAction.mergeMissingResource(
					versionableChangeNode, page, shell, runner, monitor);
		}
	}

	/**
	 * Shows a dialog indicating that the versionable selected for open in compare is configured to be ignored
	 * 
	 * @param versionableChangeNode the node representing the file with changes
	 */
	protected void showIgnoredVersionableDialog(VersionableChangeNode versionableChangeNode) {
		String title = NLS.bind(Messages.AbstractOpenVersionableChangeInCompareAction_IGNORED_VERSIONABLE_DIALOG_TITLE, versionableChangeNode.getVersionableType(true));
		String message = NLS.bind(Messages.AbstractOpenVersionableChangeInCompareAction_IGNORED_VERSIONABLE_DIALOG_MESSAGE, versionableChangeNode.getVersionableType(false), versionableChangeNode.getName());
		DialogUtil.pauseIfNeededBeforeShowingDialog();
		JFaceUtils.showMessageBlocking(title, message, MessageDialog.INFORMATION);
	}

	/**
	 * Gets the given versionable from the change set and opens it for editing.
	 * 
	 * @param versionableChangeNode the node representing the versionable with changes
	 * @param monitor a monitor for the operation
	 * 
	 * @throws TeamRepositoryException
	 */
	private void openRemoteFile(final VersionableChangeNode versionableChangeNode, IProgressMonitor monitor) throws TeamRepositoryException {
		// Get the remote version of the file from the changeset
		IWorkspaceConnection workspace = versionableChangeNode.getWorkspaceConnection();
		IComponent component = versionableChangeNode.getComponent();
		ITeamRepository repo = workspace.teamRepository();
		IVersionableHandle versionableAfterStateHandle = versionableChangeNode.getAfterState();
		IVersionable versionableAfterState = null;
		// With no after state nothing is fetched, and a null versionable is passed to the file
		// state factory.
		if (versionableAfterStateHandle != null) {
			versionableAfterState = SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(versionableAfterStateHandle, monitor);
		}
		FileState fileState = ClientFileStateFactory.create(repo, versionableChangeNode.getVersionable().getItemType(), versionableAfterState);
		WorkspaceNamespace nameSpace = WorkspaceNamespace.create(workspace, component);
		final FileItemWrapper fiw = new FileItemWrapper(fileState.getStateId(), "", nameSpace); //$NON-NLS-1$
		// Opening an editor touches the workbench, so it runs on the UI thread and this method
		// waits for it to finish.
		JFaceUtils.syncExec(new Runnable() {
			public void run() {
				PartUtil.openEditor(getContext(), fiw);
			}
		});
	}
}
