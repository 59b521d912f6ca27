/*
 * Lets a user turn one selected compile result into a new work item linked to the build result.
 * selectionChanged stores the selection and enables the action only when exactly one compile
 * detail with errors or warnings is selected. run schedules a background job that reads that
 * stored selection. The job finds the project area by fetching the build definition and then its
 * process area, and builds a summary and an error-plus-warning description. It then posts the work
 * item creation to the display thread. The fSelection field is shared by the selection callback
 * and the job, so the job uses whatever is selected when it runs, not when it was scheduled.
 */
package com.ibm.team.build.internal.java.ui.workitems;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.java.ui.editors.result.compile.ICompileDetailProvider;
import com.ibm.team.build.internal.ui.actions.BuildResultEditorActionDelegate;
import com.ibm.team.build.internal.ui.editors.result.IDeferredBuildTreeNode;
import com.ibm.team.build.internal.ui.editors.result.workitem.WorkItemHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CreateWorkItemFromCompileAction extends BuildResultEditorActionDelegate {

    /**
     * Written on each selectionChanged call and read later by the job on a worker thread.
     */
    protected ISelection fSelection;

    public void run(IAction action) {
        // The shell is taken here, before the job is scheduled, and carried into the
        // display-thread runnable that opens the work item dialog.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        ITeamRepository teamRepository = (ITeamRepository) fBuildResult.getOrigin();
        Job job = new TeamBuildJob(Messages.CreateWorkItemFromCompileAction_JOB_LABEL, true, teamRepository) {
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                // Two units of work: one for the project area fetches and one for loading the
                // error and warning details.
                SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
                // Read when the job runs, so a selection change made after scheduling is what gets
                // used.
                ICompileDetailProvider compileDetail = getCompileDetail(fSelection);
                IProjectAreaHandle projectAreaHandle = getProjectAreaHandle(subMonitor.newChild(1));
                final String summary = getSummary(compileDetail);
                final String description = getDescription(compileDetail, subMonitor.newChild(1));
                // Work item creation touches widgets, so it is queued on the display thread; the
                // job returns OK without waiting for the dialog.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        handleCreateWorkItemAsync(shell, summary, description, projectAreaHandle);
                    }
                });

                return Status.OK_STATUS;
            }

            // Forwards the final job status to handleJobDone, which is empty here and can be
            // overridden.
            protected void jobFinished(IStatus status) {
                handleJobDone(status);
            }
        };
        job.schedule();
    }

    /**
     * Takes two repository round trips on the same monitor: the full build definition gives a
     * process area handle, and the full process area gives the project area handle.
     */
    protected IProjectAreaHandle getProjectAreaHandle(IProgressMonitor monitor) throws TeamRepositoryException {
        IBuildDefinitionHandle buildDefinitionHandle = fBuildResult.getBuildDefinition();
        ITeamRepository teamRepository = (ITeamRepository) buildDefinitionHandle.getOrigin();
        IBuildDefinition buildDefinition = (IBuildDefinition) teamRepository.itemManager().fetchCompleteItem(buildDefinitionHandle, 0, monitor);
        IProcessAreaHandle processAreaHandle = buildDefinition.getProcessArea();
        IProcessArea processArea = (IProcessArea) teamRepository.itemManager().fetchCompleteItem(processAreaHandle, 0, monitor);
        IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();
        return projectAreaHandle;
    }

    protected void handleCreateWorkItemAsync(Shell shell, String summary, String description, IProjectAreaHandle projectAreaHandle) {
        // The window may have been closed while the job ran, so nothing is opened for a missing or
        // disposed shell.
        if (shell != null && !shell.isDisposed()) {
            WorkItemHelper.getInstance().createAndLinkWorkItem(shell, summary, description, fBuildResult, projectAreaHandle);
        }
    }

    protected void handleJobDone(IStatus status) {
    }

    public void selectionChanged(IAction action, ISelection selection) {
        fSelection = selection;
        updateEnablement(action, fSelection);
    }

    /**
     * Falls back to the build result label; if the detail is also a tree node, for example a node
     * named "Foo.java", that name is used instead. A null detail fails the instanceof check and
     * keeps the label.
     */
    protected String getSummary(ICompileDetailProvider compileDetail) {
        String sourceName = fBuildResult.getLabel();
        if (compileDetail instanceof IDeferredBuildTreeNode) {
            IDeferredBuildTreeNode node = ((IDeferredBuildTreeNode) compileDetail);
            sourceName = node.getNodeName();
        }
        return NLS.bind(Messages.CreateWorkItemFromCompileAction_SUMMARY, sourceName);
    }

    /**
     * Error details are appended, then warning details, with no separator; each call gets half of
     * the given monitor.
     */
    protected String getDescription(ICompileDetailProvider compileDetail, IProgressMonitor monitor) throws TeamRepositoryException {
        StringBuffer buffer = new StringBuffer();
        SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
        buffer.append(compileDetail.getErrorDetails(subMonitor.newChild(1)));
        buffer.append(compileDetail.getWarningDetails(subMonitor.newChild(1)));
        return buffer.toString();
    }

    protected void updateEnablement(IAction action, ISelection selection) {
        ICompileDetailProvider compileDetail = getCompileDetail(selection);
        // Enabled only for a single compile detail that reports at least one error or warning.
        action.setEnabled(compileDetail != null && (compileDetail.hasErrors() || compileDetail.hasWarnings()));
    }

    /**
     * Returns null for an empty or multi-element selection, a non-structured selection, or an
     * element that is not a compile detail.
     */
    protected ICompileDetailProvider getCompileDetail(ISelection selection) {
        ICompileDetailProvider result = null;

        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            if (ss.size() == 1) {
                Object element = ss.getFirstElement();
                if (element instanceof ICompileDetailProvider) {
                    result = (ICompileDetailProvider) element;
                }
            }
        }
        return result;
    }

}
