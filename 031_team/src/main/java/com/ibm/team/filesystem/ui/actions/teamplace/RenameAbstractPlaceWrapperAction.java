/*
 * Renames the first selected workspace or stream. A modal input dialog is prefilled with the
 * current name and checked by the workspace and stream name validator. On OK, a repository
 * operation is queued that opens a connection to the item and sets the new name. The dialog has
 * closed by the time any repository call is made.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IWorkspace;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class RenameAbstractPlaceWrapperAction extends AbstractActionDelegate {

	public static final String ACTION_ID = "com.ibm.team.filesystem.ui.actions.teamplace.RenameAbstractPlaceWrapperAction"; //$NON-NLS-1$

	@Override
	public void run(Shell shell, IWorkbenchPage page, final IStructuredSelection selection) {

		final List<AbstractPlaceWrapper> wrappers = AdapterUtil.adaptList(selection.toList(), AbstractPlaceWrapper.class);
		// Only the first adapted wrapper is renamed, so the selection must adapt to at least one
		// wrapper.
		final AbstractPlaceWrapper apw = wrappers.get(0);
		final IWorkspace workspace = apw.getWorkspace();
		String message = workspace.isStream() ? Messages.RenameAbstractPlaceWrapperAction_0 : Messages.RenameAbstractPlaceWrapperAction_1;

		final InputDialog dialog = new InputDialog(shell, Messages.RenameAbstractPlaceWrapperAction_TITLE, message, workspace.getName(), WorkspaceUtil.getWorkspaceStreamNameValidator());
		// Cancelling returns before anything is queued, so the name stays unchanged.
		if (dialog.open() != Window.OK)
			return;
		
		getOperationRunner().enqueue(Messages.RenameAbstractPlaceWrapperAction_2, new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
				// Progress is split evenly: 50 of 100 units go to obtaining the connection and 50
				// to the rename.
				SubMonitor progress = SubMonitor.convert(monitor,100);
				IWorkspaceConnection wc = apw.getWorkspaceConnection(progress.newChild(50), true);		

				wc.setName(dialog.getValue(), progress.newChild(50));
			}
		});	
	}
}
