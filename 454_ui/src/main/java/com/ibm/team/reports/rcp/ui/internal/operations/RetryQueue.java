package com.ibm.team.reports.rcp.ui.internal.operations;

import com.ibm.team.reports.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.reports.rcp.ui.internal.viewers.WritableSetWithListeners;
import com.ibm.team.reports.rcp.ui.operations.IOperationRunner;
import com.ibm.team.reports.rcp.ui.utils.StatusUtil;
import com.ibm.team.reports.rcp.ui.viewers.ISetWithListeners;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Wrapper for operation runners that allows for failure and retrying.
 * Operations are forwarded to the internal operation runner, and failing operations are collected
 * into an observable error set. Failed operations can then be retried or ignored.
 * 
 * A failing operation does not stop the other queued operations from running.
 */
public final class RetryQueue implements IOperationRunner {

    /** The names of the outstanding operations. */
    private HashMap /* operation -> name */ queryNames = new HashMap();
    /** The queries that have errors. */
    private WritableSetWithListeners errors = new WritableSetWithListeners();
    /** Maps operations onto their failed states for quick look up */
    private HashMap mapOperationsOntoErrors = new HashMap();
    /** This class does not worry about scheduling, so it forwards operations to the internal runnable */
    private IOperationRunner runner;
    /** The internal runnable is always the same on schedule and dequeue requests. */
    private Operation theOperation;
    /** The display of the thread in which this class was constructed */
    private Display display;
    
    /**
     * Constructor.
     * 
     * @param jobName the name of the job to run
     * @param isUser is the job run by the user
     */
    public RetryQueue(String jobName, boolean isUser) {
        this(new JobRunner(jobName, isUser));
    }
    
    /**
     * Constructor.
     * 
     * @param actualJobRunner the actual job runner
     */
    public RetryQueue(IOperationRunner actualJobRunner) {
        runner = actualJobRunner;
        // Every subtask reaches the inner runner as this one operation. Repeated enqueues
        // therefore add nothing beyond scheduling, because the inner runner keeps operations
        // unique. This queue's own map holds the real subtasks.
        theOperation = new Operation() {
            public void run(IProgressMonitor reporter, IStatusCollector problems) throws OperationFailedException {
                SubMonitor progress = SubMonitor.convert(reporter, 100);
                RetryQueue.this.run(progress, problems);
            }
        };
        // All error-set changes are posted to this display. Display.getCurrent returns null off
        // the UI thread, so construct this on the UI thread.
        display = Display.getCurrent();
    }

    /**
     * @return true if any of the jobs run by this runnable have errors
     */
    public boolean hasErrors() {
        // Reads the set directly, so it reflects only the updates already run on the display
        // thread.
        return !errors.toCollection().isEmpty();
    }
    
    /**
     * @return the list of errors. It's an {@link ISetWithListeners} to allow
     *         others to observe whether any new errors have occurred.
     */
    public ISetWithListeners getErrors() {
        return errors;
    }
    
    /**
     * {@inheritDoc}
     */
    public void enqueue(String taskName, Operation subtask) {
        OperationState oldState = null;
        synchronized(queryNames) {
            if (!queryNames.containsKey(subtask)) {
                queryNames.put(subtask, taskName);
            }
            // Re-enqueuing a failed subtask clears its failure state. The map entry goes at once
            // under the lock, and the set entry is removed on the UI thread.
            oldState = (OperationState) mapOperationsOntoErrors.remove(subtask);
        }
        if (oldState != null) {
            // remove old state on the UI thread
            final OperationState stateToRemove = oldState;
            SWTUtil.greedyExec(display, new Runnable() {
                public void run() {
                    errors.remove(stateToRemove);
                }
            });
        }
        // forward it to the internal operation runner
        runner.enqueue(taskName, theOperation);
    }

    /**
     * {@inheritDoc}
     */
    public void dequeue(Operation subtask) {
        // Only the subtask and its failure state are dropped. The inner runner keeps the shared
        // operation, since other subtasks may still need it.
        OperationState oldState = null;
        synchronized (queryNames) {
            queryNames.remove(subtask);
            oldState = (OperationState)mapOperationsOntoErrors.remove(subtask);
        }
        if (oldState != null) {
            // remove old state on the UI thread
            final OperationState stateToRemove = oldState;
            SWTUtil.greedyExec(display, new Runnable() {
                public void run() {
                    errors.remove(stateToRemove);
                }
            });
        }
    }
    
