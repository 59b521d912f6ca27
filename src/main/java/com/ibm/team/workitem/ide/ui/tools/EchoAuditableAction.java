/*
 * Object contribution that times round trips to the work item test service. For the selected
 * auditable, it calls echo RUNS times inside one cancelable service call and logs each call's
 * duration in milliseconds through the plugin log. selectionChanged stores the selection, and run
 * makes the calls in a background job.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.IWorkItemTestService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class EchoAuditableAction implements IObjectActionDelegate {
	/**
	 * Number of echo calls made per run; each call is timed and logged separately.
	 */
	private static final int RUNS = 3;

	private ISelection fSelection;

	public EchoAuditableAction() {
	}

	@Override
	public void run(IAction action) {
		if (fSelection instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection) fSelection;
			Object element = selection.getFirstElement();
			if (element instanceof IAuditable) {
				final IAuditable auditable = (IAuditable) element;
				Job job = new FoundationJob("Echo Auditable") { //$NON-NLS-1$
					@Override
					protected IStatus runProtected(IProgressMonitor monitor) {
						try {
							// The auditable's origin is taken as its repository. The same object
							// serves as the client library context used to look up the service.
							ITeamRepository teamRepository = (ITeamRepository) auditable.getOrigin();
							IClientLibraryContext libraryContext = (IClientLibraryContext) teamRepository;
							final IWorkItemTestService service = (IWorkItemTestService) libraryContext.getServiceInterface(IWorkItemTestService.class);
							// callCancelableService passes a monitor to the runnable. The loop
							// checks it after each echo and throws OperationCanceledException, so
							// a cancel takes effect only between calls.
							libraryContext.callCancelableService(new IClientLibraryContext.IServiceRunnable() {
								@Override
								public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
									for (int i = 0; i < RUNS; ++i) {
										// With RUNS at 3, three INFO entries are logged unless the
										// run is canceled or a call fails first.
										long start = System.currentTimeMillis();
										service.echo(new Object[] { auditable });
										if (monitor.isCanceled()) {
											throw new OperationCanceledException();
										}
										long end = System.currentTimeMillis();
										long time = end - start;
										WorkItemIDEUIToolsPlugin.getDefault().log(Status.INFO, "Echo request took " + time + "ms"); //$NON-NLS-1$//$NON-NLS-2$

									}
									return null;
								}
							}, monitor);
							return Status.OK_STATUS;
						} catch (TeamRepositoryException e) {
							// Error status with an empty message; the exception carries the
							// details.
							return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui.tools", IStatus.ERROR, "", e); //$NON-NLS-1$
						}
					}
				};
				job.schedule();
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		fSelection = selection;
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

}
