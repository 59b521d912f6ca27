/*
 * Workbench object action that opens the team area creation wizard in a dialog. Its enablement
 * follows the selected process area's archived flag, and setActivePart stores the part whose page
 * run later reads. run builds the wizard's starting selection from either the active process
 * editor or the page selection, then opens a sized dialog. A dispose listener clears the stored
 * dialog, so getWizardDialog returns null once the shell is gone.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.internal.ide.ui.editors.ProcessItemEditorInput;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class NewTeamAreaAction implements IObjectActionDelegate {
    private WizardDialog fWizardDialog;
    private IWorkbenchPart fTargetPart;

    public void selectionChanged(IAction action, ISelection selection) {
       // The cast assumes a structured selection. Elements that are not process areas leave the
       // action's previous enabled state unchanged.
       Object element = ((IStructuredSelection)selection).getFirstElement();
       if(element instanceof IProcessArea){
           action.setEnabled(!((IProcessArea)element).isArchived());
       }
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // run reads the page through this part's site, so this must be called before run with a
        // non-null part.
        fTargetPart = targetPart;
    }

    public void run(IAction action) {
        TeamAreaCreationWizard wizard = new TeamAreaCreationWizard();

        IWorkbenchPage activePage = fTargetPart.getSite().getPage();
        IWorkbenchWindow workbenchWindow = activePage.getWorkbenchWindow();
        IStructuredSelection selection;
        // When the active part is the editor, the selection comes from the editor input rather
        // than the page. An editor that is not a process item editor gives the wizard an empty
        // selection.
        if (activePage.getActivePart() == activePage.getActiveEditor()) {
            IEditorInput editorInput = activePage.getActiveEditor().getEditorInput();
            if (editorInput instanceof ProcessItemEditorInput)
                selection = new StructuredSelection(((ProcessItemEditorInput)editorInput).getWorkingCopy().getUnderlyingProcessItem());
            else
                selection = StructuredSelection.EMPTY;
        } else {
            // The page selection is cast and assumed to be structured.
            selection = (IStructuredSelection)activePage.getSelection();
        }
        wizard.init(workbenchWindow.getWorkbench(), selection);
        fWizardDialog = new WizardDialog(workbenchWindow.getShell(),wizard);
        // In automated mode open returns at once instead of blocking until the dialog closes.
        fWizardDialog.setBlockOnOpen(!ErrorDialog.AUTOMATED_MODE);
        fWizardDialog.create();
        fWizardDialog.getShell().pack();
        // The width is at least 500 and the height is always 500. A packed width of 420 gives
        // 500x500, and one of 640 gives 640x500.
        fWizardDialog.getShell().setSize(Math.max(500, fWizardDialog.getShell().getSize().x), 500);
        fWizardDialog.getShell().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // Clearing the field keeps getWizardDialog from handing out a disposed dialog.
                fWizardDialog = null;
            }
        });
        fWizardDialog.open();
    }

    /**
     * @return the wizard dialog, or <code>null</code> once its shell has been disposed.
     */
    public WizardDialog getWizardDialog() {
        return fWizardDialog;
    }

}
