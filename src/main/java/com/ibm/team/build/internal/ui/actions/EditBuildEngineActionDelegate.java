/*
 * Opens the build engine editor for a selected engine, following the same steps as the definition
 * editor action. The first selected element goes to the static run, which fetches the engine's
 * full process area in a background job and then posts handleAsyncExec to the UI thread to open
 * the editor. Here the check before opening is on the workbench window's shell rather than the
 * active part, and no initial page can be chosen.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.buildengine.BuildEngineEditorInput;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Edit build engine
 * 
 * <p>
 * This class is not intended to be subclassed by clients.
 * </p>
 */
public class EditBuildEngineActionDelegate extends ActionDelegate implements IObjectActionDelegate {

    private IStructuredSelection fSelection;
    private IWorkbenchPart fTargetPart;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.actionIAction,
     * org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Non-structured selections are ignored, so the last structured one stays in effect.
        if (selection instanceof IStructuredSelection) {
            fSelection = (IStructuredSelection) selection;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.actionIAction,
     * org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fTargetPart = targetPart;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // Only the first selected element is examined, and a first element that is not an engine
        // makes run a no-op.
        if (fSelection.getFirstElement() instanceof IBuildEngine) {
            IBuildEngine buildEngine = (IBuildEngine) fSelection.getFirstElement();
            run(buildEngine, fTargetPart.getSite().getPage());
        }
    }

    public static void run(final IBuildEngine buildEngine, final IWorkbenchPage workbenchPage) {

        // The job name reuses the message string of the definition editor action.
        String jobName = BuildUIActionMessages.EditBuildDefinitionActionDelegate_FETCHING_TEAM_AREA;
        Job job = new TeamBuildJob(jobName, true) {

            @Override
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {

                final ITeamRepository teamRepository = (ITeamRepository) buildEngine.getOrigin();

                // prefetch the process area from the server, which may be remote
                IProcessAreaHandle processAreaHandle = buildEngine.getProcessArea();
                // The fetch runs inside the job so the server round trip stays off the UI thread.
                // The complete process area is then given to the editor input.
                final IProcessArea processArea = (IProcessArea) teamRepository.itemManager().fetchCompleteItem(processAreaHandle,
                        0,
                        monitor);

                // The editor is opened from asyncExec on the UI thread. The job reports OK once
                // the runnable is queued, so a failure to open the editor never appears in the job
                // status.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        handleAsyncExec(workbenchPage, buildEngine, processArea);
                    }
                });
                return Status.OK_STATUS;
            }
        };

        job.schedule();
    }

    /*
     * A separate method to test that the page didn't go away between the job and async locations of the enclosing class.
     */
    /* package */static void handleAsyncExec(final IWorkbenchPage workbenchPage, final IBuildEngine buildEngine, IProcessArea processArea) {

        // If the window closed while the fetch was running, the runnable returns without opening
        // anything.
        if (!workbenchPage.getWorkbenchWindow().getShell().isDisposed()) {
            try {
                BuildEngineEditorInput input = new BuildEngineEditorInput(buildEngine,
                        processArea,
                        (ITeamRepository) buildEngine.getOrigin());
                workbenchPage.openEditor(input, "com.ibm.team.build.ui.editors.buildEngineEditor");
            } catch (PartInitException exception) {
                // A PartInitException from openEditor is logged and not rethrown.
                BuildUIPlugin.log(exception);
            }
        }
    }
}
