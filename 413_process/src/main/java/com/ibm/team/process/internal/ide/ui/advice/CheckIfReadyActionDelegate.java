/*
 * Re-runs the advice check for a single operation report from a context menu. selectionChanged
 * keeps the report only when it is the sole selected element, is complete and was not yet run, and
 * enables the action to match. run then schedules a job that gets the client process of the
 * operation's process area through its repository and asks it to advise the operation again.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class CheckIfReadyActionDelegate extends ActionDelegate implements IObjectActionDelegate {

	private IOperationReport fOperationReport;
	
	public void run(IAction action) {
		
		Job job = new Job(Messages.CheckIfReadyActionDelegate_0) {
			protected IStatus run(IProgressMonitor monitor) {
				AdvisableOperation operation = fOperationReport.getOperation();
				if (operation != null) {
					IProcessArea processArea = operation.getProcessArea();
					Object origin = processArea.getOrigin();
					// Only areas whose origin is a team repository can be re-advised; any other
					// origin ends the job without work.
					if (origin instanceof ITeamRepository) {
						ITeamRepository repository = (ITeamRepository) origin;
						IProcessItemService clientService = (IProcessItemService) repository.getClientLibrary(IProcessItemService.class);
						try {
							IClientProcess process = clientService.getClientProcess(processArea, monitor);
							process.advise(operation, monitor);
						} catch (TeamRepositoryException e) {
							ProcessIdeUIPlugin.getDefault().log(e);
						}
					}
				
				}
				
				return Status.OK_STATUS;
			}};
		// Marking the job as user-initiated lets the workbench show its progress to the user.
		job.setUser(true);
		job.schedule();
	}

	public void selectionChanged(IAction action, ISelection sel) {
		IStructuredSelection selection = (IStructuredSelection) sel;
		fOperationReport = null;
		if (selection.size() == 1) {
			Object element = selection.getFirstElement();
			if (element instanceof IOperationReport) {
				IOperationReport report = (IOperationReport) element;
				if (report.isComplete() && !report.wasRun()) {
					fOperationReport = report;
				}
			}
		}
		action.setEnabled(fOperationReport != null);		
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {}

}
