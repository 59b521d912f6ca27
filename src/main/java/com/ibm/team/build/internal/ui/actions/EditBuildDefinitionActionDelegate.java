/*
 * Opens the build definition editor for a selected definition. selectionChanged and setActivePart
 * store the selection and the part, and run passes the first selected element and the part's page
 * to the static run, which other code can also call directly. That method fetches the definition's
 * full process area in a background job, then posts handleAsyncExec to the UI thread.
 * handleAsyncExec opens the editor only if the page still has an active part whose shell is alive.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditorInput;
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
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Edit the build definition specified in the current selection.
 * 
 * <p>
 * This class is not intended to be subclassed by clients.
 * </p>
 */
public class EditBuildDefinitionActionDelegate extends ActionDelegate implements IObjectActionDelegate {

    private IStructuredSelection fSelection;
    private IWorkbenchPart fTargetPart;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.actionIAction,
     * org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // A non-structured selection is ignored and the previous one is kept.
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
        // Only the first element is used, and anything other than a build definition makes run do
        // nothing.
        if (fSelection.getFirstElement() instanceof IBuildDefinition) {
            IBuildDefinition buildDefinition = (IBuildDefinition) fSelection.getFirstElement();
            run(buildDefinition, fTargetPart.getSite().getPage());
        }
    }

    public static void run(final IBuildDefinition buildDefinition, final IWorkbenchPage workbenchPage) {
        // A null page id means handleAsyncExec leaves the input's initial page unset.
        run(buildDefinition, null, workbenchPage);
    }

    public static void run(final IBuildDefinition buildDefinition, final String initialPageId, final IWorkbenchPage workbenchPage) {

        String jobName = BuildUIActionMessages.EditBuildDefinitionActionDelegate_FETCHING_TEAM_AREA;
        Job job = new TeamBuildJob(jobName, true) {

            @Override
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {

                final ITeamRepository teamRepository = (ITeamRepository) buildDefinition.getOrigin();

                // prefetch the process area from the server, which may be remote
                IProcessAreaHandle processAreaHandle = buildDefinition.getProcessArea();
                // The fetch is a server round trip, so it runs inside the job rather than on the
                // UI thread. The result is passed to the editor input.
                final IProcessArea processArea = (IProcessArea) teamRepository.itemManager().fetchCompleteItem(processAreaHandle,
                        0,
                        monitor);

                // SWT widgets must be used on the UI thread, so opening the editor is posted with
                // asyncExec. The job returns OK as soon as the runnable is queued, before the
                // editor opens.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        handleAsyncExec(workbenchPage, buildDefinition, initialPageId, processArea);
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
    /* package */static void handleAsyncExec(final IWorkbenchPage workbenchPage, final IBuildDefinition buildDefinition, final String initialPageId, IProcessArea processArea) {

        try {
            // With no active part, or with a disposed shell, nothing is opened and no error is
            // reported.
            IWorkbenchPart activePart = workbenchPage.getActivePart();
            if (activePart != null) {
                IWorkbenchPartSite site = activePart.getSite();
                if (site != null && !site.getShell().isDisposed()) {
                    BuildDefinitionEditorInput input = new BuildDefinitionEditorInput(buildDefinition,
                            processArea,
                            (ITeamRepository) buildDefinition.getOrigin(),
                            false);
                    if (initialPageId != null) {
                        input.setInitialPageId(initialPageId);
                    }
                    // The string is the editor id the input is opened with. If openEditor fails
                    // with PartInitException, the exception is logged rather than shown.
                    workbenchPage.openEditor(input, "com.ibm.team.build.ui.editors.buildDefinitionEditor");
                }
            }
        } catch (PartInitException exception) {
            BuildUIPlugin.log(exception);
        }
    }
}
