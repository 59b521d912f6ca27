package com.ibm.team.lpa.automation;

import java.util.concurrent.CountDownLatch;

/**
 * A Task decorator that executes the decorated task asynchronously,
 * allowing the containing task to validate the results of the decorated task
 * more easily.
 * 
 * @see CompositeTask
 * 
 * 
 * 
 */
public class AsyncTask implements ITask {
	private ITask fTask;
	/* private !! */
	private CountDownLatch fStart;
	private CountDownLatch fDone;

	/**
	 * Constructor
	 * 
	 * @param aTask
	 */
	public AsyncTask(ITask aTask) {
		fTask = aTask;
	}

	/**
	 * Waits on the start latch if one exists. It always counts down the done latch, even on
	 * failure, so a blocked run() is released.
	 */
	private class TaskRunner implements Runnable {
		private final ITask fTask;
		private final IExecutionContext fContext;
		private final CountDownLatch fStartSignal;
		private final CountDownLatch fDoneSignal;

		public TaskRunner(CountDownLatch start, CountDownLatch done,
				ITask aTask, IExecutionContext aContext) {
			fTask = aTask;
			fContext = aContext;
			fStartSignal = start;
			fDoneSignal = done;
		}

		public void run() {
			try {

				if (fStartSignal != null) {
					fStartSignal.await();
				}
				fTask.run(fContext);

			} catch (Throwable e) {
				// The exception is thrown on the worker thread, so it never reaches the caller of
				// run().
				throw new RuntimeException(e);
			} finally {
				if (fDoneSignal != null) {
					fDoneSignal.countDown();
				}
			}
		}

	}

	/**
	 * @see ITask
	 */
	public void run(IExecutionContext context) throws TaskException {
		TaskRunner w = new TaskRunner(startSignal(), doneSignal(), fTask,
				context);
		Thread t = new Thread(w);

		try {
			t.start();
		} catch (Throwable e) {
			throw new TaskException(e);
		}

		// A latch that was already released by release() stays open, so this extra countdown is
		// harmless.
		if (startSignal() != null) {
			fStart.countDown();
		}

		// An interrupt ends the wait silently. run() then returns while the task may still be
		// running.
		try {
			if (doneSignal() != null) {
				fDone.await();
			}
		} catch (InterruptedException e) {
		}

	}

	public CountDownLatch startSignal() {
		return fStart;
	}

	public CountDownLatch doneSignal() {
		return fDone;
	}

	/**
	 * Releases the decorated task to begin executing
	 */
	public void release() {
		if (fStart != null) {
			fStart.countDown();
		}
	}

	/**
	 * Call before {@link AsyncTask#run(IExecutionContext)} to make the
	 * {@link Thread} executing the decorated Task wait on a start signal before
	 * running it.
	 * 
	 * The signal is released by {@link AsyncTask#release()} or by
	 * {@link AsyncTask#run(IExecutionContext)} once the Thread has been started.
	 * 
	 */
	public void waitToStart() {
		// An opened latch stays open. Call this again before each run that should wait.
		fStart = new CountDownLatch(1);
	}

	/**
	 * Call before {@link AsyncTask#run(IExecutionContext)} to make it block
	 * until the decorated Task has finished executing in its Thread.
	 * 
	 * Unless this method is called, {@link AsyncTask#run(IExecutionContext)}
	 * returns right after starting the Thread.
	 */
	public void setFinishedSignal() {
		// The latch is single-use. Call this again before each run that should block.
		fDone = new CountDownLatch(1);
	}

}
