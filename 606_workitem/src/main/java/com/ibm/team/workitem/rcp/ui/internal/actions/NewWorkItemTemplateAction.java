/*
 * Workbench window action that opens the new work item template wizard for the work items
 * currently selected. selectionChanged keeps the latest structured selection. run checks that this
 * selection holds at least one work item handle, and shows an error dialog if it does not. When
 * the check passes, run builds a wizard dialog on the active window's shell, hands the workbench
 * and the kept selection to the wizard, and opens it. init and dispose do nothing.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.NewWorkItemTemplateWizard;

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

public class NewWorkItemTemplateAction implements IWorkbenchWindowActionDelegate
{
    /**
     * Resolved once, when the action is constructed. Both the error dialog and the wizard dialog
     * take their parent shell from this workbench's active window.
     */
    private final IWorkbench                fWorkbench = WorkItemRCPUIPlugin.getDefault().getWorkbench();
    /**
     * Stays null until the first structured selection arrives. A later non-structured selection
     * leaves the previous value in place.
     */
    private IStructuredSelection            fSelection;

    /**
     * {@inheritDoc} 
     */
    public void run(final IAction action)
    {
        // The null test comes first so that the two calls after it never run on a null selection.
        if (fSelection == null || fSelection.isEmpty() || !containsWorkItems(fSelection))
        {
            MessageDialog.openError(fWorkbench.getActiveWorkbenchWindow().getShell(),
                                    Messages.NewWorkItemTemplateAction_ERROR_BOX_TITLE,
                                    Messages.NewWorkItemTemplateAction_ERROR_BOX_MESSAGE);
            return;
        }

        final NewWorkItemTemplateWizard wizard = new NewWorkItemTemplateWizard();
        final WizardDialog dialog = new WizardDialog(fWorkbench.getActiveWorkbenchWindow().getShell(), wizard);

        // The wizard gets the workbench and selection before dialog.create(), so they are already
        // in place when the dialog builds its contents.
        wizard.init(fWorkbench, fSelection);
        dialog.create();
        dialog.open();
    }

    /**
     * @param selection a structured selection.
     * @return true if the passed selection contains at least one work item handle.
     */
    private boolean containsWorkItems(IStructuredSelection selection)
    {
        // Only a concrete StructuredSelection is scanned. Any other IStructuredSelection
        // implementation counts as having no work items, whatever it holds.
        if (!(selection instanceof StructuredSelection))
        {
            return false;
        }
        
        final StructuredSelection sel = (StructuredSelection)selection;
        final Iterator iterator = sel.iterator();

        // Stops at the first match. For example, a selection of [a string, a work item handle]
        // returns true on the second element.
        while (iterator.hasNext())
        {
            final Object cur = iterator.next();
            if (cur instanceof IWorkItemHandle)
            {
                return true;
            }
        }

        return false;   

    }

    /**
     * {@inheritDoc} 
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Non-structured selections are ignored, so run still sees the last structured one.
        if (selection instanceof IStructuredSelection)
        {
            fSelection = (IStructuredSelection)selection;
        }
    }

    /**
     * {@inheritDoc} 
     */
    public void dispose()
    {
    }

    /**
     * {@inheritDoc} 
     */
    public void init(IWorkbenchWindow window)
    {
    }

}
