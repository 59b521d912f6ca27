/*
 * Runs script callbacks in due-time order on the calling thread, like a browser timer loop.
 * Submissions sit in a priority queue ordered by absolute due time. start queues a first function
 * and loops until the queue is empty, running each due entry through the script environment and
 * sleeping 10 ms whenever none is due. fCurrent marks a running submission so a nested loop does
 * not start another. await clears it so queued work can run while a script waits on an
 * EventLockImplementation, then restores it.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;

import java.util.concurrent.PriorityBlockingQueue;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

public class ScriptExecutionManager {

	/**
	 * Ordering uses only the due time; entries with equal times compare as 0, so their relative
	 * order in the queue is not fixed.
	 */
	public static class FunctionSubmission implements Comparable<FunctionSubmission> {
		Scriptable fThisObj;
		Callable fFunction;
		long fExecutionTime;

		public FunctionSubmission(Scriptable thisObj, Callable function, long delay) {
			fThisObj = thisObj;
			fFunction = function;
			// The due time is absolute: a delay of 50 submitted at time 1000 ms is due at 1050.
			fExecutionTime = System.currentTimeMillis() + delay;
		}

		@Override
		public int compareTo(FunctionSubmission o) {
			if (fExecutionTime < o.fExecutionTime) {
				return -1;
			}
			if (fExecutionTime > o.fExecutionTime) {
				return 1;
			}
			return 0;
		}
	}

	private final PriorityBlockingQueue<FunctionSubmission> fSubmissionQueue = new PriorityBlockingQueue<FunctionSubmission>();
	private FunctionSubmission fCurrent = null;
	private final IScriptEnvironment fScriptEnvironment;

	public ScriptExecutionManager(IScriptEnvironment scriptEnvironment) {
		fScriptEnvironment = scriptEnvironment;
	}

	public void start(Scriptable thisObj, Function function, long delay) {
		fSubmissionQueue.add(new FunctionSubmission(thisObj, function, delay));
		// Blocks until the queue is empty, including submissions added by the functions it runs,
		// so a function that keeps resubmitting keeps this loop alive.
		while (!fSubmissionQueue.isEmpty()) {
			if (!triggerExecution()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ignore) {
				}
			}
		}
	}

	/**
	 * The returned handle is what remove takes to cancel a pending call; FunctionSubmission does
	 * not override equals, so removal is by identity, and removing one that already ran does
	 * nothing.
	 */
	public FunctionSubmission submit(Scriptable thisObj, Callable function, long delay) {
		FunctionSubmission result = new FunctionSubmission(thisObj, function, delay);
		fSubmissionQueue.add(result);
		return result;
	}

	public void remove(FunctionSubmission handle) {
		fSubmissionQueue.remove(handle);
	}

	public void await(EventLockImplementation eventLock, int timeout) {
		// Suspend the running submission so queued submissions can execute while waiting
		FunctionSubmission suspended = fCurrent;
		fCurrent = null;
		// With the default 30000 ms, the loop ends 30 s from now even if the lock was never
		// triggered; no error is raised, so callers must check isTriggered.
		long expires = System.currentTimeMillis() + timeout;
		try {
			while (!eventLock.isTriggered() && System.currentTimeMillis() < expires) {
				if (!triggerExecution()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException ignore) {
					}
				}
			}
		} finally {
			fCurrent = suspended;
		}
	}

	private boolean triggerExecution() {
		// Returns false while a submission is running, so a call made from inside that function
		// does not start another one.
		if (fCurrent != null) {
			return false;
		}
		final FunctionSubmission nextSubmission = fSubmissionQueue.peek();
		// The test is strict, so an entry due exactly now waits for a later pass; a delay of 0
		// runs at least 1 ms after submission.
		if (nextSubmission != null && nextSubmission.fExecutionTime < System.currentTimeMillis()) {
			fCurrent = nextSubmission;
			// The entry is taken off the queue before it runs, so it runs once, and a function
			// that resubmits itself lands in the queue as a new entry.
			fSubmissionQueue.remove(nextSubmission);
			try {
				fScriptEnvironment.execute(new IScriptRunnable<Void,RuntimeException>() {
					
					@Override
					public Void run(Context cx, Scriptable scope) throws RuntimeException {
						nextSubmission.fFunction.call(cx, scope, nextSubmission.fThisObj, ScriptRuntime.emptyArgs);
						return null;
					}
				});
			} finally {
				// Clearing in finally lets the loop go on after a function throws; the exception
				// itself still propagates out of start or await.
				fCurrent = null;
			}
			return true;
		}
		return false;
	}
}
