/*
 * Deletes every scan result selected in the scan query view as one batch, with a single
 * confirmation. selectionChanged turns all selected rows into a list of handles. run checks that
 * list and confirms, and then a background job passes the whole list to the client library. On
 * success the job schedules a UI job that reruns the view's query.
 */
package com.ibm.team.enterprise.scd.ide.ui.action;

import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.ide.ui.view.ScanQueryRow;
import com.ibm.team.enterprise.scd.ide.ui.view.ScanQueryView;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.progress.UIJob;

public class DeleteScanResultsAction implements IViewActionDelegate {

	/**
	 * Rebuilt on every selection change; it is null until the first change and empty when nothing
	 * is selected.
	 */
	private List<IScanResultHandle> scanResultHandles;
	private ScanQueryView view;

	public DeleteScanResultsAction() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		if (view == null || scanResultHandles == null) {
			return;
		}
		
		// An empty selection gets an error dialog instead of a confirmation, and no job is
		// started.
		if (scanResultHandles.size() == 0) {
			MessageDialog.openError(view.getSite().getShell(), Messages.ERROR_DIALOG_TITLE, Messages.DeleteScanResultAction_ERROR_NO_SELECTION);
			return;
		}
		
		// Confirm the deletion only once, even if multiple scan results are selected
		boolean doDeleteScanResult = MessageDialog.openConfirm(view.getSite().getShell(), Messages.CONFIRM_DIALOG_TITLE, Messages.DeleteScanResultAction_CONFIRM);
		if (!doDeleteScanResult) {
			return;
		}
		deleteScanResults();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action
	 * .IAction, org.eclipse.jface.viewers.ISelection)
	 */
	@SuppressWarnings("unchecked")
	public void selectionChanged(IAction action, ISelection selection) {
		// Each selected element is cast to a row, so the selection is expected to hold only rows;
		// for example, two selected rows give a two-entry handle list in selection order.
		List<ScanQueryRow> selectedRows = ((IStructuredSelection) selection).toList();
		scanResultHandles = new ArrayList<IScanResultHandle>(selectedRows.size());
		for (ScanQueryRow selectedRow : selectedRows) {
			scanResultHandles.add(selectedRow.getScanResult());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
		this.view = (ScanQueryView) view;
	}

	private void deleteScanResults() {
		Job job = new Job(Messages.DeleteScanResultAction_JOB_LABEL) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				// All handles are sent through the repository of the first one; the size check in
				// run ensures index 0 exists when this job is scheduled.
				ITeamRepository repository = ((ITeamRepository) scanResultHandles.get(0).getOrigin());
				IScdClient scdClient = (IScdClient) repository.getClientLibrary(IScdClient.class);
				try {
					scdClient.deleteScanResults(scanResultHandles, monitor);
				} catch (TeamRepositoryException ex) {
					// A repository failure ends the job with a CANCEL status that carries the
					// exception message, and the view is not refreshed.
					return new Status(IStatus.CANCEL, "com.ibm.team.enterprise.scd.ide.ui", ex.getLocalizedMessage(), ex); //$NON-NLS-1$
				}
				
				// rerunQuery works on widgets, so it runs in a UIJob rather than on this worker
				// thread.
				UIJob updateUIJob = new UIJob(Messages.DeleteScanResultAction_JOB_LABEL) {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						view.rerunQuery();
						return Status.OK_STATUS;
					}
				};
				updateUIJob.schedule();
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

}
