package com.ibm.team.repository.client.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Marks threads, such as a user interface thread, on which long operations (calls to the
 * server and the like) must not run, and checks for them.
 * <p>
 * The mark is kept for each thread. A long operation started on a marked thread is reported; it
 * fails with an {@link IllegalStateException} once {@link #throwExceptionOnLongOp(boolean)} has
 * been turned on.
 */
public final class ThreadCheck {

	private static final ThreadLocal<Boolean> PROHIBITED = new ThreadLocal<Boolean>() {
		protected Boolean initialValue() {
			return Boolean.FALSE;
		}
	};

	private static volatile boolean throwOnLongOp = false;

	private ThreadCheck() {
	}

	/**
	 * Marks the current thread as one on which long operations must not run.
	 */
	public static void prohibitLongOps() {
		PROHIBITED.set(Boolean.TRUE);
	}

	/**
	 * Whether the current thread is marked as one on which long operations must not run.
	 */
	public static boolean longOpsProhibited() {
		return PROHIBITED.get().booleanValue();
	}

	/**
	 * Runs the runnable with the current thread marked, and gives the thread back its former mark
	 * when the runnable ends.
	 */
	public static void runProhibitingLongOps(Runnable runnable) {
		Boolean before = PROHIBITED.get();
		PROHIBITED.set(Boolean.TRUE);
		try {
			runnable.run();
		} finally {
			PROHIBITED.set(before);
		}
	}

	/**
	 * Whether a long operation on a marked thread fails, or is only reported.
	 */
	public static void throwExceptionOnLongOp(boolean throwException) {
		throwOnLongOp = throwException;
	}

	/**
	 * Called as a long operation starts: on a marked thread, fails or reports it.
	 *
	 * @throws IllegalStateException if the thread is marked and failing is turned on
	 */
	public static void checkLongOpsAllowed() {
		if (!longOpsProhibited()) {
			return;
		}
		IllegalStateException e = new IllegalStateException("Long operation on thread " + Thread.currentThread().getName() + ", where long operations are prohibited"); //$NON-NLS-1$ //$NON-NLS-2$
		if (throwOnLongOp) {
			throw e;
		}
		Logger.getLogger(ThreadCheck.class.getName()).log(Level.WARNING, e.getMessage(), e);
	}
}
