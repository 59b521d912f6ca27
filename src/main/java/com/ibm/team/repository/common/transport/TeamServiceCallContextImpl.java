package com.ibm.team.repository.common.transport;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * The context of the service calls a thread makes on behalf of one operation: the progress
 * monitor by which the operation is canceled. Each thread has a stack of contexts; the top one is
 * current. While a call of the current context is under way (between {@link #setUpCall} and
 * {@link #tearDownCall}) a watcher thread aborts its HTTP request as soon as the monitor is
 * canceled, and while the thread pauses between tries (between {@link #setUpPause} and
 * {@link #tearDownPause}) the watcher interrupts the pause.
 */
public final class TeamServiceCallContextImpl {

	/** How often the watcher looks at the monitors of the calls under way. */
	private static final long WATCH_INTERVAL_MILLIS = 100;

	private static final ThreadLocal<Deque<TeamServiceCallContextImpl>> STACKS = new ThreadLocal<Deque<TeamServiceCallContextImpl>>() {
		@Override
		protected Deque<TeamServiceCallContextImpl> initialValue() {
			return new ArrayDeque<TeamServiceCallContextImpl>();
		}
	};

	/** The contexts with a call or a pause under way; guarded by itself. */
	private static final Set<TeamServiceCallContextImpl> WATCHED = new LinkedHashSet<TeamServiceCallContextImpl>();

	private static Thread watcher;

	private final IProgressMonitor monitor;

	private volatile boolean canceled;

	/* guarded by this */
	private IAbortableHttpRequest request;

	private Thread pausedThread;

	private boolean pauseInterrupted;

	private TeamServiceCallContextImpl(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * @return the stack of call contexts of this thread, the current one on top
	 */
	public static Deque<TeamServiceCallContextImpl> getCurrentStack() {
		return STACKS.get();
	}

	/**
	 * @return the current call context of this thread, or null
	 */
	public static TeamServiceCallContextImpl getCurrent() {
		return getCurrentStack().peek();
	}

	/**
	 * Makes a new context, canceled by the given monitor, the current one of this thread.
	 *
	 * @param monitor the monitor of the operation; may be null (then the context is never
	 *            canceled)
	 */
	public static void pushCallContext(IProgressMonitor monitor) {
		getCurrentStack().push(new TeamServiceCallContextImpl(monitor));
	}

	/**
	 * Ends the current context of this thread: the one below it becomes current.
	 */
	public static void popCallContext() {
		getCurrentStack().pop();
	}

	/**
	 * Registers the request of a call of the current context, to be aborted when the context is
	 * canceled. Without a current context the request is not watched.
	 */
	public static void setUpCall(IAbortableHttpRequest request) {
		TeamServiceCallContextImpl context = getCurrent();
		if (context == null) {
			return;
		}
		boolean abortNow;
		synchronized (context) {
			context.request = request;
			abortNow = context.isCanceled();
		}
		if (abortNow) {
			request.abort();
		} else {
			watch(context);
		}
	}

	/**
	 * Ends the call of the current context: its request is no longer aborted.
	 */
	public static void tearDownCall() {
		TeamServiceCallContextImpl context = getCurrent();
		if (context == null) {
			return;
		}
		synchronized (context) {
			context.request = null;
		}
		unwatchIfIdle(context);
	}

	/**
	 * Marks that this thread pauses (before trying a call again) in the current context: a cancel
	 * interrupts the pause.
	 */
	public static void setUpPause() {
		TeamServiceCallContextImpl context = getCurrent();
		if (context == null) {
			return;
		}
		synchronized (context) {
			context.pausedThread = Thread.currentThread();
			context.pauseInterrupted = false;
		}
		watch(context);
	}

	/**
	 * Ends the pause of this thread; an interrupt the watcher made to end it is cleared.
	 */
	public static void tearDownPause() {
		TeamServiceCallContextImpl context = getCurrent();
		if (context == null) {
			return;
		}
		boolean clearInterrupt;
		synchronized (context) {
			context.pausedThread = null;
			clearInterrupt = context.pauseInterrupted;
			context.pauseInterrupted = false;
		}
		if (clearInterrupt) {
			Thread.interrupted();
		}
		unwatchIfIdle(context);
	}

	/**
	 * @throws OperationCanceledException when the current context is canceled
	 */
	public static void checkCancelable() {
		TeamServiceCallContextImpl context = getCurrent();
		if (context != null && context.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	/**
	 * @return whether the operation of this context is canceled
	 */
	public boolean isCanceled() {
		if (!canceled && monitor != null && monitor.isCanceled()) {
			canceled = true;
		}
		return canceled;
	}

	/**
	 * Aborts the request of the call under way and interrupts the pause, if the context is
	 * canceled.
	 *
	 * @return whether the context is canceled (and so needs no more watching)
	 */
	private boolean abortIfCanceled() {
		if (!isCanceled()) {
			return false;
		}
		IAbortableHttpRequest toAbort;
		synchronized (this) {
			toAbort = request;
			request = null;
			if (pausedThread != null && !pauseInterrupted) {
				pauseInterrupted = true;
				pausedThread.interrupt();
			}
		}
		if (toAbort != null) {
			toAbort.abort();
		}
		return true;
	}

	private static void watch(TeamServiceCallContextImpl context) {
		synchronized (WATCHED) {
			WATCHED.add(context);
			if (watcher == null) {
				watcher = new Thread(new Runnable() {
					public void run() {
						watchCalls();
					}
				}, "Team service call cancel watcher"); //$NON-NLS-1$
				watcher.setDaemon(true);
				watcher.start();
			}
			WATCHED.notifyAll();
		}
	}

	private static void unwatchIfIdle(TeamServiceCallContextImpl context) {
		synchronized (context) {
			if (context.request != null || context.pausedThread != null) {
				return;
			}
		}
		synchronized (WATCHED) {
			WATCHED.remove(context);
		}
	}

	/**
	 * The watcher's loop: waits while no call is under way, else looks at the monitors every
	 * {@link #WATCH_INTERVAL_MILLIS}.
	 */
	private static void watchCalls() {
		while (true) {
			List<TeamServiceCallContextImpl> contexts;
			synchronized (WATCHED) {
				try {
					if (WATCHED.isEmpty()) {
						WATCHED.wait();
					} else {
						WATCHED.wait(WATCH_INTERVAL_MILLIS);
					}
				} catch (InterruptedException e) {
					watcher = null;
					return;
				}
				contexts = new ArrayList<TeamServiceCallContextImpl>(WATCHED);
			}
			for (TeamServiceCallContextImpl context : contexts) {
				if (context.abortIfCanceled()) {
					synchronized (WATCHED) {
						WATCHED.remove(context);
					}
				}
			}
		}
	}
}
