/*
 * Implements a counter-based signal stored in a grid map. trigger() reads the "latest" entry,
 * removes the key of the previous value and writes the incremented value under both "latest" and
 * its own decimal-string key in one session. Waiters compare the stored latest with the newest
 * value this instance has seen; if it is not newer they block on map keys until some other key
 * arrives, then read again. lastSeen is shared by waitFor and the watcher thread and only moves
 * forward. watch() adds latches to a copy-on-write list, and the first one added starts a daemon
 * thread that counts all of them down on the next newer value.
 */
package com.ibm.team.jfs.app.distributed.objectgrid;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedSignal;
import com.ibm.team.jfs.app.distributed.LongValueSerializer;
import com.ibm.team.jfs.app.distributed.objectgrid.internal.Messages;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DistributedSignal extends AbstractMapBasedObject<Long>
		implements IDistributedSignal<DistributedOperationException> {

	/**
	 * Key holding the newest counter value; each trigger also writes that value under its own key,
	 * so waiters see a fresh key.
	 */
	private static final String LATEST = "latest";
	private static final Log LOG = LogFactory.getLog(DistributedSignal.class);

	/**
	 * Newest value this instance has observed; null until a wait or watcher returns a value.
	 */
	final private AtomicReference<Long> lastSeen = new AtomicReference<Long>(
			null);
	/**
	 * Latches waiting for the next trigger, swapped whole with compareAndSet rather than changed
	 * in place; null means no watcher thread is running.
	 */
	final private AtomicReference<List<CountDownLatch>> watchers = new AtomicReference<List<CountDownLatch>>(
			null);

	DistributedSignal(ObjectGrid grid, String mapName) {
		super(grid, mapName, new LongValueSerializer());
	}

	public void trigger() throws DistributedOperationException {
		try {
			Session session = getSession();
			ObjectMap map = getMap(session);
			session.begin();
			try {
				LOG.debug(MessageFormat.format(
						"Starting trigger() on signal {0}", getMapName()));
				// Assert: Never write 'latest' unless you know you've read the
				// max
				// value. New keys must be the 'latest'.
				Long latest = get(map, LATEST, true);
				Long newLatest;
				// On an empty map the first value is 0; otherwise, with latest 4, key "4" is
				// removed and 5 is written under "latest" and "5".
				if (latest == null) {
					newLatest = Long.valueOf(0);
				} else {
					map.remove(latest.toString());
					newLatest = latest + 1;
				}

				byte[] valueBytes = getValueSerializer().serialize(newLatest);
				map.put(LATEST, valueBytes);
				map.put(newLatest.toString(), valueBytes);
				LOG.debug(MessageFormat
						.format("Call to trigger() caused latest value update to {0} in signal {1}",
								newLatest, getMapName()));
			} finally {
				// Runs in finally, so the session begun above is ended whichever way the body
				// exits.
				session.commit();
			}
		} catch (ObjectGridException e) {
			throw new DistributedOperationException(e);
		}
	}

	// Raises last seen to the given value unless a newer value is already
	// stored. Retries on contention and gives up if the thread is interrupted.
	private void updateLatestSeen(Long newValue) {
		// Example: lastSeen 3 and newValue 5 sets 5; if another thread sets 6 first, the
		// compareAndSet fails and the retry returns because 6 >= 5.
		while (true) {
			if (Thread.currentThread().isInterrupted())
				return;
			Long lastValue = lastSeen.get();
			if (lastValue != null) {
				if (lastValue.compareTo(newValue) >= 0)
					return;
			}
			boolean updated = lastSeen.compareAndSet(lastValue, newValue);
			if (updated)
				break;
		}
	}

	public void waitFor(long timeout) throws DistributedOperationException,
			InterruptedException {

		// Snapshot taken before waiting; a null snapshot makes any stored value count as new.
		final Long prevLatest = lastSeen.get();

		// A null result means the timeout ran out, and lastSeen is left unchanged.
		Long newLatest = internalWaitFor(prevLatest, timeout);
		if (newLatest != null) {
			updateLatestSeen(newLatest);
		}
	}

	private Long internalWaitFor(final Long prevLatest, long timeout)
			throws DistributedOperationException, InterruptedException {
		// Start time for the whole timeout budget, shared by every pass of both loops.
		long start = System.currentTimeMillis();
		try {
			LOG.debug(MessageFormat.format(
					"Starting waitFor() on signal {0}", getMapName()));
			Session session = getSession();
			ObjectMap map = getMap(session);
			while (true) {
				if (Thread.currentThread().isInterrupted())
					throw new InterruptedException();
				Long latest = get(map, LATEST, false);
				if (latest != null) {
					// With nothing seen yet, any stored value returns at once, such as 0 after the
					// first trigger.
					if (prevLatest == null) {
						return latest;
					}
					if (latest.compareTo(prevLatest) > 0) {
						return latest;
					}
				}
				LOG.debug(MessageFormat
						.format("In waitFor(), waiting for new keys in signal {0}",
								getMapName()));

				// latest hasn't changed. Wait for any key.

				while (true) {

					if (Thread.currentThread().isInterrupted())
						throw new InterruptedException();

					// System.currentTimeMillis can go backwards, ignore this
					// here.
					long timeWaited = System.currentTimeMillis() - start;
					// A negative timeout means no limit.
					if (timeout >= 0 && timeWaited > timeout) {
						return null;
					}

					// Example: timeout 1000 with 300 ms waited gives getNextKey 700; with no limit
					// it gets Long.MAX_VALUE.
					long timeLeft = Long.MAX_VALUE;
					if (timeout >= 0) {
						timeLeft = timeout - timeWaited;
					}

					String nextKey = (String) map.getNextKey(timeLeft);
					if (nextKey == null) {
						// Timed out
						return null;
					}
					// && binds tighter than ||, so only "latest" and the current value's own key
					// are skipped; any other key means a newer trigger, and the outer loop reads
					// latest again.
					if (LATEST.equals(nextKey) || latest != null
							&& nextKey.equals(latest.toString())) {
						continue;
					} else {
						LOG.debug(MessageFormat
								.format("In waitFor(), saw new key {0} in signal {1}",
										nextKey, getMapName()));
						break;
					}
				}
				// We might have missed two key updates, just read latest again.
			}
		} catch (ObjectGridException e) {
			throw new DistributedOperationException(e);
		} 
	}

	public void waitFor() throws DistributedOperationException,
			InterruptedException {
		// -1 selects an unbounded wait.
		waitFor(-1);
	}

	public void watch(CountDownLatch latch)
			throws DistributedOperationException {
		if (latch == null)
			throw new IllegalArgumentException("The latch argument cannot be null");

		// Add to watchers list.
		// At this point, all new key changes will cause watchers to be
		// triggered.
		final Long prevLatest = lastSeen.get();

		List<CountDownLatch> oldSet, newSet;
		while (true) {
			oldSet = watchers.get();
			if (oldSet == null) {
				newSet = Collections.singletonList(latch);
			} else {
				newSet = new ArrayList<CountDownLatch>(oldSet);
				newSet.add(latch);
			}
			if (watchers.compareAndSet(oldSet, newSet))
				break;
		}

		// Only the call that found no list starts a thread; later calls just join the existing
		// list.
		if (oldSet == null) {
			// We have the first watcher ... setup a thread to watch for
			// triggers.
			Thread t = new Thread(new Runnable() {

				public void run() {
					try {
						Long newLatest = internalWaitFor(prevLatest, -1);
						if (newLatest != null) {
							// Reset the watcher list before notifying, so a
							// later watch() starts a new watcher thread.

							updateLatestSeen(newLatest);
							// Clearing the list before counting down makes the next watch() start
							// a new thread for the next trigger.
							List<CountDownLatch> latches = watchers
									.getAndSet(null);
							for (CountDownLatch latch : latches) {
								latch.countDown();
							}
							// we already nullified it.
							return;
						}
					} catch (Exception e) {
						// Interruption and grid errors are logged, and the thread ends.
						LOG.warn(Messages.getServerString("DistributedSignal.5"), e);
					}
				}
			}, MessageFormat.format(
							"Distributed signal watcher for {0}", getMapName()));
			// Daemon, so a waiting watcher does not keep the JVM running.
			t.setDaemon(true);
			t.start();
		}
	}

	public void unwatch(CountDownLatch latch)
			throws DistributedOperationException {
		if (latch == null)
			throw new IllegalArgumentException("The latch argument cannot be null");

		List<CountDownLatch> oldSet, newSet;
		while (true) {
			oldSet = watchers.get();
			if (oldSet == null)
				return;
			newSet = new ArrayList<CountDownLatch>(oldSet);
			// Removes one matching latch from a copy; the swap retries if the list changed
			// meanwhile.
			newSet.remove(latch);
			if (watchers.compareAndSet(oldSet, newSet)) {
				break;
			}
		}
	}
}
