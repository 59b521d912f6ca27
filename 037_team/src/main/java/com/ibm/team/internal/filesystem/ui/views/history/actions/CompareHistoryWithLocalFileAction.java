/*
 * Compares one or more history entries with their local files. selectionChanged and run both use
 * hasWrappersSelected. It accepts a non-empty selection only if every entry's target item is a
 * file or symbolic-link wrapper. run then calls CompareWithLocalFileAction.compareFile once per
 * selected entry, using the action's context.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CompareHistoryWithLocalFileAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
		// The check is repeated at run time, so a selection that fails it shows an information
		// dialog instead of comparing anything.
		if (!hasWrappersSelected(ss)) {
			MessageDialog.openInformation(shell, null, Messages.CompareHistoryWithLocalFileAction_selectStateDialogText); 
			return;
		}
		// Each entry gets its own compare call, so selecting three valid states starts three
		// comparisons.
		for (Object selection : ss.toArray()) {
			IHistoryEntry entry = (IHistoryEntry) selection;
			AbstractFileSystemItemWrapper target = entry.getTargetItem();
			if (target instanceof FileItemWrapper || target instanceof SymbolicLinkItemWrapper) {
				CompareWithLocalFileAction.compareFile(getContext(), target);
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		boolean enabled = false;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)selection;
			enabled = hasWrappersSelected(ss);
		}
		// The action is disabled for non-structured selections and for any selection that
		// hasWrappersSelected rejects.
		action.setEnabled(enabled);
	}
	
	/**
	 * Returns false for an empty selection, and at the first target that is neither a file nor a
	 * link, so a mix of file and folder entries yields false. Every element is cast to
	 * IHistoryEntry, and any other element type throws ClassCastException.
	 */
	private boolean hasWrappersSelected(IStructuredSelection ss) {
		if (ss.size() > 0) {
			for (Object selection : ss.toArray()) {
				IHistoryEntry entry = (IHistoryEntry) selection;
				AbstractFileSystemItemWrapper target = entry.getTargetItem();
				if (!(target instanceof FileItemWrapper || target instanceof SymbolicLinkItemWrapper)) {
					return false; 
				}
			}
			return true;
		}
		return false;
	}
}
