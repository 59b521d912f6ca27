package com.ibm.team.repository.rcp.ui.operations;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Thread safe retryable live job runner.
 */
public final class RetryQueue implements IOperationRunner {

	/**
	 * Pending operations in insertion order, each mapped to its task name. This map is also the
	 * lock that guards mapOperationsOntoErrors.
	 */
	private Map<Operation, String> queryNames = new LinkedHashMap<>();
	private WritableSetWithListeners<OperationState> errors = new WritableSetWithListeners<>();

	private HashMap mapOperationsOntoErrors = new HashMap<>();

	private IOperationRunner runner;
	private Operation theOperation;
	private Display display;

	/**
	 * Constructs a new job runner with the given name
	 * 
	 * @param jobName the name of the job for this queue.
	 * @param isUser true if the job should be reported to the user, false otherwise.
	 */
	public RetryQueue(String jobName, boolean isUser) {
		this(new JobRunner(jobName, isUser));
	}

	/**
	 * Constructs a new retry Queue which enqueues operations onto the given job runner.
	 * 
	 * @param actualJobRunner the enclosed job runner.
	 */
	public RetryQueue(IOperationRunner actualJobRunner) {
		this.runner = actualJobRunner;
		// One shared drain operation. Every enqueue submits this same instance, and each run
		// empties the whole queue, so a later submission may find nothing pending and return at
		// once.
		this.theOperation = new Operation() {

			public void run(IProgressMonitor reporter, IStatusCollector problems) throws OperationFailedException {
				SubMonitor progress = SubMonitor.convert(reporter, 100);
				RetryQueue.this.run(progress, problems);
			}
		};
		// Captures the display of the constructing thread. Display.getCurrent returns null off a
		// UI thread, so construct this queue on the UI thread.
		display = Display.getCurrent();
	}

	/**
	 * Returns true if there have been any errors on this queue.
	 * 
	 * @return true if there have been any errors on this queue, false otherwise.
	 */
	public boolean hasErrors() {
		return !this.errors.toCollection().isEmpty();
	}

	/**
	 * Gets an observable set of error objects reported to this retry queue.
	 * 
	 * @return an observable set of error objects reported to this retry queue.
	 */
	public ISetWithListeners getErrors() {
		return errors;
	}

	/**
	 * Appends a new operation to this job runner.
	 * 
	 * @param taskName the name to give the task.
	 * @param subtask the operation which should be run.
	 */
	public void enqueue(String taskName, Operation subtask) {
		OperationState oldState = null;
		synchronized (queryNames) {
			// Enqueueing an operation that is already pending keeps its original position and task
			// name.
			if (!queryNames.containsKey(subtask)) {
				queryNames.put(subtask, taskName);
			}
			// Enqueueing clears any recorded failure for the operation. The matching entry in the
			// observable errors set is removed later, on the display thread.
			oldState = (OperationState)mapOperationsOntoErrors.remove(subtask);
		}

		if (oldState != null) {
			final OperationState staleState = oldState;
			SWTUtil.greedyExec(display, new Runnable() {

				public void run() {
					RetryQueue.this.errors.remove(staleState);
				}
			});
		}
		// Always submitted, even when the subtask was already pending.
		runner.enqueue(taskName, theOperation);
	}

	/**
	 * Removes a potentially queued (or now retryable) operation.
	 * 
	 * @param subtask the operation to remove.
	 */
	public void dequeue(Operation subtask) {
		OperationState oldState = null;
		synchronized (queryNames) {
			queryNames.remove(subtask);
			oldState = (OperationState)mapOperationsOntoErrors.remove(subtask);
		}

		if (oldState != null) {
			final OperationState staleState = oldState;
			SWTUtil.greedyExec(display, new Runnable() {

				public void run() {
					RetryQueue.this.errors.remove(staleState);
				}
			});
		}
	}

	/**
	 * Ignores all errors on this job runner. Convenience method for calling <code>dequeue</code>
	 * on all failed operations.
	 */
	public void ignoreAllErrors() {
		// Iterates over a snapshot because dequeue removes entries from the errors set.
		Object[] errorArray = this.errors.toArray();
		for (int i = 0; i < errorArray.length; i++) {
			OperationState next = (OperationState)errorArray[i];
			dequeue(next.getOperation());
		}
	}

	/**
	 * Retries all errors on this job runner. All operations which reported errors are put back in the job
	 * queue.
	 */
	public void retryAllErrors() {
		Object[] errorArray = this.errors.toArray();
		for (int i = 0; i < errorArray.length; i++) {
			OperationState next = (OperationState)errorArray[i];
			// Each retry uses the task name stored with its failure.
			enqueue(next.getName(), next.getOperation());
		}
	}

	/**
	 * The actual operation, sent off to the job runner.
	 * 
	 * @param reporter
	 * @param problems
	 * @throws OperationFailedException
	 */
	private void run(SubMonitor reporter, IStatusCollector problems) throws OperationFailedException {
		// Takes one entry per pass under the lock and runs it outside the lock, so enqueue and
		// dequeue on other threads never wait for a running operation.
		while (true) {
			final Operation next;
			final int remain;
			final String nextName;
			synchronized (queryNames) {
				remain = queryNames.size();
				if (remain == 0) {
					break;
				}
				next = (Operation)queryNames.keySet().iterator().next();
				nextName = (String)queryNames.remove(next);
			}

			// Each pending operation gets 100 units. For example, 3 pending operations give 300
			// remaining, and the child below takes 100 of them.
			reporter.setWorkRemaining(remain * 100);
			StatusCollector collector = new StatusCollector();
			try {
				SubMonitor subReporter = reporter.newChild(100); 
				subReporter.setTaskName(nextName);
				next.run(subReporter, collector);
				subReporter.done();
				problems.reportProblem(collector.getStatus());
			} catch (OperationCanceledException e) {
				// cancelled by user
				// do nothing, just drop the failed operation on the floor
			} catch (OperationFailedException e) {
				StatusUtil.log(e.getReason());
				collector.reportProblem(e.getReason());
				// The operation has already left queryNames, so it stays out of the queue until it
				// is retried.
				addFailedOperation(new OperationState(next, nextName, collector.getStatus()));
			} catch (RuntimeException e) {
				StatusUtil.log(this, e);
				collector.reportProblem(StatusUtil.newStatus(this, e));
				addFailedOperation(new OperationState(next, nextName, collector.getStatus()));
			}
		}
	}

	/**
	 * Threadsafely appends a failed operation to the list of operations
	 * 
	 * @param state the failed operation
	 */
	private void addFailedOperation(OperationState state) {
		OperationState oldState = null;
		synchronized (queryNames) {
			// Replaces any earlier failure, so the errors set holds at most one state per
			// operation.
			oldState = (OperationState)mapOperationsOntoErrors.get(state.getOperation());
			mapOperationsOntoErrors.put(state.getOperation(), state);
		}
		final OperationState previousState = oldState;
		final OperationState failedState = state;
		SWTUtil.greedyExec(display, new Runnable() {

			public void run() {
				if (previousState != null) {
					RetryQueue.this.errors.remove(previousState);
				}
				RetryQueue.this.errors.add(failedState);
			}
		});
	}

	/**
	 * Removes this retry queue from activity.
	 */
	public void dispose() {
		runner.dequeue(theOperation);
		synchronized (queryNames) {
			queryNames.clear();
			mapOperationsOntoErrors.clear();
		}
		errors.clear();
	}
}
