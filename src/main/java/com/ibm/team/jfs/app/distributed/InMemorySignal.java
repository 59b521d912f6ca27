package com.ibm.team.jfs.app.distributed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * A distributed signal of a single node: triggers and waits within this node's memory. Each
 * instance remembers the last trigger it saw, so {@link #waitFor()} returns at once when the
 * signal was triggered since.
 */
public class InMemorySignal implements IDistributedSignal<DistributedOperationException> {

	private final Object lock = new Object();
	/** The number of triggers so far. */
	private long triggers;
	/** The number of triggers that the waits on this instance have seen. */
	private long seen;
	private final List<CountDownLatch> watchers = new ArrayList<CountDownLatch>();

	@Override
	public void trigger() {
		List<CountDownLatch> toRelease;
		synchronized (lock) {
			triggers++;
			lock.notifyAll();
			toRelease = new ArrayList<CountDownLatch>(watchers);
			watchers.clear();
		}
		for (CountDownLatch latch : toRelease) {
			latch.countDown();
		}
	}

	@Override
	public void waitFor() throws InterruptedException {
		waitFor(-1);
	}

	@Override
	public void waitFor(long timeout) throws InterruptedException {
		synchronized (lock) {
			long deadline = timeout < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
			while (triggers == seen) {
				if (timeout < 0) {
					lock.wait();
				} else {
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						return;
					}
					lock.wait(left);
				}
			}
			seen = triggers;
		}
	}

	@Override
	public void watch(CountDownLatch latch) {
		if (latch == null) {
			throw new IllegalArgumentException("The latch argument cannot be null"); //$NON-NLS-1$
		}
		synchronized (lock) {
			watchers.add(latch);
		}
	}

	@Override
	public void unwatch(CountDownLatch latch) {
		if (latch == null) {
			throw new IllegalArgumentException("The latch argument cannot be null"); //$NON-NLS-1$
		}
		synchronized (lock) {
			watchers.remove(latch);
		}
	}
}
