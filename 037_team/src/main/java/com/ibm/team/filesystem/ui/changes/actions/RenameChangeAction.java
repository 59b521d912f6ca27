/*
 * Starts in-place text editing in whichever part the action runs in, and enables itself from the
 * selection. run asks the active part for a LocalWorkspaceChangesView adapter first. Only when
 * there is none does it try a PortEditor and walk down to that editor's current output control.
 * selectionChanged asks RenameChangeSetUtil.allowRename about each selected element and sets the
 * enablement from the answers.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.ui.changes.RenameChangeSetUtil;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.internal.filesystem.ui.editors.port.CurrentPortOutputControl;
import com.ibm.team.internal.filesystem.ui.editors.port.CurrentPortPage;
import com.ibm.team.internal.filesystem.ui.editors.port.PortEditor;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/*
 * Action for starting an in-place rename in the changes view or the port editor.
 */
public class RenameChangeAction extends AbstractActionDelegate {
	
	public RenameChangeAction() {
	}

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		IWorkbenchPart targetPart = getPart();
		// getAdapter returns null for parts that are neither kind, and the null checks below then
		// make the action do nothing.
		LocalWorkspaceChangesView lwcv = targetPart.getAdapter(LocalWorkspaceChangesView.class);
		
		if(lwcv != null) {
			lwcv.getActiveChangesViewPage().textEdit();
		} else {
			PortEditor portEditor = targetPart.getAdapter(PortEditor.class);
			if(portEditor != null) {
			    // Each step of this chain can be null, for example when the editor has no current
			    // page yet, and any null ends the action without editing.
			    CurrentPortPage currentPortPage = portEditor.getCurrentPortPage();
			    if(currentPortPage != null) {
					CurrentPortOutputControl currentPortOutputControl = currentPortPage.getCurrentPortOutputControl();
					if(currentPortOutputControl != null) {
						currentPortOutputControl.textEdit();
					}
			    }
		    }
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// The cast assumes a structured selection; any other selection type throws
		// ClassCastException here.
		IStructuredSelection ss = (IStructuredSelection) selection;
		
		// Enabled unless some element reports a value other than 0 or 1
		for(Iterator it = ss.iterator(); it.hasNext();) {
			int allowRename = RenameChangeSetUtil.allowRename(it.next());
			if(allowRename != 0 && allowRename != 1) {
			    action.setEnabled(false);
			    return;
			}
		}
		// Also reached for an empty selection, because the loop body never runs.
		action.setEnabled(true);
	}
	
}
