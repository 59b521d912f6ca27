package com.ibm.team.repository.common.transport.internal.registry;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 
 * simple class to keep track of work that is done in parallel. 
 *
 */
public class PendingWorkQueue<T> {
	/**
	 * Lets a waiter treat work owned by another thread as done without waiting for complete().
	 */
	public interface WorkDoneChecker<T> {
		boolean isWorkDone(T work);
	}

	private final Object lock = new Object();
	private final Set<T> needWork;
	private final Map<T, Thread> workInProgress;
	private WorkDoneChecker<T> checker;
	
	public PendingWorkQueue(Collection<T> neededWork) {
		this(neededWork,null);
	}
	
	public PendingWorkQueue(Collection<T> neededWork,WorkDoneChecker<T> checker) {
		// The work is copied into a set, so duplicate items are handed out only once.
		this.needWork = new HashSet<T>(neededWork);
		this.workInProgress = new HashMap<T, Thread>(10);
		
		this.checker= checker;
	}
	
	/**
	 * takes work from the queue if any.
	 * @return null if nothing was available for processing
	 */
	public T next() {
		synchronized (lock) {
			if (needWork.isEmpty())
				return null; // no work to do
			Iterator<T> iter = needWork.iterator();
			// A set gives no order, so items come out in arbitrary order.
			T needed = iter.next();
			iter.remove();
			Thread thisThread = Thread.currentThread();
			// The calling thread owns this item until it calls complete().
			workInProgress.put(needed, thisThread);
			return needed;
		}
	}
	
	/**
	 * blocks until all work has been completed
	 * @throws InterruptedException
	 */
	public void waitForComplete() throws InterruptedException {
		synchronized (lock) {
			while (!isAllWorkComplete()) {
				if (checker != null) {
					// poll, since the checker may report work as done without a notification
					lock.wait(500);
				} else {
					lock.wait();
				}
			}
		}
	}

	protected boolean isAllWorkComplete() {
		synchronized (lock) {
			if (!needWork.isEmpty())
				return false;
			if (workInProgress.isEmpty())
				return true;
			// if the only work in progress is on behalf of this thread,
			// then we can treat the work queue as complete. If another
			// thread does work for this thread, then deadlock, but
			// that is the other thread's problem!
			Thread thisThread = Thread.currentThread();
			// Work held by the waiting thread itself is ignored. Without that, a thread waiting on
			// its own item would block forever.
			for (Map.Entry<T, Thread> entry : workInProgress.entrySet()) {
				Thread t = entry.getValue();
				if (!t.equals(thisThread)) {
					if (checker == null) {
						return false;
					} else {
						T work = entry.getKey();
						if (!checker.isWorkDone(work)) {
							return false;
						}
					}
				}
			}
			return true;
		}
	}
	
	public void complete(T record) {
		synchronized (lock) {
			Thread whoWasWorking = workInProgress.remove(record);
			if (whoWasWorking == null)
				throw new IllegalStateException("complete() was called for work that was not returned from next()");
			if (!whoWasWorking.equals(Thread.currentThread()))
				throw new IllegalStateException("complete( was called by a thread other than the one that called next()");
			// Wakes threads blocked in waitForComplete so they check again.
			lock.notifyAll();
		}
	}
}
