/*
 * Runs an operation again for the report selected in a view. selectionChanged resolves the
 * selection to one operation report, relabels the action and keeps the report only when it
 * qualifies. run then schedules a job that fetches the client process of the operation's process
 * area and calls reAdviseAndExecute. A listener added in setActivePart clears the kept report on
 * every selection change in the target part, and dispose removes it.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class ReRunOperationActionDelegate extends ActionDelegate implements IObjectActionDelegate, IViewActionDelegate {

	private final static String TEXT_NOT_SUPPORTED= Messages.ReRunOperationActionDelegate_0;
	
	private IOperationReport fOperationReport;
	/**
	 * The label is static and shared by all instances. It keeps the first non-null action text, so
	 * selectionChanged can start from it each time even after setText has changed the action's
	 * label.
	 */
	private static String fgInitialText= null;
	private IWorkbenchPart fTargetPart;
	private ISelectionChangedListener fSelectionChangedListener;

	public void run(IAction action) {
		// The label is read on the calling thread and used as the job's task name.
		final String text= action.getText();
		// The report is copied to a final local, because selectionChanged may reset the field
		// while the job runs.
		final IOperationReport report= fOperationReport;
		if (report != null) {
			new Job(Messages.ReRunOperationActionDelegate_1) {
				protected IStatus run(IProgressMonitor monitor) {
					// The 1000 units are split into 50 for fetching the client process and 950 for
					// re-advising and running.
					monitor.beginTask(text, 1000);
					try {
						AdvisableOperation operation= report.getOperation();
						IProcessArea processArea= operation.getProcessArea();
						// The operation is assumed to have a process area whose origin is an
						// ITeamRepository.
						ITeamRepository repository= (ITeamRepository)processArea.getOrigin();
						IProcessItemService processService= (IProcessItemService)repository.getClientLibrary(IProcessItemService.class);
						
						IClientProcess process;
						try {
							process= processService.getClientProcess(processArea, new SubProgressMonitor(monitor, 50));
							monitor.subTask(report.getName());
							process.reAdviseAndExecute(operation, report, new SubProgressMonitor(monitor, 950));
						} catch (TeamOperationCanceledException e) {
							// canceled
						} catch (TeamRepositoryException e) {
							// ignore
						}
						// OK_STATUS is returned whether the run succeeded, was canceled or failed
						// with a repository error.
						return Status.OK_STATUS;
					} finally {
						// The finally block closes the monitor even if an unchecked exception
						// escapes.
						monitor.done();
					}		
				}
			}.schedule();
		}
	}

	public void selectionChanged(IAction action, ISelection sel) {
		boolean unsupported= false;
		String text= null;
		
		// The kept report is cleared first, so the action stays disabled unless this selection
		// qualifies again.
		fOperationReport= null;
		text= getInitialText(action);
		
		// The selection is cast to IStructuredSelection. Only a single selected element can yield
		// a report.
		IStructuredSelection selection= (IStructuredSelection) sel;
		if (selection.size() == 1) {
			IOperationReport report= null;
			Object element= selection.getFirstElement();
			if (element instanceof IReportInfo) {
				// An info is resolved to its report first, so the participant and operation
				// branches below also cover infos.
				element= ((IReportInfo)element).getProcessReport();
			}
			if (element instanceof IOperationReport) {
				report= (IOperationReport)element;
			} else if (element instanceof IParticipantReport) {
				report= ((IParticipantReport)element).getOperationReport();
			}
			if (report != null) {
				// Example: for a report named Deliver, message 3 is bound with Deliver as {0}.
				text= NLS.bind(Messages.ReRunOperationActionDelegate_3, report.getName());
				AdvisableOperation operation= report.getOperation();
				if (operation != null) {
					unsupported= !operation.canReRun();
					// The action is enabled only when the operation can run again, wasRun returns
					// false, the mode is not 0 and the report is complete.
					if (!unsupported && !report.wasRun() && report.getMode() != 0 && report.isComplete()) {
						fOperationReport= report;
					}
				}
			}
		}
		action.setEnabled(fOperationReport != null);
		if (unsupported) {
			// Message 4 combines the current label with the not-supported text. A report whose
			// operation cannot run again therefore still shows why it is disabled.
			text= NLS.bind(Messages.ReRunOperationActionDelegate_4, new Object[] { text, TEXT_NOT_SUPPORTED });
		}
		// The text stays null only when the action had no initial label and no report was found;
		// the label is then left as it is.
		if (text != null) {
			action.setText(text);
		}
	}

	private static String getInitialText(IAction action) {
		if (fgInitialText == null) {
			String text= action.getText();
			if (text != null) {
				fgInitialText= text;
			}
		}	
		return fgInitialText;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fTargetPart= targetPart;
		// Each call adds a new listener that clears the kept report on every selection change in
		// the target part.
		ISelectionProvider selectionProvider= targetPart.getSite().getSelectionProvider();
		fSelectionChangedListener= new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				fOperationReport= null;
			}
		};
		selectionProvider.addSelectionChangedListener(fSelectionChangedListener);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
	}
	
	public void dispose() {
		if (fSelectionChangedListener != null) {
			// fTargetPart is set whenever the listener is set, because setActivePart assigns both.
			ISelectionProvider selectionProvider= fTargetPart.getSite().getSelectionProvider();
			if (selectionProvider != null) {
				selectionProvider.removeSelectionChangedListener(fSelectionChangedListener);
			}
		}
		super.dispose();
	}

}
