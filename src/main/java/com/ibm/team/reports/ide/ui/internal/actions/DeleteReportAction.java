/*
 * Asks the user to confirm deleting every report node in the selection given at construction.
 * After OK, it deletes them one after another in a background user job. The confirmation names the
 * report when one is selected and gives the count otherwise.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.nodes.ReportNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class DeleteReportAction extends Action {

	private final IWorkbenchSite site;
	/**
	 * Captured when the action is built, so run deletes that selection even if the view's
	 * selection changes later.
	 */
	private final IStructuredSelection selection;

	public DeleteReportAction(IWorkbenchSite site, IStructuredSelection selection) {
		super(Messages.getString("DeleteReportAction.0")); //$NON-NLS-1$

		this.site = site;
		this.selection = selection;
	}

	@Override
	public void run() {
		// Every element is cast to ReportNode, so the selection must hold nothing else.
		final Object[] reports = selection.toArray();
		String message;
		// With one element the message shows its name. With three, the other message is formatted
		// with the number 3.
		if (reports.length == 1)
			message = MessageFormat.format(Messages.getString("DeleteReportAction.1"), new Object[] { ((ReportNode) reports[0]).getDescriptor().getName() }); //$NON-NLS-1$
		else
			message = MessageFormat.format(Messages.getString("DeleteReportAction.2"), new Object[] { Integer.valueOf(reports.length) }); //$NON-NLS-1$
		// OK is button 0 and the default. Any other result, Cancel included, leaves the reports
		// untouched.
		boolean delete = new MessageDialog(site.getShell(), Messages.getString("DeleteReportAction.3"), null, message, MessageDialog.QUESTION, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0).open() == 0; //$NON-NLS-1$
		if (delete) {
			Job job = new Job(Messages.getString("DeleteReportAction.3")) { //$NON-NLS-1$
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							try {
								// The repository is looked up for each report, so a selection can
								// span repositories.
								for (int i = 0; i < reports.length; i++) {
									IReportDescriptor reportDescriptor = ((ReportNode) reports[i]).getDescriptor();
									ITeamRepository repository = (ITeamRepository) reportDescriptor.getOrigin();
									IReportManager reportClient = (IReportManager) repository.getClientLibrary(IReportManager.class);
									// The first failed delete ends the loop. Reports deleted
									// before it stay deleted.
									reportClient.deleteReportDescriptor((IReportDescriptorHandle) reportDescriptor.getItemHandle(), monitor);
								}
								return Status.OK_STATUS;
							} catch (TeamRepositoryException e) {
								// The status uses a localized message and keeps the repository
								// exception as its cause.
								return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", Messages.getString("DeleteReportAction.5"), e); //$NON-NLS-1$ //$NON-NLS-2$
							} finally {
								monitor.done();
							}
						}

					};
			// Marked as a user job, so the deletion's progress is shown to the user.
			job.setUser(true);
			job.schedule();
		}
	}
}
