/*
 * Enables a menu action only when a single selected item yields a repository, a workspace and a
 * component, taken either from a workspace-component wrapper or from a component sync context.
 * When the action runs, it builds a graphical baselines editor input from those three values and
 * opens the editor in the current page. selectionChanged and run repeat the same extraction, so
 * the enablement test and the open condition match. For a sync context, the workspace comes from
 * its outgoing connection and stays null when there is no connection.
 */
package com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShowHistoryInGraphicalBaselinesAction extends AbstractActionDelegate {

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);

		boolean isEnabled = false;
		
		// Selections that are not structured, are empty, or hold several items keep the action
		// disabled.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			if (ss.size() == 1) {
				Object first = ss.getFirstElement();

				ITeamRepository repo = null;
				IWorkspace workspace = null;
				IComponent component = null;
				
				if (first instanceof WorkspaceComponentWrapper) {
					WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) first;
					repo = wrapper.getRepository();
					workspace = wrapper.getWorkspace();
					component = wrapper.getComponent();
				}
				else if (first instanceof IComponentSyncContext) {
					IComponentSyncContext syncContext = (IComponentSyncContext) first;
					repo = syncContext.localTeamRepository();
					IWorkspaceConnection wc = syncContext.getOutgoingTeamPlace();
					// Without an outgoing connection the workspace stays null and the action is
					// disabled.
					if (wc != null) {
						workspace = wc.getResolvedWorkspace();						
					}
					component = syncContext.getComponent();
				}
				
				if (repo != null && workspace != null && component != null) {
					isEnabled = true;
				}
			}
		}

		action.setEnabled(isEnabled);
	}

    /**
     * Opens the selected component in the graphical baselines editor.
     */
    @Override
   public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
    	
    	// Only the first element is used; if it is neither supported type, or any of the three
    	// values is missing, nothing opens.
    	Object first = selection.getFirstElement();
    	
    	ITeamRepository repo = null;
    	IWorkspace workspace = null;
    	IComponent component = null;

    	if (first instanceof WorkspaceComponentWrapper) {
    		WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) first;
    		repo = wrapper.getRepository();
    		workspace = wrapper.getWorkspace();
    		component = wrapper.getComponent();
    	}
    	else if (first instanceof IComponentSyncContext) {
    		IComponentSyncContext syncContext = (IComponentSyncContext) first;
    		repo = syncContext.localTeamRepository();
    		IWorkspaceConnection wc = syncContext.getOutgoingTeamPlace();
    		if (wc != null) {
    			workspace = wc.getResolvedWorkspace();						
    		}
    		component = syncContext.getComponent();
    	}
    	
    	if (repo != null && workspace != null && component != null) {
        	GraphicalBaselinesEditorInput input = new GraphicalBaselinesEditorInput();
        	
        	input.setRepository(repo);
        	input.setWorkspace(workspace);
        	input.setComponent(component);
        	
        	// Opens the editor in the page the action was invoked from.
        	GraphicalBaselinesEditor.open(page, input);
    	}
    }
}
