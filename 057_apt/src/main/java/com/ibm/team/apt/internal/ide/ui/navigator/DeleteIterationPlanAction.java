/*
 * Deletes one selected iteration plan after a Yes/No confirmation. The deletion runs in the
 * workbench progress service, forked and cancelable. When the server report is OK, the plan's
 * editor is closed on the UI thread and a PlanDeletedEvent goes to the plan model. Failures
 * wrapped in InvocationTargetException are reported through TeamExceptionHandler, and an
 * interruption returns silently.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.ide.core.PlanDeletedEvent;
import com.ibm.team.apt.internal.ide.core.PlanModel;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.util.TeamExceptionHandler;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class DeleteIterationPlanAction implements ITANAction {
	
	/**
	 * Enabled for exactly one selected element, which is the only one run reads.
	 */
	public boolean isEnabled(IStructuredSelection selection) {
		if (selection.size() == 1)
			return true;
		return false;
	}

	public void run(final IWorkbenchSite site, IStructuredSelection selection) {
		// The element must be a full IIterationPlanRecord, because its name is shown in the dialog
		// and it is passed to delete.
		final IIterationPlanRecord iterationPlanRecord = (IIterationPlanRecord) selection.getFirstElement();
		
		MessageDialog dialog = new MessageDialog(site.getShell(),
				Messages.DeleteIterationPlanAction_CONFIRM,
				null,
				NLS.bind(Messages.DeleteIterationPlanAction_CONFIRM_DETAIL, iterationPlanRecord.getName()),
				MessageDialog.QUESTION,
				new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL},
				0);
		
		// Index 0 is the Yes button, so only 0 proceeds; No or any other return value does
		// nothing.
		int open = dialog.open();
		if(open == 0) {
			try {
				// The first flag forks the work off the UI thread and the second lets the user
				// cancel.
				site.getWorkbenchWindow().getWorkbench().getProgressService().run(true, true, new TeamRunnable() {
					@Override
					protected void execute(IProgressMonitor monitor) throws TeamRepositoryException,
							InvocationTargetException, InterruptedException {
						
						try {
							monitor.beginTask(Messages.DeleteIterationPlanAction_FAILURE_DELETE_PLAN, 3);
							IterationPlanClient client = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(iterationPlanRecord);
		                    IOperationReport report = client.delete(iterationPlanRecord);
		                    // Only OK severity counts as success; any other severity leaves the
		                    // editor open and fires no event.
		                    if (report.getSeverity() == IStatus.OK) {
		                    	// The editor is closed on the display thread and this call waits
		                    	// for it, so the close finishes before the event is fired.
		                    	UI.syncExec(site.getShell(), new Runnable() {
		                    		public void run() {
		                                PlanningUIPlugin.closeIterationPlanEditor(iterationPlanRecord, site.getPage(), false);
		                            }
		                        });
		                    	PlanModel.INSTANCE.firePlanEvent(new PlanDeletedEvent(PlanningClientPlugin.getTeamRepository(iterationPlanRecord), iterationPlanRecord));
		                    }
						} finally {
							// In the finally block so the monitor is ended even when delete
							// throws.
							monitor.done();
						}
					}
				});
			} catch (InvocationTargetException e) {
				TeamExceptionHandler.handle(e, site.getShell(), Messages.DeleteIterationPlanAction_FAILURE_DELETE_PLAN, e.getLocalizedMessage());
			} catch (InterruptedException e) {
				return;
			}
		}
	}

}
