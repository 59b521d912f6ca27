/*
 * Opens editors on the file targets of selected history entries. selectionChanged and run share
 * hasWrappersSelected, which requires a non-empty selection in which every entry's target is a
 * file wrapper. run checks it again, shows an information dialog when the check fails, and
 * otherwise opens one editor per entry.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.editor.PartUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenHistoryFileAction extends AbstractActionDelegate {

	@Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
		if (!this.hasWrappersSelected(ss)) {
			MessageDialog.openInformation(shell, null, Messages.CompareHistoryWithLocalFileAction_selectStateDialogText);
			return;
		}
		
		for (Object selection : ss.toArray()) {
			IHistoryEntry entry = (IHistoryEntry) selection;
			AbstractFileSystemItemWrapper target = entry.getTargetItem();
			// The check above has already passed for each entry by this point; the test also
			// guards the cast.
			if (target instanceof FileItemWrapper) {
				PartUtil.openEditor(getContext(), (FileItemWrapper)target);
			}
		}
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		boolean enabled = false;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			enabled = this.hasWrappersSelected(ss);
		}
		action.setEnabled(enabled);
	}
	
	/**
	 * Every element is cast to IHistoryEntry, so other element types throw ClassCastException.
	 * Returns false at the first target that is not a FileItemWrapper, including a null target,
	 * and returns false for an empty selection.
	 */
	private boolean hasWrappersSelected(IStructuredSelection ss) {
		if (ss.size() > 0) {
			for (Object selection : ss.toArray()) {
				IHistoryEntry entry = (IHistoryEntry) selection;
				AbstractFileSystemItemWrapper target = entry.getTargetItem();
				if (!(target instanceof FileItemWrapper)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
}
