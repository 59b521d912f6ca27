package com.ibm.team.repository.rcp.ui.operations;

import com.ibm.team.foundation.common.internal.util.TeamFoundationException;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * {@link JobRunner} provides a convenient mechanism to run operations in the UI layer.
 * These jobs schedule themselves and run until the list of work items is
 * empty. After the current operation is completed, it is removed from the list of
 * operations. Thus, <code>queryNames</code> keeps track of which operations are
 * pending.
 * 
 * <p>
 * For convenience, a static version of the {@link #enqueue(String, boolean, Operation)}
 * method is also provided. It is equivalent to the following:
 * 
 * <pre>
 *     public static void enqueue(String jobName, boolean makeUserJob, final Operation op) {
 *         final JobRunner runner = new JobRunner(jobName, makeUserJob);
 *         runner.enqueue(jobName, op);
 *     }
 * </pre>
 * 
 * Each call uses a separate job, so such operations can run concurrently.
 * </p>
 * 
 * @see IOperationRunner
 * @see Operation
 */
public class JobRunner implements IOperationRunner {
	private Job theJob;
	/**
	 * Insertion order is run order. Because entries are keyed by operation, enqueuing the same
	 * operation again keeps its first position and first name.
	 */
	private LinkedHashMap<Operation, String> queryNames= new LinkedHashMap<Operation, String>();

	/**
	 * Enqueues an operation to be run asynchronously in a new JobRunner, so that it runs in
	 * a Job independent of other jobs.
	 * 
	 * @param jobName
	 *            The name of the job to be run.
	 * @param isUser
	 *            <code>true</code> if the job is user initiated.
	 * @param op
	 *            The operation to execute.
	 * @see JobRunner#JobRunner(String, boolean)
	 * @see #enqueue(String, Operation)
	 */
	public static void enqueue(String jobName, boolean isUser, final Operation op) {
		final JobRunner runner= new JobRunner(jobName, isUser);
		runner.enqueue(jobName, op);
	}

	/**
	 * Creates a new instance of this class with the default job name.
	 * 
	 * @param isUser
	 *            <code>true</code> if the job is a user job.
	 */
	public JobRunner(boolean isUser) {
		this(Messages.JobRunner_0, isUser);
	}

	/**
	 * Create a new instance of this class with the given job name.
	 * 
	 * @param jobName
	 *            The job's name.
	 * @param isUser
	 *            <code>true</code> if the job is a user job, whose errors are shown in
	 *            a dialog, <code>false</code> if it is not.
	 */
	public JobRunner(String jobName, boolean isUser) {
		theJob= new Job(jobName) {
			protected IStatus run(IProgressMonitor monitor) {
			    StatusCollector collector= new StatusCollector();
				// Each job pass starts with 100 ticks. run() then rescales the remaining work for
				// each operation it dequeues.
				SubMonitor reporter= SubMonitor.convert(monitor, 100);
				try {
					JobRunner.this.run(reporter, collector);
				} catch (InvocationTargetException e) {
					// A failing runner becomes the job result directly and bypasses the collector,
					// the log filtering and the user dialog.
					return StatusUtil.newStatus(this, e.getTargetException());
				} finally {
					reporter.done();
					monitor.done();
				}
				IStatus status= collector.getStatus();
				if (status.getSeverity() != IStatus.OK) {
					// Non-user jobs hand the collected problems to the job framework. User jobs
					// show the problems themselves and then return OK, so the error is not also
					// passed back as the job's result.
					if (!theJob.isUser()) {
						return status;
					}
					handleUserError(collector);
				}
				return Status.OK_STATUS;
			}
		};
		theJob.setUser(isUser);
	}

    protected void handleUserError(StatusCollector collector) {
        // the job is a user job, so show the user what went wrong
        if (log(collector.getStatus())) {
            IStatus status= collector.getStatus();
            // A single status with a custom summary is shown as that message alone, without the
            // status details.
            if (!status.isMultiStatus() && collector.isCustomMessageSet()) {
                JFaceUtils.showError(collector.getTitle(), collector.getMessage(), (Throwable)null);
            } else {
                JFaceUtils.showError(collector.getTitle(), collector.getMessage(), collector.getStatus());
            }
        }
    }

    /**
	 * Logs problems for user jobs.
	 * 
	 * @param status
	 *            The status that may need to be logged and presented to the user.
	 * @return <code>true</code> if the status should be presented to the user
	 */
	protected boolean log(IStatus status) {
		// Whether the status is shown is decided on the full status. What gets logged is the
		// filtered one.
		boolean shouldPresentToUser = shouldPresentToUser(status);
		IStatus statusToLog = getStatusToLog(status);
		// Only log the status if there is something to log
		if(statusToLog!=null){
			StatusUtil.log(statusToLog);
		} else if (shouldPresentToUser) { // We show the user the status
			// Nothing unexpected was found, but the user will see the status, so the full status
			// is logged anyway.
			StatusUtil.log(status);
		} 
		return shouldPresentToUser;
	}

	protected boolean shouldPresentToUser(IStatus status) {
		// if the status is a caught exception, then we can check
		// this.
		Throwable t= status.getException();
		// Cancellation and permission-denied are never shown. A multi status is shown only if
		// every child would be, because of the &= below. An empty multi status is shown.
		if (t != null && (t instanceof TeamOperationCanceledException || t instanceof PermissionDeniedException)) {
			return false;
		}
		// if it's a multi status, then we check the sub statuses.
		if (status.isMultiStatus()) {
			IStatus[] children= status.getChildren();
			boolean logResult = true;
			for (int i= 0; i < children.length; i++) {
				logResult &= shouldPresentToUser(children[i]);
			}
			return logResult;
		}
		return true;
	}

	/**
	 * Analyze the given status, and returns the status that should be logged. In some
	 * cases a status is simply returned. In other cases a new multi status is created to
	 * contain only entries that need to be logged.
	 * 
	 * @param status
	 *            The status to be analyzed
	 * @return The status which should be logged, or <code>null</code> if nothing should
	 *         be logged
	 */
	protected IStatus getStatusToLog(IStatus status) {
		Throwable t;
		// Statuses whose exception is expected are dropped. The result is null when nothing in the
		// tree remains.
		boolean expected= false;
		IStatus returnStatus= null;
		t= status.getException();
		if (t != null) {
			expected= isExpected(t);
		}
		if (!expected) {
			if (status.isMultiStatus()) {
				// A new empty copy is built rather than reusing the status, so that only the
				// loggable children are added below.
				returnStatus= new MultiStatus(status.getPlugin(), status.getCode(), status.getMessage(), status.getException());
			} else {
				returnStatus= status;
			}
		}
		if (status.isMultiStatus()) {
			IStatus[] children= status.getChildren();
			for (int i= 0; i < children.length; i++) {
				IStatus childStatus= getStatusToLog(children[i]);
				if (childStatus != null) {
					if (returnStatus == null) {
						// The parent itself was expected, but a child is not. A parent copy
						// without the exception is made to hold the child.
						returnStatus= new MultiStatus(status.getPlugin(), status.getCode(), status.getMessage(), null);
					}
					((MultiStatus)returnStatus).add(childStatus);
				}
			}
			return returnStatus;
		} else {
			return returnStatus;
		}
	}

	private boolean isExpected(Throwable x) {
		boolean expected= TeamFoundationException.isExpected(x);
		return expected;
	}

	/**
	 * Get the current workbench page.
	 * 
	 * @return The workbench page, or <code>null</code> if none.
	 */
	public static IWorkbenchPage getWorkbenchPage() {
		IWorkbench workbench= PlatformUI.getWorkbench();
		IWorkbenchWindow window= workbench.getActiveWorkbenchWindow();
		if (window == null) {
			// When no window is active, the first window is used; the same fallback applies to
			// pages below. Null means there is no window or no page at all.
			if (workbench.getWorkbenchWindowCount() <= 0) {
				return null;
			}
			window= workbench.getWorkbenchWindows()[0];
		}
		IWorkbenchPage page= window.getActivePage();
		if (page == null) {
			if (window.getPages().length <= 0) {
				return null;
			}
			page= window.getPages()[0];
		}
		return page;
	}

	/**
	 * Adds <code>subtask</code> to the queue of operations. Upon adding the first entry to the
	 * queue the job name is set to <code>taskName</code>.
	 * 
	 * @param    taskName    the task name of the entry to be added to the queue.
	 * @param    subtask the operation to be added. If <code>queryNames</code>
	 * 				already contained entry for this operation, nothing changes.
	 * @exception IllegalArgumentException if <code>taskName</code> is null,
	 * 				<code>IllegalArgumentException</code> will be thrown.
	 */
	public final void enqueue(String taskName, Operation subtask) {
		if (taskName == null) throw new IllegalArgumentException();
		synchronized(queryNames) {
			// The job is renamed only when nothing is pending, so enqueuing more work does not
			// rename a job that is already queued.
			if (queryNames.isEmpty()) {
				theJob.setName(taskName);
			}
			if (!queryNames.containsKey(subtask)) {
				queryNames.put(subtask, taskName);
			}
		}
		// Scheduled on every call. A job that is already running is rescheduled to run again
		// afterwards, so operations added late are not stranded.
		this.schedule(theJob);
	}

	/**
	 * Schedules <code>newJob</code> after an operation has been enqueued. 
	 */
	protected void schedule(Job newJob) {
		newJob.schedule();
	}

	/**
	 * Sets the name of the job associated with <code>this</code>.
	 * 
	 * @param   name the new job name.
	 * 
	 * @exception IllegalArgumentException if <code>name</code> is null,
	 * 				<code>IllegalArgumentException</code> will be thrown.
	 */
	public void setName(String name) {
		setJobName( name);
	}

	/**
	 * Executes the body of the Job when it is run, running the queued operations in order.
	 * 
	 * @param	reporter a progress monitor
	 * @param problems how to report problems
	 * @see	Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void run(SubMonitor reporter, IStatusCollector problems) throws InvocationTargetException {
		while(true) {
			// Dequeues the next element if any.
			final Operation next;
			final String nextName;
			int remain;
			synchronized(queryNames) {
				// Only the dequeue is under the lock. The operation itself runs outside it, so
				// enqueue and dequeue can proceed while it runs.
				remain= queryNames.size();
				if (remain == 0) {
					return;
				}
				// Has side-effects.
				next= queryNames.keySet().iterator().next();
				nextName= queryNames.remove(next);
			}
			// Runs that element with a child pm.
			reporter.setWorkRemaining(remain * 100);
			try {
				// The dequeued entry must have a name.
				if (nextName == null) {
					throw new NullPointerException();
				}
				theJob.setName(nextName);
				problems.setProblemSummary(nextName, null);
				// remove notion of remaining work
				reporter.setTaskName(""); //$NON-NLS-1$
				next.run(reporter.newChild(100, SubMonitor.SUPPRESS_NONE), problems);
			} catch (OperationCanceledException e) {
				// The user has canceled the operation
			} catch (OperationFailedException e) {
                if (reportProblem(nextName, next, e.getReason())) {
                    problems.reportProblem(e.getReason());
                }
			}
			// This was the last entry at dequeue time. Anything enqueued since then rescheduled
			// the job and runs on the next pass.
			if (remain == 1) {
				break;
			}
		}
	}

	/**
	 * Called when the specified operation failed. Returns true if the problem should be
	 * reported to the status collector.
	 * 
	 * @param jobName name of the operation.
	 * @param operation The <code>Operation</code> being processed
	 * @param status The <code>IStatus</code> object containing the problem
	 * @return <code>true</code> if the problem should be reported
	 */
	protected boolean reportProblem(String jobName, Operation operation, IStatus status) {
		return true;
	}

	/**
	 * Get the current parent shell.
	 * 
	 * @return The parent shell.
	 */
	protected Shell getParentShell() {
		return null;
	}

	/**
	 * Sets the name of the job associated with <code>this</code>.
	 * 
	 * @param   name the new job name.
	 * 
	 * @exception IllegalArgumentException if <code>name</code> is null,
	 * 				<code>IllegalArgumentException</code> will be thrown.
	 */
	protected void setJobName(String name) {
		if (name == null) throw new IllegalArgumentException();
		theJob.setName(name);
	}

	/**
	 * Remove the operation from the pending list.
	 * 
	 * @param subtask
	 *            The operation to remove.
	 */
	public final void dequeue(Operation subtask) {
		synchronized(queryNames) {
			queryNames.remove(subtask);
		}
	}

	/**
	 * Cancels the job and removes all pending operations.
	 */
	public void dispose() {
		// Clearing the map makes the loop stop at its next dequeue. The operation in progress
		// finishes unless it honours the cancelled monitor.
		theJob.cancel();
		synchronized(queryNames) {
			queryNames.clear();
		}
	}
}
