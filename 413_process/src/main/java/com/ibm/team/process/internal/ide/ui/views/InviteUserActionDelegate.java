/*
 * Contributes an object action that opens the team-invitation wizard for the team area or project
 * area shown in the active editor. The workbench calls setActivePart, which resolves the area
 * handle from the editor input, and selectionChanged, which stores the selection; run then builds
 * the wizard from both stored values. The action is enabled only while an area handle has been
 * resolved, and after selectionChanged also only while a selection is present.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.ide.ui.editors.ProjectAreaEditor;
import com.ibm.team.process.internal.ide.ui.editors.ProjectAreaEditorInput;
import com.ibm.team.process.internal.ide.ui.editors.TeamAreaEditor;
import com.ibm.team.process.internal.ide.ui.editors.TeamAreaEditorInput;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action for generating an invitation for a user
 * to join a team area
 */
public class InviteUserActionDelegate implements
        IObjectActionDelegate {
    /**
     * Handle of the edited area; every setActivePart call resets it to null and sets it only when
     * the part is a team area or project area editor.
     */
    protected IProcessAreaHandle fProcessArea;
    protected IWorkbenchWindow fWorkbenchWindow;
    /**
     * Dialog currently shown by run; the dispose listener clears it when the dialog's shell is
     * disposed.
     */
    protected WizardDialog fWizardDialog;
    protected IStructuredSelection fSelection;
    
    public InviteUserActionDelegate() {
        super();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // The wizard needs both the area from setActivePart and the selection from
        // selectionChanged, and fWorkbenchWindow is set only in setActivePart, so run depends on
        // that call having happened first.
        GenerateTeamInvitationWizard wizard = new GenerateTeamInvitationWizard(fProcessArea, fSelection);
        fWizardDialog= new WizardDialog(fWorkbenchWindow.getShell(), wizard);
        // In automated mode blocking is turned off, so open() returns at once instead of waiting
        // for the user.
        fWizardDialog.setBlockOnOpen(!ErrorDialog.AUTOMATED_MODE);
        // create() builds the shell and its pages, so it must run before the shell is packed and
        // sized below.
        fWizardDialog.create();
        
        fWizardDialog.getShell().pack();
        // The shell is packed to its preferred size, then kept at least 500 pixels wide with a
        // fixed height of 500; a packed width of 420 becomes 500, while 640 stays 640.
        fWizardDialog.getShell().setSize(Math.max(500, fWizardDialog.getShell().getSize().x), 500);
        
        // Clearing the field on disposal drops the reference once the dialog goes away, whether by
        // finish, cancel or closing the window.
        fWizardDialog.getShell().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                fWizardDialog = null;
            }
        });
        
        fWizardDialog.open();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        fSelection = (IStructuredSelection) selection;
        // Enabling needs the area resolved in setActivePart as well as a non-null selection.
        action.setEnabled(fProcessArea != null && fSelection != null);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fWorkbenchWindow = targetPart.getSite().getWorkbenchWindow();
        fProcessArea = null;

        if (targetPart instanceof TeamAreaEditor) {
                // The editor's input is cast to the input type that matches the editor, and its
                // item handle is cast to the matching area handle type.
                fProcessArea = (ITeamAreaHandle) ((TeamAreaEditorInput) ((TeamAreaEditor) targetPart).getEditorInput()).getItemHandle();
        } else if (targetPart instanceof ProjectAreaEditor) {
            fProcessArea = (IProjectAreaHandle) ((ProjectAreaEditorInput) ((ProjectAreaEditor) targetPart).getEditorInput()).getItemHandle();
        }
        
        action.setEnabled(fProcessArea != null);
    }
}
