/*
 * Base action that runs a scan query for a view: subclasses supply the query, and run fetches the
 * matching scan results in a background job. Each result is turned into a row, rows that come back
 * null are dropped, and the collected rows are stored on the query as its result. When the job
 * ends, the view is given the query again on the UI thread and refreshed.
 */
package com.ibm.team.enterprise.scd.ide.ui.action;

import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.ide.ui.view.ScanQuery;
import com.ibm.team.enterprise.scd.ide.ui.view.ScanQueryResult;
import com.ibm.team.enterprise.scd.ide.ui.view.ScanQueryRow;
import com.ibm.team.enterprise.scd.ide.ui.view.ScanQueryView;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IWorkspace;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;

public abstract class RunScanQueryAction extends Action {

	private ScanQueryView view;

	public RunScanQueryAction(ScanQueryView view) {
		this.view = view;
	}

	/**
	 * Called on the worker thread to build the result and again on the UI thread to set the view
	 * input, so the view shows whatever query this returns at that later moment.
	 */
	protected abstract ScanQuery getScanQuery();

	@Override
	public void run() {
		Job job = new Job(Messages.ScanResultsView_RUN_SCAN_QUERY_JOB_NAME) {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					ScanQuery scanQuery = getScanQuery();
					ITeamRepository repository = scanQuery.getRepository();
					IScdClient scdClient = (IScdClient) repository
							.getClientLibrary(IScdClient.class);
					ScanQueryResult scanQueryResult = new ScanQueryResult();
					IScanResult[] scanResults = scdClient
							.queryScanResults(scanQuery.getScanConfigurations());
					// one stream map shared by all rows of this query
					Map<UUID, IWorkspace> streamMap = new HashMap<UUID, IWorkspace>();
					for (IScanResult scanResult : scanResults) {
						ScanQueryRow row = ScanQueryRow.createScanQueryRow(
								scanResult, streamMap, monitor);
						// Rows that createScanQueryRow returns as null are skipped rather than
						// added to the result.
						if (row != null) {
							scanQueryResult.addScanQueryRow(row);
						}
					}
					scanQuery.setResult(scanQueryResult);
				} catch (TeamRepositoryException ex) {
					// On a repository failure setResult is never reached, and the job ends with an
					// ERROR status carrying the exception.
					return new Status(IStatus.ERROR, "com.ibm.team.enterprise.scd.ide.ui", //$NON-NLS-1$
							ex.getLocalizedMessage(), ex);
				}
				return Status.OK_STATUS;
			}
		};
		// The listener runs whatever the job's status, so the view is reset and refreshed after
		// failures too; asyncExec moves that work onto the view's display thread.
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				view.getSite().getShell().getDisplay()
						.asyncExec(new Runnable() {
							public void run() {
								view.setInput(getScanQuery());
								view.refresh();
							}
						});
			}
		});
		job.schedule();
	}

}
