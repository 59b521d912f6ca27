/*
 * Lets the user create a work item for a failed or errored JUnit entry in the build result editor.
 * The action is enabled only when the first selected element is a JUnit detail provider marked as
 * an error or a failure. Running it schedules a background job that resolves the project area
 * through the build definition's team area. It builds a summary from the build label and test
 * names, and a description from stored detail text or repository content, then calls
 * WorkItemHelper on the display thread. fSelection, set by selectionChanged, is the state the job
 * reads.
 */
package com.ibm.team.build.internal.ui.workitems;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.build.internal.ui.editors.result.junit.IJUnitRunErrorDetailProvider;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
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

public class CreateWorkItemFromJUnitTestAction extends BuildResultEditorActionDelegate {

	/**
	 * Set by selectionChanged and read by the job when the job runs, so a later selection change
	 * is what the job sees.
	 */
	protected ISelection fSelection;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// Captured before scheduling so the display-thread callback gets the active window's
		// shell.
		final Shell shell= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ITeamRepository repo= (ITeamRepository) fBuildResult.getOrigin();
		Job job= new TeamBuildJob(Messages.CreateWorkItemFromJUnitTestAction_CREATING_WORK_ITEM, true, repo) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				// One unit for the project area lookup and one for loading the description.
				SubMonitor subMon= SubMonitor.convert(monitor, 2);
				IJUnitRunErrorDetailProvider detail= getJUnitDetailProvider(fSelection);
				final IProjectAreaHandle projectAreaHandle= getProjectAreaHandle(subMon.newChild(1));
				final String summary= getSummary(detail);
				final String description= getDescription(detail, subMon.newChild(1));
				// Posted with asyncExec so createAndLinkWorkItem runs on the display thread; the
				// job returns OK_STATUS without waiting for it.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						handleCreateWorkItemAsync(shell, summary, description, projectAreaHandle);
					}
				});
				return Status.OK_STATUS;
			}
			@Override
			protected void jobFinished(IStatus status) {
				handleJobDone(status);
			}
		};
		job.schedule();
	}
	
	/**
	 * Empty hook called from jobFinished with the job's final status; subclasses can override it.
	 */
	protected void handleJobDone(IStatus status) {}
	
	/**
	 * Same chain as the compile action: the definition, then its team area, then that team area's
	 * project area. Each item is fetched in full from the definition's repository.
	 */
	protected IProjectAreaHandle getProjectAreaHandle(IProgressMonitor monitor) throws TeamRepositoryException {
		// get the project area based on this
		IBuildDefinitionHandle defHandle= fBuildResult.getBuildDefinition();
		ITeamRepository repo= (ITeamRepository) defHandle.getOrigin();
		IBuildDefinition def= (IBuildDefinition) repo.itemManager().fetchCompleteItem(defHandle, 0, monitor);
		ITeamAreaHandle teamAreaHandle= def.getTeamArea();
		ITeamArea teamArea= (ITeamArea) repo.itemManager().fetchCompleteItem(teamAreaHandle, 0, monitor);
		return teamArea.getProjectArea();
	}
	
	protected void handleCreateWorkItemAsync(Shell shell, String summary, String description, IProjectAreaHandle projectAreaHandle) {
		// Skips creation when the shell was disposed between scheduling and the queued runnable
		// running.
		if (shell != null && !shell.isDisposed()) {
			WorkItemHelper.getInstance().createAndLinkWorkItem(shell, summary, description, fBuildResult, projectAreaHandle);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		fSelection= selection;
		updateEnablement(action, fSelection);
	}

	/**
	 * A test name of length 0 selects the suite message with two arguments, the build label and
	 * the class name. Otherwise the case message gets the label, the class and the test name.
	 * getJUnitName must not return null, since its length is read.
	 */
	protected String getSummary(IJUnitRunErrorDetailProvider detailProvider) {
		String testSuiteName= detailProvider.getJUnitName();
		if (testSuiteName.length() == 0) {
			return NLS.bind(Messages.CreateWorkItemFromJUnitTestAction_TESTSUITE_FAILURE, fBuildResult.getLabel(), detailProvider.getJUnitClassName());
		}
		return NLS.bind(Messages.CreateWorkItemFromJUnitTestAction_TESTCASE_FAILURE, new String[] { fBuildResult.getLabel(), detailProvider.getJUnitClassName(), detailProvider.getJUnitName() });
	}
	
	/**
	 * Prefers the detail string the provider already holds. Only when that is null does it load
	 * content from the build result's repository: error data when isError is true, failure data
	 * otherwise, so a provider that is both uses the error data.
	 */
	protected String getDescription(IJUnitRunErrorDetailProvider detailProvider, IProgressMonitor monitor) throws TeamRepositoryException {
		String description= detailProvider.getDetailString();
		if (description == null) {
			ITeamRepository repo= (ITeamRepository) fBuildResult.getOrigin();
			if (detailProvider.isError()) {
				description= ContentUtil.contentToString(repo, detailProvider.getErrorData(), monitor);
			} else {
				description= ContentUtil.contentToString(repo, detailProvider.getFailureData(), monitor);
			}
		}
		return description;
	}
	
	protected void updateEnablement(IAction action, ISelection selection) {
		IJUnitRunErrorDetailProvider detailProvider= getJUnitDetailProvider(selection);
		// Enabled only for an error or a failure; a passing entry or a non-JUnit selection
		// disables the action.
		action.setEnabled(detailProvider != null && (detailProvider.isError() || detailProvider.isFailure()));
	}

	/**
	 * Only the first element of a structured selection counts; anything else returns null.
	 */
	protected IJUnitRunErrorDetailProvider getJUnitDetailProvider(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection= (IStructuredSelection) selection;
			Object element= structuredSelection.getFirstElement();
			if (element instanceof IJUnitRunErrorDetailProvider) {
				return (IJUnitRunErrorDetailProvider) element;
			}
		}
		return null;
	}
	

}
