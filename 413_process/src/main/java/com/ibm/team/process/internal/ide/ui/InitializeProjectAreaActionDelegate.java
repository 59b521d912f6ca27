/*
 * Drives a workbench menu action that initializes the selected project area on its repository.
 * selectionChanged remembers the selected project area and enables the action only for one that is
 * neither initialized nor archived. run asks the user to confirm, then hands the call to the
 * repository's process item service inside a background job. Failures from that job are logged and
 * shown in an error dialog on the UI thread through reportException.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Used for initializing a project area.
 */
public class InitializeProjectAreaActionDelegate extends ActionDelegate implements IObjectActionDelegate {

    private IProjectArea fProjectArea;
    /**
     * Supplies the shell for the confirm and error dialogs, so setActivePart must have run before
     * run or reportException.
     */
    private IWorkbenchPart fWorkbenchPart;

    public void setActivePart(IAction wAction, IWorkbenchPart activeWorkbenchPart) {
        fWorkbenchPart = activeWorkbenchPart;
    }

    public void selectionChanged(IAction targetAction, ISelection selection) {
        if (selection instanceof IStructuredSelection){
            IStructuredSelection ss = (IStructuredSelection)selection;
            Object s = ss.getFirstElement();
            if (s instanceof IProjectArea){
                fProjectArea = (IProjectArea) s;
            }
        } else {
            fProjectArea = null;
        }
        // Enablement uses the same three checks that run repeats.
        targetAction.setEnabled(fProjectArea != null && !fProjectArea.isInitialized() && !fProjectArea.isArchived()); 
    }

    public void run(IAction wAction) {
        // Rechecks the enablement conditions, so run does nothing for a null, archived or already
        // initialized area.
        if (fProjectArea != null && !fProjectArea.isArchived() && !fProjectArea.isInitialized()) {
            if(!MessageDialog.openConfirm(
                                fWorkbenchPart.getSite().getShell(),
                                Messages.InitializeProjectAreaActionDelegate_0,
                                NLS.bind(Messages.InitializeProjectAreaActionDelegate_1, fProjectArea.getName()))) {
                        return;
                    }
            final IProcessItemService service = getProcessService(fProjectArea);
            // A null service means the area has no repository origin, and the action then ends
            // without a message.
            if (service != null){
                Job initializeJob = new org.eclipse.core.runtime.jobs.Job(NLS.bind(Messages.InitializeProjectAreaActionDelegate_2, fProjectArea.getName())) {
                    protected IStatus run(IProgressMonitor monitor) {
                        // The job returns OK even when initialization fails; errors reach the user
                        // through reportException, and a cancelled initialization ends with no
                        // message.
                        IStatus status = Status.OK_STATUS;
                        try {
                            service.initialize(fProjectArea, monitor);
                        } catch (TeamOperationCanceledException ex) {
                            // nothing to because we're canceled
                        } catch (TeamRepositoryException ex) {
                            reportException(ex);
                        }
                        return status;
                    }
                };
                // A user job shows its progress to the user, who can cancel through the monitor
                // passed to initialize.
                initializeJob.setUser(true);
                initializeJob.schedule();
            }
        }
    }
    
    private void reportException(final TeamRepositoryException exception) {
        // The job does not run on the UI thread, so the dialog is posted to the display with
        // asyncExec and this method returns at once.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                Shell shell = fWorkbenchPart.getSite().getShell();
                // If the shell is gone when the runnable executes, no dialog is shown, though the
                // exception is still logged below.
                if (shell == null || shell.isDisposed()) {
                    return;
                }
                String message = Messages.InitializeProjectAreaActionDelegate_3;
                // A PermissionDeniedException selects message _4 instead of the generic _3; the
                // exception is attached to the status so its details appear in the dialog.
                if (exception instanceof PermissionDeniedException)
                    message = Messages.InitializeProjectAreaActionDelegate_4;
                ErrorDialog.openError(shell, Messages.InitializeProjectAreaActionDelegate_5, null, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", message, exception)); //$NON-NLS-1$
            }
        });
        ProcessIdeUIPlugin.getDefault().log(exception);
    }

    
    private IProcessItemService getProcessService(IItemHandle handle) {
        // A null origin yields null, which run treats as nothing to do.
        ITeamRepository teamRepository = (ITeamRepository) handle.getOrigin();
        if (teamRepository != null){
            return (IProcessItemService) teamRepository.getClientLibrary(IProcessItemService.class);
        }
        return null;
    }

}
