/*
 * Lets a user turn one failed or errored JUnit test result into a work item linked to the build
 * result. selectionChanged stores the selection and enables the action only for a single test
 * detail that is an error or a failure. run schedules a job that resolves the project area through
 * the build definition and its process area. The job builds a summary from the test names and a
 * description from the stored detail or the repository content. It then queues the creation dialog
 * on the display thread. As with the compile variant, the job reads fSelection when it runs.
 */
package com.ibm.team.build.internal.java.ui.workitems;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.build.internal.java.ui.editors.result.junit.IJUnitRunErrorDetailProvider;
import com.ibm.team.build.internal.ui.actions.BuildResultEditorActionDelegate;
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

/**
 * Creates a work item, linked to the build result, for a failed JUnit test.
 */
public class CreateWorkItemFromJUnitTestAction extends BuildResultEditorActionDelegate {

    /**
     * Updated by selectionChanged and read by the job thread when it runs.
     */
    protected ISelection fSelection;

    public void run(IAction action) {
        // Captured before scheduling so the display-thread runnable has a parent shell for the
        // dialog.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        ITeamRepository teamRepository = (ITeamRepository) fBuildResult.getOrigin();
        Job job = new TeamBuildJob(Messages.CreateWorkItemFromJUnitTestAction_CREATING_WORK_ITEM, true, teamRepository) {

            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                // One unit of work for the project area lookup and one for possibly fetching the
                // failure content.
                SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
                IJUnitRunErrorDetailProvider detailProvider = getJUnitDetailProvider(fSelection);
                IProjectAreaHandle projectAreaHandle = getProjectAreaHandle(subMonitor.newChild(1));
                final String summary = getSummary(detailProvider);
                final String description = getDescription(detailProvider, subMonitor.newChild(1));
                // The dialog must be opened on the display thread; the job finishes without
                // waiting for it.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        handleCreateWorkItemAsync(shell, summary, description, projectAreaHandle);
                    }
                });
                return Status.OK_STATUS;
            }

            // Hands the job's final status to the empty, overridable handleJobDone hook.
            protected void jobFinished(IStatus status) {
                handleJobDone(status);
            }
        };
        job.schedule();
    }

    protected void handleJobDone(IStatus status) {
    }

    /**
     * Fetches the full build definition to get its process area, then fetches that process area to
     * read its project area; both fetches use the same monitor.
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

    protected void handleCreateWorkItemAsync(final Shell shell, final String summary, final String description, final IProjectAreaHandle project) {
        // The shell may be gone by the time this runs, in which case no work item is created.
        if (shell != null && !shell.isDisposed()) {
            WorkItemHelper.getInstance().createAndLinkWorkItem(shell, summary, description, fBuildResult, project);
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        fSelection = selection;
        updateEnablement(action, fSelection);
    }

    protected String getSummary(IJUnitRunErrorDetailProvider detailProvider) {
        // An empty test name is treated as a suite-level failure, so only the label and class name
        // are bound. Otherwise the three values label, class and test name fill the test case
        // message.
        if (detailProvider.getJUnitName().length() == 0) {
            return NLS.bind(Messages.CreateWorkItemFromJUnitTestAction_TESTSUITE_FAILURE, fBuildResult.getLabel(), detailProvider.getJUnitClassName());
        }
        return NLS.bind(Messages.CreateWorkItemFromJUnitTestAction_TESTCASE_FAILURE, new String[] { fBuildResult.getLabel(), detailProvider.getJUnitClassName(),
                detailProvider.getJUnitName() });
    }

    protected String getDescription(IJUnitRunErrorDetailProvider detailProvider, IProgressMonitor monitor) throws TeamRepositoryException {
        // A detail string already held by the provider is used as is, with no repository access.
        String description = detailProvider.getDetailString();
        if (description == null) {
            ITeamRepository teamRepository = (ITeamRepository) fBuildResult.getOrigin();
            // Errors and failures keep their content separately, so isError decides whether the
            // error data or the failure data is read from the build result's repository.
            if (detailProvider.isError()) {
                description = ContentUtil.contentToString(teamRepository, detailProvider.getErrorData(), monitor);
            } else {
                description = ContentUtil.contentToString(teamRepository, detailProvider.getFailureData(), monitor);
            }
        }
        return description;
    }

    protected void updateEnablement(IAction action, ISelection selection) {
        IJUnitRunErrorDetailProvider detailProvider = getJUnitDetailProvider(selection);
        // Tests that neither errored nor failed, and anything that is not a test detail, leave the
        // action disabled.
        action.setEnabled(detailProvider != null && (detailProvider.isError() || detailProvider.isFailure()));
    }

    /**
     * Accepts only a one-element structured selection whose element is a JUnit error detail
     * provider; every other case yields null.
     */
    protected IJUnitRunErrorDetailProvider getJUnitDetailProvider(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            if (ss.size() == 1) {
                Object o = ((IStructuredSelection) selection).getFirstElement();
                if (o instanceof IJUnitRunErrorDetailProvider) {
                    return (IJUnitRunErrorDetailProvider) o;
                }
            }
        }
        return null;
    }
}
