/*
 * Asks the user to confirm deleting every query node in the selection given at construction. After
 * OK, it deletes the queries one by one in a background user job. The confirmation names the query
 * when one is selected and gives the count otherwise.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptorHandle;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.nodes.QueryNode;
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

public class DeleteReportQueryAction extends Action {
	private final IWorkbenchSite site;
	/**
	 * Captured at construction; later selection changes in the view do not affect what run
	 * deletes.
	 */
	private final IStructuredSelection selection;

	public DeleteReportQueryAction(IWorkbenchSite site, IStructuredSelection selection) {
		this.site = site;
		this.selection = selection;
	}

	@Override
	public void run() {
		// Every element is cast to QueryNode, so the selection must hold only query nodes.
		final Object[] queries = selection.toArray();
		String message;
		// One query gives a message with its name. Four give the other message, formatted with the
		// number 4.
		if (queries.length == 1)
			message = MessageFormat.format(Messages.getString("DeleteReportQueryAction.0"), new Object[] { ((QueryNode) queries[0]).getDescriptor().getName() }); //$NON-NLS-1$
		else
			message = MessageFormat.format(Messages.getString("DeleteReportQueryAction.1"), new Object[] { Integer.valueOf(queries.length) }); //$NON-NLS-1$
		// Only button 0, OK, leads to deletion. Cancel or any other result keeps every query.
		boolean delete = new MessageDialog(site.getShell(), Messages.getString("DeleteReportQueryAction.2"), null, message, MessageDialog.QUESTION, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0).open() == 0; //$NON-NLS-1$
		if (delete) {
			Job job = new Job(Messages.getString("DeleteReportQueryAction.2")) { //$NON-NLS-1$
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// The repository and report manager are resolved per query from the
						// descriptor's origin.
						for (int i = 0; i < queries.length; i++) {
							IReportQueryDescriptor queryDescriptor = ((QueryNode) queries[i]).getDescriptor();
							ITeamRepository repository = (ITeamRepository) queryDescriptor.getOrigin();
							IReportManager reportClient = (IReportManager) repository.getClientLibrary(IReportManager.class);
							// Deletes run in selection order. An exception stops at that query,
							// and the earlier deletions remain.
							reportClient.deleteQueryDescriptor((IReportQueryDescriptorHandle) queryDescriptor.getItemHandle(), monitor);
						}
						return Status.OK_STATUS;
					} catch (TeamRepositoryException e) {
						// The error status wraps the repository exception behind a localized
						// message.
						return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", Messages.getString("DeleteReportQueryAction.4"), e); //$NON-NLS-1$ //$NON-NLS-2$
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
