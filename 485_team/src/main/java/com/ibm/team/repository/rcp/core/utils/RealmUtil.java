package com.ibm.team.repository.rcp.core.utils;

import org.eclipse.core.databinding.observable.Realm;

/**
 * Allows executing runnable in a realm
 */
public class RealmUtil {

	/**
	 * Wraps a runnable and records when it has finished
	 */
	public static class RunnableWithMemory implements Runnable {
		private Runnable runnable;
		/**
		 * Read and written only while holding this object's monitor, which syncExec waits on.
		 */
		public boolean isDone = false;

		public RunnableWithMemory(Runnable runnable) {
			this.runnable = runnable;
		}

		public void run() {
			try {
				runnable.run();
			} finally {
				// Runs in finally so the waiting thread wakes even when the runnable throws. The
				// exception surfaces on the realm's thread, not in the caller.
				synchronized(this) {
					isDone = true;
					notifyAll();
				}
			}
		}
	}
	
	
	/**
	 * Executes runnable in  the given realm - blocks until the execution is done.
	 * If the run is executed in the realm already - effectuates sync execution,
	 * otherwise will post an async. Blocks until the execution is done 
	 * @param realm
	 * @param runnable
	 */
	public static void syncExec(Realm realm, Runnable runnable) {
	
		// Already inside the realm, so run inline. Posting and then waiting here would block
		// forever.
		if (realm.isCurrent()) {
			runnable.run();
			return;
		}
		RunnableWithMemory wrapperRunnable = new RunnableWithMemory(runnable);
		realm.asyncExec(wrapperRunnable);

		// isDone is checked under the same lock it is set under, so neither a completion that
		// happens before wait() starts nor a spurious wakeup is missed.
		synchronized (wrapperRunnable) {
			while (!wrapperRunnable.isDone) {
				try {
					wrapperRunnable.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
	
}
