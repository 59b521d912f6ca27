/*
 * Opens the Team history view for the first ISimpleFile in the current selection. selectionChanged
 * records that file and enables the action only when there is one, and run hands it to the history
 * view.
 */
package com.ibm.team.process.internal.ide.ui.simplefile;

import com.ibm.team.process.common.ISimpleFile;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.team.ui.TeamUI;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

public class ShowSimpleFileHistoryActionDelegate extends ActionDelegate implements IViewActionDelegate {

	private ISimpleFile fFile;

	public void init(IViewPart view) {
	}
	
	public void run(IAction action) {
		if (fFile != null) {
			TeamUI.getHistoryView().showHistoryFor(fFile);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Reset on every selection change, so a selection that is not a file disables the action.
		fFile= null;
		if (selection instanceof IStructuredSelection) {
			Object element= ((IStructuredSelection)selection).getFirstElement();
			if (element instanceof ISimpleFile) {
				fFile= (ISimpleFile)element;
			}
		}
		action.setEnabled(fFile != null);
	}

}
