package com.ibm.team.build.internal.service;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manages a table of reentrant locks. Locks are checked out like so:
 * 
 * <pre>
 * if (table.tryLock(key, 30, TimeUnit.SECONDS)) {
 *     try {
 *        [do stuff]
 *     } finally {
 *         table.unlock(key);
 *     }
 * }
 * </pre>
 * 
 * 
 * @param <T>
 *            type of lock key
 */
public class ReentrantLockTable<T> {
	/**
	 * refCount counts tryLock calls not yet balanced by unlock or by a failed attempt, including
	 * reentrant holds. The entry leaves the table when the count reaches zero.
	 */
	private static class LockTableEntry<T> {
		private final T key;
		private final ReentrantLock lock;
		private int refCount;

		LockTableEntry(T key, ReentrantLock lock) {
			this.key = key;
			this.lock = lock;
		}

	}

	/**
	 * Every access to this map is guarded by the table's own monitor.
	 */
	private final Map<T, LockTableEntry> fEntries = new LinkedHashMap<T, LockTableEntry>();

	/**
	 * Tries to acquire the lock. The caller must also call
	 * {@link #unlock(Object)} when the result of this method is <code>true</code>
	 * 
	 * @return <code>true</code> if the lock was acquired
	 * @throws InterruptedException
	 */
	public boolean tryLock(T key, long time, TimeUnit unit) throws InterruptedException {
		ValidationHelper.validateNotNull("key", key);
		LockTableEntry entry;
		// The reference is taken under the monitor before waiting, so a concurrent deref cannot
		// remove the entry while this thread waits on its lock.
		synchronized (this) {
			entry = fEntries.get(key);
			if (entry == null) {
				entry = new LockTableEntry(key, new ReentrantLock(false));
				fEntries.put(key, entry);
			}
			entry.refCount++;
		}
		// The lock is non-fair, and waiting happens outside the monitor so that other keys are not
		// blocked. ok stays false if tryLock throws InterruptedException, so the reference is
		// still released.
		boolean ok = false;
		try {
			ok = entry.lock.tryLock(time, unit);
		} finally {
			if (!ok) {
				// caller must not call unlock
				deref(entry);
			}
		}
		return ok;
	}

	/**
	 * Unlocks the entry.
	 * 
	 * @throws IllegalMonitorStateException
	 *             if a lock is not currently held to the specified key
	 */
	public void unlock(T key) throws IllegalMonitorStateException {
		ValidationHelper.validateNotNull("key", key);
		LockTableEntry entry;
		synchronized (this) {
			entry = fEntries.get(key);
			if (entry == null) {
				throw new IllegalMonitorStateException();
			}
		}
		// Unlock comes before deref. If this thread does not hold the lock, unlock throws and the
		// count is left unchanged.
		entry.lock.unlock();
		deref(entry);
	}

	private synchronized void deref(LockTableEntry entry) {
		entry.refCount--;

		if (entry.refCount == 0)
			fEntries.remove(entry.key);
	}

}