    /**
     * Remove all of the errors.
     */
    public void ignoreAllErrors() {
    	// Iterates over a copy, because dequeue removes entries from the set.
    	Object [] errorArray = errors.toArray();
        for (int i = 0; i < errorArray.length; i++) {
            OperationState next = (OperationState)errorArray[i];
            dequeue(next.getOperation());
        }
    }

    /**
     * Retry all failing queries.
     */
    public void retryAllErrors() {
        Object [] errorArray = errors.toArray();
        for (int i = 0; i < errorArray.length; i++) {
            OperationState next = (OperationState) errorArray[i];
            // Reenqueue the operation
            enqueue(next.getName(), next.getOperation());
        }
    }

    /**
     * Runs all queued operations.
     * 
     * @param reporter the progress reporter
     */
    private void run(SubMonitor reporter, IStatusCollector problems) throws OperationFailedException {
        // Unlike JobRunner, the loop ends only when the map is empty, so subtasks added during a
        // run are picked up in the same pass.
        do {
            String nextName;
            Operation next;
            int remain;
            synchronized(queryNames) {
                // Get the next query to run.
                remain = queryNames.size();
                if (remain == 0) {
                    return;
                }
                next = (Operation) queryNames.keySet().iterator().next();
                nextName = (String) queryNames.remove(next);
            }

            reporter.setWorkRemaining(remain * 100);
           
            
            // Each subtask gets a fresh collector, so its failure status holds only its own
            // problems.
            StatusCollector collector = new StatusCollector();
            
            try {
            	SubMonitor subReporter = reporter.newChild(100);
            	subReporter.setTaskName(nextName);
                next.run(subReporter,collector);
                subReporter.done();
                // A subtask that finished passes on any non-OK statuses it reported without
                // throwing. These do not count as failures.
                problems.reportProblem(collector.getStatus());
            } 
            catch (OperationCanceledException ex) {
                // Ignore cancel operations
            } 
            catch (OperationFailedException ex) {
            	//Log, add to problems and add to failed operations
            	StatusUtil.log(ex.getReason());
            	// Failures go to the error set, not to the outer collector, so the outer job does
            	// not report them again.
            	collector.reportProblem(ex.getReason());	
                addFailedOperation(new OperationState(next, nextName, collector.getStatus()));
            } 
            catch (RuntimeException ex) {
            	//Log, add to problems and add to failed operations
            	StatusUtil.log(this, ex);
            	// Runtime exceptions are caught too, so one broken subtask does not stop the rest.
            	collector.reportProblem(StatusUtil.newStatus(this,ex));
                addFailedOperation(new OperationState(next, nextName, collector.getStatus()));
            }
        } while (true);
    }

    /**
     * Adds a failed operation to the error set.
     * 
     * @param state the state of the failed operation
     */
    private void addFailedOperation(OperationState state) {
        OperationState oldState = null;
        synchronized (queryNames) {
            oldState = (OperationState) mapOperationsOntoErrors.get(state.getOperation());
            // Replacing the earlier state keeps at most one entry per operation in both the map
            // and the set.
            mapOperationsOntoErrors.put(state.getOperation(),state);
        }
        final OperationState previousState = oldState;
        final OperationState failedState = state;
        // Ensure that the UI is updated on the correct thread
        SWTUtil.greedyExec(display, new Runnable() {
            public void run() {
                if (previousState != null) {
                    errors.remove(previousState);
                }
                errors.add(failedState);
            }
        });
    }

    /**
     * Cleans up when finished for dereferencing the runnable
     */
    public void dispose() {
        // Only the shared operation is dequeued. A pass already running stops once it finds the
        // map empty.
        runner.dequeue(theOperation);
        synchronized (queryNames) {
            queryNames.clear();
            mapOperationsOntoErrors.clear();
        }
        // Called on the caller's thread, not posted to the display.
        errors.clear();
    }

}
