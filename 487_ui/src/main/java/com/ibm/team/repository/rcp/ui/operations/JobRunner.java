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
 * A generic job runner that runs operations contributed via {@link #enqueue(String, Operation)}.
 */
public class JobRunner implements IOperationRunner {

    /**
     * A single job runs every enqueued operation. Scheduling it while it runs makes the job run
     * again after it finishes.
     */
    private Job theJob;

    /**
     * Insertion order gives first-in, first-out execution. Keys are operations, so an operation
     * appears at most once. All access is synchronized on this map.
     */
    private LinkedHashMap<Operation, String> queryNames = new LinkedHashMap<Operation, String>();

    /**
     * Creates a new runner per call, so operations enqueued this way never share a queue.
     */
    public static void enqueue(String taskName, boolean user, Operation operation) {
        JobRunner runner = new JobRunner(taskName, user);
        runner.enqueue(taskName, operation);
    }

    public JobRunner(boolean user) {
        this(Messages.JobRunner_0, user);
    }

    /**
     * Make a new jobrunner that runs a job with the supplied name.
     *
     * @param jobName
     */
    public JobRunner(String jobName, boolean user) {
        theJob = new Job(jobName) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                StatusCollector collector = new StatusCollector();
                SubMonitor reporter = SubMonitor.convert(monitor, 100);
                try {
                    JobRunner.this.run(reporter, collector);
                } catch (InvocationTargetException e) {
                    // Ends the job with the target exception's status, dropping anything already
                    // collected.
                    return StatusUtil.newStatus(this, e.getTargetException());
                } finally {
                    reporter.done();
                    monitor.done();
                }
                IStatus status = collector.getStatus();
                if (status.getSeverity() != IStatus.OK) {
                    // Non-user jobs hand the status to the job framework. User jobs show it
                    // through handleUserError and then end as OK.
                    if (!theJob.isUser()) {
                        // return status if not a user initiated job
                        return status;
                    }
                    handleUserError(collector);
                }
                return Status.OK_STATUS;
            }
        };
        theJob.setUser(user);
    }

    /**
     * Handle a user-initiated error.<br>
     * By default, log the error and display an error dialog, where
     * {@link com.ibm.team.repository.rcp.ui.operations.StatusCollector#getMessage()} and {@link com.ibm.team.repository.rcp.ui.operations.StatusCollector#getTitle()} are used as the dialog message and title,
     * respectively. The status details are left out if {@link com.ibm.team.repository.rcp.ui.operations.StatusCollector#isCustomMessageSet()} returns <code>true</code> for a status that is not a multi-status.
     *
     * @param collector
     */
    protected void handleUserError(StatusCollector collector) {
        // Nothing is shown when log returns false.
        if (log(collector.getStatus())) {
            IStatus status = collector.getStatus();
            // Details are shown for a multi-status, or when no custom message was set.
            if (status.isMultiStatus() || !collector.isCustomMessageSet()) {
                JFaceUtils.showError(collector.getTitle(), collector.getMessage(), collector.getStatus());
            } else {
                JFaceUtils.showError(collector.getTitle(), collector.getMessage(), (Throwable) null);
            }
        }
    }

    /**
     * Log the given status and determine whether an error dialog should be displayed.
     *
     * @param status
     * @return false if the error should not be displayed.
     */
    protected boolean log(IStatus status) {
        // don't dialog internal errors from within the repo
        Throwable t = status.getException();
        // Expected exceptions are not logged but may still be shown. Cancel and permission
        // failures are never shown, even if their children would be.
        if (t != null) {
            boolean expected = isExpected(t);
            if (!expected)
                StatusUtil.log(status);
            if (t instanceof TeamOperationCanceledException || t instanceof PermissionDeniedException)
                return false;
        }

        if (status.isMultiStatus()) {
            IStatus[] children = status.getChildren();
            boolean logResult = true;
            for (int i = 0; i < children.length; i++) {
                // &= does not short-circuit, so every child is logged even after one vetoes. For
                // children returning true, false, true the result is false and no dialog appears.
                logResult &= log(children[i]);
            }
            return logResult;
        }

        return true;
    }

    private boolean isExpected(Throwable x) {
        boolean expected = TeamFoundationException.isExpected(x);
        return expected;
    }

    public static IWorkbenchPage getWorkbenchPage() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow w = workbench.getActiveWorkbenchWindow();
        // Falls back to the first window and its first page. Returns null when there is no window
        // or page.
        if (w == null) {
            if (workbench.getWorkbenchWindowCount() > 0)
                w = workbench.getWorkbenchWindows()[0];
            else
                return null;
        }

        IWorkbenchPage page = w.getActivePage();
        if (page != null)
            return page;

        if (w.getPages().length > 0)
            return w.getPages()[0];

        return null;
    }

    /**
     * Add a new sub-operation
     *
     * @param taskName
     * @param subtask
     */
    public final void enqueue(String taskName, Operation subtask) {

        if (taskName == null)
            throw new IllegalArgumentException();

        synchronized (queryNames) {
            if (queryNames.isEmpty()) {
                // the first queued task names the job
                theJob.setName(taskName);
            }
            // Re-enqueuing the same operation keeps its first name and queue position, though the
            // job is scheduled again.
            if (!queryNames.containsKey(subtask))
                queryNames.put(subtask, taskName);
        }

        schedule(theJob);

    }

    /**
     * Hook for subclasses to change how the job is scheduled.
     */
    protected void schedule(Job theJob) {
        theJob.schedule();
    }

    public void setName(String name) {
        setJobName(name);
    }

    /**
     * Sets the name of the underlying job.
     *
     * @param name the new job name, must not be null
     */
    protected void setJobName(final String name) {
        if (name == null)
            throw new IllegalArgumentException();
        theJob.setName(name);
    }

    /**
     * Runs the queued subtasks in order until the queue is empty, reporting their problems to the collector.
     *
     * @param reporter
     * @param problems
     * @throws InvocationTargetException
     */
    protected void run(SubMonitor reporter, IStatusCollector problems) throws InvocationTargetException {
        while (true) {

            int remain;
            String nextName;
            Operation next;
            synchronized (queryNames) {
                remain = queryNames.size();
                if (remain == 0)
                    return;
                // The oldest entry is taken and removed under the lock, so concurrent enqueue and
                // dequeue only affect operations still waiting.
                next = queryNames.keySet().iterator().next();
                nextName = queryNames.remove(next);
            }
            // Each operation gets 100 of the remaining units. With 3 queued, the work is 300 and
            // the current one gets a third of what is left.
            reporter.setWorkRemaining(remain * 100);
            try {
                if (nextName == null)
                    throw new NullPointerException();
                theJob.setName(nextName);
                problems.setProblemSummary(nextName, null);
                reporter.setTaskName(""); //$NON-NLS-1$
                next.run(reporter.newChild(100, SubMonitor.SUPPRESS_NONE), problems);
            } catch (OperationCanceledException e) {
                // ignore
            } catch (OperationFailedException e) {
                // Subclasses can suppress reporting of a particular failure.
                if (reportProblem(nextName, next, e.getReason())) {
                    problems.reportProblem(e.getReason());
                }
            }

            // The queue is not rechecked after the last operation. Anything enqueued meanwhile
            // runs on the job's next scheduled run.
            if (remain == 1)
                break;
        }
    }

    protected boolean reportProblem(String nextName, Operation next, IStatus reason) {
        return true;
    }

    protected Shell getParentShell() {
        return null;
    }

    /**
     * Removes a subtask that was previously enqueued
     *
     * @param subtask
     */
    public final void dequeue(Operation subtask) {
        synchronized (queryNames) {
            queryNames.remove(subtask);
        }
    }

    public void dispose() {
        // Requests cancellation of the running job. Clearing the queue stops it from taking
        // further operations.
        theJob.cancel();
        synchronized (queryNames) {
            queryNames.clear();
        }
    }

}
