package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.operations.IUpdateCurrentPatchOperation;
import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.MoveChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFilesPicker;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * The <code>SetVersionableChangeParentFolderAction</code> is an action that can be contributed to a view part that either
 * displays the actual <code>IVersionableChange</code> or handles a selection of <code>VersionableChangeNode</code>s or a selection of 
 * <code>MoveChangeDetailNode</code>s. The main function of the action is that it will perform a reparent operation on the 
 * <code>IVersionableChange</code> for the provided <code>VersionableChangeNode</code> or <code>MoveChangeDetailNode</code>.
 */
public class SetVersionableChangeParentFolderAction extends AbstractPortAction {

	/**
	 * Tests if the selection is valid to perform a 'Set Parent Folder' action. This action is only valid if the selection has the following qualities.
	 * 
	 * <ol>
	 * <li>Selection contains 1 <code>VersionableChangeNode</code> whose parent can be set.</li>
	 * <li>Selection contains 1 <code>MoveChangeDetailNode</code> whose parent node exists and its parent can be set.</li>
	 * </ol>
	 * 
	 * @param selection the selection to test.
	 * @return true if the selection is valid or false otherwise.
	 */
	public static boolean isValidSelection(ISelection selection) {
		
		// Only a single-element selection can be valid. Any other size keeps this false.
		boolean isValid = false;
		
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)selection;
			if (ss.size() == 1) {
				Object object = ss.getFirstElement();
				if (object instanceof VersionableChangeNode) {
					VersionableChangeNode versionableNode = (VersionableChangeNode)object;
					// A versionable node is valid when its own parent can be set.
					isValid = versionableNode.canSetParent();
				}
				if (object instanceof MoveChangeDetailNode) {
					// A move detail is judged by its owning versionable node, and it is invalid
					// when there is no such node.
					VersionableChangeNode versionableNode = ((MoveChangeDetailNode)object).getParentNode();
					isValid = (versionableNode != null && versionableNode.canSetParent());
				}
			}
		}
		return isValid;
	}
	
	/**
	 * Performs the actual reparent version change operation. The method will ask the user to select a new parent folder for the versionable
	 * from the workspace and component of the versionable.
	 * 
	 * @param selection the current selection in the view.
	 * @param shell the active workbench window shell.
	 * @param runner the operation runner for the action.
	 */
	public static void reparentVersionableChange(IStructuredSelection selection, final Shell shell, final IOperationRunner runner) {
		
		// The selection can only contain 1 object as defined by the is valid method.
		final Display display = shell.getDisplay();

		// When the display is already disposed nothing happens: no picker opens and no job is
		// queued.
		if (!display.isDisposed()) {
			// The folder picker opens a dialog, so this must run on the UI thread. syncExec also
			// waits until the user has chosen.
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					
					// Get the versionable that is being re-parented.
					Object object = selection.getFirstElement();
					VersionableChangeNode versionableNode = null;
					// The selection is mapped to a versionable node the same way as in
					// isValidSelection, so a move detail reparents its owning versionable.
					if (object instanceof VersionableChangeNode) {
						versionableNode = (VersionableChangeNode)object;
					} else if (object instanceof MoveChangeDetailNode) {
						versionableNode = ((MoveChangeDetailNode)object).getParentNode();
					}

					if (versionableNode != null) {

						final IVersionableHandle versionable = versionableNode.getVersionable();
						final IWorkspaceConnection workspaceConnection = versionableNode.getWorkspaceConnection();
						final IComponent component = versionableNode.getComponent();

						// The picker is limited to the versionable's workspace and component. A
						// null result means no folder was chosen, and then nothing is queued.
						IFolderHandle folderHandle = RepositoryFilesPicker.pickFolder(shell, workspaceConnection, component, new IVersionableHandle[0], Messages.SetVersionableChangeParentFolderAction_FOLDER_PICKER_DIALOG_DESCRIPTION);
						if (folderHandle != null) {
							// The reparent runs as a background job that uses only the values
							// captured above, not the selection.
							runner.enqueue(Messages.SetVersionableChangeParentFolderAction_JOB_NAME, new RepositoryOperation(versionableNode.getRepository()) {
								public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
									// FIXME can we reparent the wrong folder based on a conflict ??
									UpdateCurrentPatchDilemmaHandler dilemmaHandler = UpdateCurrentPatchDilemmaHandler.getDefault();
									// Uses the default dilemma handler rather than one that warns
									// the user about auto-resolved conflicts.
									IUpdateCurrentPatchOperation op = OperationFactory.getInstance().getUpdateCurrentPortOperation(dilemmaHandler);
									op.setContext(workspaceConnection, component);
									op.reparentVersionable(versionable, folderHandle);
									op.run(monitor);
								}
							});
						}
					}
				}
			});
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		action.setEnabled(isValidSelection(selection));
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.ide.ui.internal.actions.port.AbstractPortAction#run(org.eclipse.swt.widgets.Shell, org.eclipse.ui.IWorkbenchPage, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
		reparentVersionableChange(selection, shell, getOperationRunner());
	}
}
