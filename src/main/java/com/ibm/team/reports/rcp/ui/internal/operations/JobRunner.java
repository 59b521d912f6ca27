package com.ibm.team.reports.rcp.ui.internal.operations;

import com.ibm.team.foundation.common.internal.util.TeamFoundationException;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.reports.rcp.ui.internal.Messages;
import com.ibm.team.reports.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.reports.rcp.ui.operations.IOperationRunner;
import com.ibm.team.reports.rcp.ui.utils.StatusUtil;
import com.ibm.team.repository.common.PermissionDeniedException;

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
 * Runnable object for background operations.
 */
public class JobRunner implements IOperationRunner {

    private Job theJob;
    
    /**
     * Maps each operation to its display name. Insertion order is run order. A key already present
     * keeps its first name and position. Every access synchronizes on this map.
     */
    private LinkedHashMap<Operation, String> /* name */ queryNames = new LinkedHashMap<Operation, String>();
    
    /**
     * Schedules the given operation with the workbench.
     * 
     * @param taskName the task name to associate with the operation
     * @param isUser is the background operation started by the user
     * @param operation the operation to perform
     */
    public static void enqueue(String taskName, boolean isUser, Operation operation) {
        JobRunner runner = new JobRunner(taskName, isUser);
        runner.enqueue(taskName, operation);
    }

    /**
     * Constructor.
     * 
     * @param isUser should this job display errors to the user if they occur.
     */
    public JobRunner(boolean isUser) {
        this(Messages.JobRunner_0, isUser);
    }
    
    /**
     * Constructor.
     * 
     * @param jobName the name of the job queue.
     * @param isUser should this job display errors to the user if they occur.
     */
    @Deprecated
    public JobRunner(String jobName, boolean isUser) {
        theJob = new Job(jobName) {
        	@Override
        	protected IStatus run(IProgressMonitor monitor) {
        		StatusCollector collector = new StatusCollector();
        		// Starts at 100 units. The run loop resizes the total to the number of queued
        		// operations.
        		final SubMonitor reporter = SubMonitor.convert(monitor, 100);
        		try {
                    JobRunner.this.run(reporter, collector);
        		} catch (InvocationTargetException e) {
        			// An InvocationTargetException becomes the job result directly and bypasses
        			// the collector. The finally block still closes both monitors.
        			return StatusUtil.newStatus(this, e.getTargetException());
        		} finally {
                    reporter.done();
        			monitor.done();
        		}
        		IStatus status = collector.getStatus();
        		if (status.getSeverity() != IStatus.OK) {
        			// Non-user jobs hand the error status to the job framework. User jobs show it
        			// themselves and return OK, so the framework does not report it a second time.
        			if (!theJob.isUser()) {
        				return status;
        			}
        			handleUserError( collector);
        		}
        		return Status.OK_STATUS;
        	}
        };
        theJob.setUser(isUser);
    }

	/**
	 * A dialog appears only if the status is not made up entirely of cancellation or
	 * permission-denied leaves.
	 */
	protected void handleUserError(StatusCollector collector) {
		// Present the errors encountered to the user
        if (log(collector.getStatus())) {
        	IStatus status = collector.getStatus();
        	// The custom message is used only for a single status. A multi-status shows its
        	// children under the collector's message.
        	if (!status.isMultiStatus() && collector.isCustomMessageSet()) {
        		JFaceUtils.showError(collector.getTitle(), collector.getMessage(), (Throwable)null);
        	} else {
        		// only show custom message when there's a single error message,
        		// when there are multiple errors use handler-calculated message instead
        		JFaceUtils.showError(collector.getTitle(), collector.getMessage(), collector.getStatus());
        	}
        }
	}
	
	/**
	 * Log Status, return false if no error to show to the user.
	 * @param status
	 * @return true if the user should be notified of the status
	 */
	protected boolean log(IStatus status) {
		// Logging uses the pruned status, which may be null when everything was expected. The
		// dialog decision uses the unpruned status.
		IStatus statusToLog = getStatusToLog(status);
		if (statusToLog != null)
			StatusUtil.log(statusToLog);
		return shouldPresentToUser(status);
	}

	/**
	 * A status should not be presented to the user when pieces of the multi-status
	 * represent a cancellation or permission denied scenario.
	 * @param status
	 */
	protected boolean shouldPresentToUser(IStatus status) {
		// Child results are ANDed, so one cancelled or denied leaf anywhere suppresses the whole
		// dialog. A multi-status with no children still returns true.
		Throwable t = status.getException();
		if (t != null && (t instanceof TeamOperationCanceledException ||
						 t instanceof PermissionDeniedException)) {
			return false;
		}
		if (status.isMultiStatus()) {
			IStatus[] children = status.getChildren();
			boolean logResult = true;
			for (int i = 0; i < children.length; i++) {
				logResult &= shouldPresentToUser(children[i]);
			}
			return logResult;
		}
		return true;
	}
	/**
	 * Helper method.  Prunes items with expected exceptions from a multi-status so they are not logged.
	 * 
	 * @param status
	 * @return new status
	 */
	protected IStatus getStatusToLog(IStatus status) {
		// Example: a multi-status with children [expected, error] is rebuilt with only the error
		// child. If only the parent's exception is expected, the rebuilt parent drops that
		// exception. The result is null when nothing survives. A parent that is not expected is
		// returned even with zero surviving children.
		Throwable t = status.getException();
		boolean expected = false;
		IStatus returnStatus = null;
		
		if (t != null) {
			expected = isExpected(t);
		}
		if (!expected) {
			if (status.isMultiStatus()) {
				returnStatus = new MultiStatus( 
							status.getPlugin(),
							status.getCode(),
							status.getMessage(),
							status.getException());
			} else {
				returnStatus = status;
			}
		}
		if (status.isMultiStatus()) {
			IStatus[] children = status.getChildren();
			IStatus childStatus;
			for (int i = 0; i < children.length; i++) {
				childStatus = getStatusToLog(children[i]);
				if (childStatus != null){
					if (returnStatus == null) {
						returnStatus = new MultiStatus(
								status.getPlugin(),
								status.getCode(),
								status.getMessage(),
								null);
					}
					((MultiStatus)returnStatus).add(childStatus);
				}
			}
			return returnStatus;
		}
		return returnStatus;
	}
	
