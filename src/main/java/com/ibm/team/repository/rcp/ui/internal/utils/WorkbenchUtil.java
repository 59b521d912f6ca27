package com.ibm.team.repository.rcp.ui.internal.utils;

import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.StatusCollector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers for working with the workbench.
 */
public final class WorkbenchUtil {

	private WorkbenchUtil() {
	}

	/**
	 * Runs a save operation in a background job and waits until it ends. Called on the UI thread,
	 * it keeps dispatching the UI events while it waits, so that the workbench stays responsive
	 * and the job can show its progress. Canceling the given monitor cancels the job.
	 * 
	 * @param monitor
	 *            the monitor of the caller, may be null
	 * @param operation
	 *            the save to run
	 * @param name
	 *            the name of the job, shown to the user
	 * @throws CoreException
	 *             if the operation failed or reported problems; its status tells them
	 * @throws OperationCanceledException
	 *             if the save was canceled
	 */
	public static void runBackgroundSave(IProgressMonitor monitor, final Operation operation, String name) throws CoreException {
		final IProgressMonitor callerMonitor = monitor == null ? new NullProgressMonitor() : monitor;
		final StatusCollector problems = new StatusCollector();
		final IStatus[] failure = new IStatus[1];
		Job job = new Job(name) {
			protected IStatus run(IProgressMonitor jobMonitor) {
				try {
					operation.run(jobMonitor, problems);
				} catch (OperationFailedException e) {
					failure[0] = e.getStatus();
				} catch (OperationCanceledException e) {
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		final Display display = Display.getCurrent();
		if (display != null) {
			// Wakes the UI thread out of its sleep when the job ends.
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					if (!display.isDisposed()) {
						display.wake();
					}
				}
			});
		}
		job.setUser(false);
		job.schedule();

		while (job.getResult() == null) {
			if (callerMonitor.isCanceled()) {
				job.cancel();
			}
			if (display != null) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} else {
				try {
					job.join(100, null);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					job.cancel();
					throw new OperationCanceledException();
				}
			}
		}

		if (job.getResult().getSeverity() == IStatus.CANCEL) {
			throw new OperationCanceledException();
		}
		if (failure[0] != null) {
			throw new CoreException(failure[0]);
		}
		IStatus reported = problems.getStatus();
		if (reported.getSeverity() == IStatus.ERROR) {
			throw new CoreException(reported);
		}
	}

	/**
	 * @return the active page of the workbench window whose shell is the given one or holds it,
	 *         else the active page of the active window, or null if there is none
	 */
	public static IWorkbenchPage getPage(Shell shell) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
		for (Shell next = shell; next != null; next = next.getParent() instanceof Shell ? (Shell) next.getParent() : null) {
			for (int i = 0; i < windows.length; i++) {
				if (windows[i].getShell() == next) {
					return windows[i].getActivePage();
				}
			}
		}
		IWorkbenchWindow active = workbench.getActiveWorkbenchWindow();
		return active == null ? null : active.getActivePage();
	}
}
