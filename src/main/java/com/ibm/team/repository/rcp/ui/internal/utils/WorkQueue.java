package com.ibm.team.repository.rcp.ui.internal.utils;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.widgets.Display;

/**
 * Batches runnables onto a realm. pendingWork keeps the order and may hold duplicates from
 * asyncExec. pendingWorkSet holds only what runOnce added. updateScheduled stays true while an
 * updateJob is posted and has not started. All three are guarded by the pendingWork lock.
 */
class WorkQueue {
	boolean updateScheduled = false;

	final LinkedList<Runnable> pendingWork = new LinkedList<Runnable>();

	private final Realm d;

	private final Set<Runnable> pendingWorkSet = new HashSet<Runnable>();

	private final Runnable updateJob = new Runnable() {
		public void run() {
			synchronized (pendingWork) {
				// Cleared before the batch runs, so that work added during the batch posts a
				// fresh updateJob.
				updateScheduled = false;
			}
			// The job runs on the display thread, so that thread's display realm is made the
			// default while the work runs.
			Realm.runWithDefault(DisplayRealm.getRealm(Display.getCurrent()), defaultRealmJob);
		}
	};

	final Runnable defaultRealmJob = new Runnable() {
		public void run() {
			doUpdate();
		}
	};

	public WorkQueue(Realm targetDisplay) {
		Assert.isNotNull(targetDisplay);
		this.d = targetDisplay;
	}

	/**
	 * Runs pending work for at most about 100 ms, rescheduling itself while work remains.
	 */
	final void doUpdate() {
		long operationStart = System.currentTimeMillis();
		while (true) {
			Runnable next;
			synchronized (pendingWork) {
				if (pendingWork.isEmpty())
					return;
				// Posts the next batch before running anything. If this batch stops at the time
				// limit, the remaining work still runs later.
				if (!updateScheduled) {
					updateScheduled = true;
					d.asyncExec(updateJob);
				}
				long currentTime = System.currentTimeMillis();
				// Budget of about 100 ms per batch. The runnable that finds it exceeded is left
				// queued for the next batch.
				if (currentTime - operationStart > 100) {
					return;
				}
				next = pendingWork.removeFirst();
				// Dropped from the set when dequeued, so runOnce can queue the same work again
				// while it runs.
				pendingWorkSet.remove(next);
			}
			try {
				next.run();
			} catch (RuntimeException e) {
				StatusUtil.log(this, e);
			}
		}
	}

	public void runOnce(Runnable work) {
		synchronized (pendingWork) {
			if (pendingWorkSet.contains(work)) {
				return;
			}
			pendingWorkSet.add(work);
			asyncExec(work);
		}
	}

	public void asyncExec(Runnable work) {
		synchronized (pendingWork) {
			pendingWork.add(work);
			if (!updateScheduled) {
				updateScheduled = true;
				d.asyncExec(updateJob);
			}
		}
	}

	public void cancelExec(Runnable toCancel) {
		synchronized (pendingWork) {
			// Removes only the first equal entry; work queued twice by asyncExec keeps one copy.
			pendingWork.remove(toCancel);
			pendingWorkSet.remove(toCancel);
		}
	}

	public void cancelAll() {
		synchronized (pendingWork) {
			pendingWork.clear();
			pendingWorkSet.clear();
		}
	}
}
