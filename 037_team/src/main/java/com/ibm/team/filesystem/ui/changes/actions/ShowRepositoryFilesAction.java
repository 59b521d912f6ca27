/*
 * Opens the repository files view for the first selected element, but only when that element
 * adapts to a RepositoryFilesViewInput.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Shows the repository files view for the first selected element that adapts to a {@link RepositoryFilesViewInput}.
 */
public class ShowRepositoryFilesAction extends AbstractActionDelegate {
	
	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Only the first element of the selection is considered; any further elements are ignored.
		RepositoryFilesViewInput input = (RepositoryFilesViewInput) Adapters.getAdapter(selection.getFirstElement(), RepositoryFilesViewInput.class);
		// If adaptation yields no input, the action does nothing.
		if (input != null) {
			Parts.openView(page, input, "com.ibm.team.filesystem.history.FileSystemView"); //$NON-NLS-1$
		}
	}
	
}
