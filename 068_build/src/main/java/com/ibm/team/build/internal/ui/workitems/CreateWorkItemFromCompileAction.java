/*
 * Lets the user turn a compile problem node in the build result editor into a work item. The
 * action is enabled only for nodes with errors or warnings. Running it starts a background job
 * that finds the project area owning the build's definition and builds a summary and description
 * from the node. It then hands both to WorkItemHelper on the display thread. selectionChanged
 * stores the selection in fSelection, which the job reads later, and subclasses reuse the summary,
 * description and selection helpers.
 */
package com.ibm.team.build.internal.ui.workitems;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.editors.result.IDeferredBuildTreeNode;
import com.ibm.team.build.internal.ui.editors.result.compile.ICompileDetailProvider;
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

public class CreateWorkItemFromCompileAction extends BuildResultEditorActionDelegate {

	/**
	 * Last selection given to selectionChanged; the job reads it when the job runs, not when run
	 * is called, so it sees any later selection change.
	 */
	protected ISelection fSelection;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// Captured here, while run executes on the workbench's thread, and handed to the asyncExec
		// callback later.
		final Shell shell= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ITeamRepository repo= (ITeamRepository) fBuildResult.getOrigin();
		Job job= new TeamBuildJob(Messages.CreateWorkItemFromCompileAction_JOB_LABEL, true, repo) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				// Two work units: one for the project area lookup and one for building the
				// description.
				SubMonitor subMon= SubMonitor.convert(monitor, 2);
				ICompileDetailProvider detail= getCompileDetail(fSelection);
				final IProjectAreaHandle projectAreaHandle= getProjectAreaHandle(subMon.newChild(1));
				final String summary= getSummary(detail);
				final String description= getDescription(detail, subMon.newChild(1));
				// createAndLinkWorkItem takes a Shell, so it is posted to the display thread;
				// asyncExec returns at once, so the job returns OK_STATUS before the work item is
				// created.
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
	 * Walks from build result to definition to team area to project area. It fetches the
	 * definition and the team area in full from the repository that owns the definition handle;
	 * both fetches share one monitor and throw TeamRepositoryException on failure.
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
		// The shell may be disposed by the time the queued runnable runs, for example if the
		// window closed; then nothing is created.
		if (shell != null && !shell.isDisposed()) {
			WorkItemHelper.getInstance().createAndLinkWorkItem(shell, summary, description, fBuildResult, projectAreaHandle);
		}
	}
	
	/**
	 * Empty hook called from the job's jobFinished with the final status; subclasses may override
	 * it.
	 */
	protected void handleJobDone(IStatus status) {}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		fSelection= selection;
		updateEnablement(action, fSelection);
	}

	/**
	 * Uses the tree node's name when the provider is also an IDeferredBuildTreeNode, otherwise the
	 * build result label, as the single argument of the SUMMARY message.
	 */
	protected String getSummary(ICompileDetailProvider detailProvider) {
		String name= fBuildResult.getLabel();
		if (detailProvider instanceof IDeferredBuildTreeNode) {
			IDeferredBuildTreeNode node= (IDeferredBuildTreeNode) detailProvider;
			name= node.getNodeName();
		} 
		return NLS.bind(Messages.CreateWorkItemFromCompileAction_SUMMARY, name);
	}
	
	/**
	 * Appends error details, then warning details, with no separator, giving the monitor one unit
	 * for each.
	 */
	protected String getDescription(ICompileDetailProvider detailProvider, IProgressMonitor monitor) throws TeamRepositoryException {
		StringBuffer descriptionBuffer= new StringBuffer();
		SubMonitor subMon= SubMonitor.convert(monitor, 2);
		descriptionBuffer.append(detailProvider.getErrorDetails(subMon.newChild(1)));
		descriptionBuffer.append(detailProvider.getWarningDetails(subMon.newChild(1)));
		return descriptionBuffer.toString();
	}
	
	protected void updateEnablement(IAction action, ISelection selection) {
		ICompileDetailProvider detailProvider= getCompileDetail(selection);
		// Enabled only when the first selected element is a compile detail provider that reports
		// errors or warnings; an empty or unrelated selection disables the action.
		action.setEnabled(detailProvider != null && (detailProvider.hasErrors() || detailProvider.hasWarnings()));
	}

	/**
	 * Looks only at the first element of a structured selection; any other selection or element
	 * type gives null.
	 */
	protected ICompileDetailProvider getCompileDetail(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection= (IStructuredSelection) selection;
			Object element= structuredSelection.getFirstElement();
			if (element instanceof ICompileDetailProvider) {
				return (ICompileDetailProvider) element;
			}
		}
		return null;
	}
	

}