    private boolean isExpected(Throwable x) {
		return TeamFoundationException.isExpected(x);
	}
	/**
     * @return a Workbench page that can be used to display dialogs and wizards.
     */
    public static IWorkbenchPage getWorkbenchPage() {
    	
        // Falls back to the first window and then its first page when nothing is active. Returns
        // null when there are no windows or no pages.
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        
        if (window == null) {
            if (workbench.getWorkbenchWindowCount() <= 0) {
                return null;
            }
            window = workbench.getWorkbenchWindows()[0];
        }
    
        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            if (window.getPages().length <= 0) {
                return null;
            }
            page = window.getPages()[0];
        }
        return page;
    }
    
    
    /**
     * 
     * {@inheritDoc}
     */
    final public void enqueue(String taskName, Operation subtask) {
        if (taskName == null)
            throw new IllegalArgumentException();
        
        synchronized(queryNames) {
            
            // The job takes the first task's name only when the queue is empty. The run loop
            // renames it per operation.
            if (queryNames.isEmpty()) {
				theJob.setName(taskName);
            }
			
            // Re-enqueuing a queued operation keeps its original name and place. The job is still
            // scheduled again.
            if (!queryNames.containsKey(subtask)) {
                queryNames.put(subtask, taskName);
            }
        }
        
        // Start the job.
        schedule(theJob);

    }

    protected void schedule(Job theJob2) {
			theJob2.schedule();
	}

	/**
     * Set the name of the job.
	 * @param name Name of the job shown in the progress viewer.
	 */
	public void setName(String name){
	    setJobName(name);
	}
	
    /**
     * Set the name of the job.
     * @param name Name of the job shown in the progress viewer.
     */
    protected void setJobName(final String name){
        if (name == null) {
            throw new IllegalArgumentException();
        }
        theJob.setName(name);
    }
	
    /**
     * Runs all queued operations.
     * 
     * @param reporter the progress reporter
     * @throws InvocationTargetException if an error occurs while performing the operation
     */
    protected void run(SubMonitor reporter, IStatusCollector problems) throws InvocationTargetException {
    
        // Operations are taken one at a time under the lock, so enqueue and dequeue stay possible
        // while an operation runs.
        int remain;
        do {
        
            String nextName;
            Operation next;
            
            synchronized (queryNames) {
                // Get the next query to run.
                remain = queryNames.size();
                if (remain == 0) {
                    return;
                }
                next = queryNames.keySet().iterator().next();
                nextName = queryNames.remove(next);
            }
            
            // remain counts the current operation. Example: 3 queued gives 300 units, 100 for each
            // operation.
            reporter.setWorkRemaining(remain * 100);
            
            try {
                if (nextName == null)
                    throw new NullPointerException();
				theJob.setName(nextName);
				// Resets the collector's title to this operation's name and clears any custom
				// message. The summary therefore describes the last operation run.
				problems.setProblemSummary(nextName, null);
                reporter.setTaskName(""); //$NON-NLS-1$
                // Cancellation is swallowed and the loop goes on. Other runtime exceptions leave
                // run and end the job.
                next.run(reporter.newChild(100, SubMonitor.SUPPRESS_NONE), problems);
            } catch (OperationCanceledException ex) {
                // Ignore cancel operations
            } catch (OperationFailedException ex) {
                // Failures are collected, not rethrown, so the remaining operations still run.
                if (reportProblem(nextName, next, ex.getReason())) {
                    problems.reportProblem(ex.getReason());
                }
            }
        } while (remain != 1);
    }


    /**
     * Indicates wether or not to report a problem to the IStatusCollector for this job.
     * 
     * @param nextName the name of the job to perform
     * @param next the operation to perform
     * @param reason the status explaining the problem
     * @return <code>true</code> if the status reported should be added to the status collector
     */
    protected boolean reportProblem(String nextName, Operation next, IStatus reason) {
        // By default every failure is reported. Subclasses can filter.
        return true;
    }


	/**
     * @return the parent shell for problem messages; may return null
     *         if no status is to be displayed if there are errors
     */
    protected Shell getParentShell() {
        return null;
    }

    /**
     * 
     * {@inheritDoc}
     */
    final public void dequeue(Operation subtask) {
    	// Only an operation that has not yet been taken is removed. One already running is not
    	// stopped.
    	synchronized(queryNames) {
            queryNames.remove(subtask);
        }
    }
    
    /**
     * Disposes of the runner if it is no longer needed.
     */
    public void dispose() {
        // Cancelling reaches a running operation only through its monitor. The operations still
        // queued are then dropped.
        theJob.cancel();
        synchronized (queryNames) {
            queryNames.clear();
        }
    }

}
