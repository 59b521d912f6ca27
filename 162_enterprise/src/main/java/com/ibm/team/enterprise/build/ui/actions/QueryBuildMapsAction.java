/*
 * Runs a build map query in a background job and shows the outcome in the build map query view.
 * The constructor hands the parameters to the query. run schedules the job, and a job listener
 * then moves to the display thread to open the view. There it fills the view either with the error
 * status or with the query's columns, results and a result label.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.query.IBuildMapQuery;
import com.ibm.team.enterprise.build.ui.views.BuildMapsQueryView;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class QueryBuildMapsAction extends Action {

	private Shell shell;

	private IBuildMapQuery fQuery;

	public QueryBuildMapsAction(IBuildMapQuery query,
			HashMap<String, Object> parameters) {

		fQuery = query;

		fQuery.setQueryParameters(parameters);
	}

	public void run() {

		// The shell is taken on the calling thread before the job starts; the listener later uses
		// it to reach the display and as the error dialog's parent.
		if (shell == null)
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell();

		final Job runQueryJob = new Job(Messages.QueryBuildMapsAction_QUERYJOB) {

			protected IStatus run(IProgressMonitor monitor) {

				try {
					// The task is sized at 2000 ticks, and the query's sub-monitor consumes 1800
					// of them.
					monitor.beginTask(Messages.QueryBuildMapsAction_MONITOR,
							2 * 1000);

					fQuery.run(new SubProgressMonitor(monitor, (90 * 20)));

					return new Status(IStatus.OK, "PluginID", IStatus.OK, //$NON-NLS-1$
							null, null);
				}

				finally {
					if (monitor != null)
						monitor.done();
				}
			}
		};
		runQueryJob.schedule();

		runQueryJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {

				// done is called on a job thread, so the view and dialog work is posted to the
				// display thread with asyncExec.
				shell.getDisplay().asyncExec(new Runnable() {

					public void run() {
						// Display results in view
						BuildMapsQueryView view = openQueryView();

						// A result code of -1 selects the error path: the view shows the status
						// with an error label and clears its columns, and an error dialog repeats
						// the status message.
						if (runQueryJob.getResult().getCode() == -1) {
							view.setColumns(null);
							view
									.setInput(
											runQueryJob.getResult(),
											Messages.QueryBuildMapsAction_JOBERROR);

							MessageDialog
									.openError(
											shell,
											Messages.QueryBuildMapsAction_JOBERRORLOG,
											NLS
													.bind(
															Messages.QueryBuildMapsAction_JOBERRORNLS,
															runQueryJob
																	.getResult()
																	.getMessage()));

						}

						else {
							// The label combines the total result count with the file.name
							// parameter supplied by the caller.
							view.setColumns(fQuery.getColumns());
							view
									.setInput(
											fQuery.getResult().getResults(),
											NLS
													.bind(
															Messages.QueryBuildMapsAction_RESULTLABEL,
															fQuery.getResult()
																	.getTotalResults(),
															fQuery
																	.getQueryParameters()
																	.get(
																			"file.name"))); //$NON-NLS-1$
						}

					}
				});

			}
		});

	}

	private static final BuildMapsQueryView openQueryView() {
		// show the query view
		try {
			IWorkbenchPage activePage = Activator.getDefault().getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			return (BuildMapsQueryView) activePage
					.showView("com.ibm.team.enterprise.build.ui.views.BuildMapQueryView"); //$NON-NLS-1$
		} catch (PartInitException e) {
			Activator.getDefault().logError(e);
			return null;
		}

	}

}
