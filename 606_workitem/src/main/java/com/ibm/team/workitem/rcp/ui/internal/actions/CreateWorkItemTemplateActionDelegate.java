/*
 * Opens the wizard that makes a work item template from the current selection. selectionChanged
 * enables the action only when the selection holds at least one work item handle, editor history
 * entry or reference, and stores that selection. run checks again and either warns the user or
 * opens CreateWorkItemTemplateWizard in a dialog on the active window's shell.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.links.common.IReference;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.CreateWorkItemTemplateWizard;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class CreateWorkItemTemplateActionDelegate implements IWorkbenchWindowActionDelegate {

    /**
     * The workbench.
     */
    private final IWorkbench fWorkbench = WorkItemRCPUIPlugin.getDefault().getWorkbench();
    
    /**
     * The currently selected structured selection.
     */
    private IStructuredSelection fSelection;

    /**
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
    	// A selection without work items does not clear fSelection, so this check mainly catches
    	// the case where no matching selection has ever been stored.
    	if(!containsWorkItems(fSelection))  {
    		
             // The selection contains no work items to create a template from
            MessageDialog.openWarning(fWorkbench.getActiveWorkbenchWindow().getShell(), Messages.CreateWorkItemTemplateAction_INFO_BOX_TITLE,
                    Messages.CreateWorkItemTemplateAction_INFO_BOX_MESSAGE);
    	}
    	else {
	        CreateWorkItemTemplateWizard wizard = new CreateWorkItemTemplateWizard();
	        WizardDialog dialog = new WizardDialog(fWorkbench.getActiveWorkbenchWindow().getShell(), wizard);
	        // The wizard gets the workbench and selection before dialog.create, which builds the
	        // wizard's pages.
	        wizard.init(fWorkbench, fSelection);
	        dialog.create();
	        dialog.open();
    	}
    }

    /**
     * Indicates whether the specified {@link ISelection} contains work items.
     * 
     * @param selection The specified {@link ISelection}.
     */
    private boolean containsWorkItems(ISelection selection) {
        
    	if(selection == null || selection.isEmpty()) {
    		return false;
    	}
    	
    	// Only StructuredSelection instances are scanned, so other selection types count as
    	// containing no work items. One matching element is enough.
    	if(selection instanceof StructuredSelection) {
            StructuredSelection sel = (StructuredSelection) selection;
            Iterator iterator = sel.iterator();
            while(iterator.hasNext()) {
            	Object cur = iterator.next();
            	if(cur instanceof IWorkItemHandle || cur instanceof WorkItemEditorHistoryEntry || cur instanceof IReference) {
            		return true;
            	}
            }
    	}
        
        return false;
    }


    /**
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        
        // With no action there is nothing to enable, so the selection is not stored either.
        if(action == null) {
            return;
        }
        
        if (containsWorkItems(selection)) {
            // The cast holds because containsWorkItems returns true only for a
            // StructuredSelection.
            fSelection = (IStructuredSelection) selection;
            action.setEnabled(true);
        } else {
            // The earlier fSelection stays stored, but the disabled action keeps run from being
            // used.
            action.setEnabled(false);
        }
    }

    public void dispose() {
        // Do nothing
    }

    public void init(IWorkbenchWindow window) {
        // Do nothing
    }

}
