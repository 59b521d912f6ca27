package com.ibm.team.vvc.server.core.services.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class URILocker  {
	public static URILocker INSTANCE = new URILocker();

	private Map<String,ReentrantLock> lockedURIs = new HashMap<String,ReentrantLock>(4);

	/** Will block until another thread unlocks the same uri */
	public void lockOrWait(String uri) {
		ReentrantLock lock = null;
		// The first caller creates a fair lock and takes it inside the map monitor. Later callers
		// block outside it, so unlock can still enter the monitor.
		synchronized(lockedURIs) {
			// only the first one wins. All others wait until the owner returns
			lock = lockedURIs.get(uri);
			if (lock==null) {
				lock = new ReentrantLock(true);
				lockedURIs.put(uri, lock);
				lock.lock();
				return;
			}
		}
		lock.lock();
	}

	public void unlock(String uri) {
		synchronized(lockedURIs) {
			ReentrantLock lock = lockedURIs.get(uri);
			if (lock==null) return;
			lock.unlock();
			// The entry is kept while the lock is held or awaited. unlock must come from the
			// holding thread.
			if (!lock.hasQueuedThreads() && !lock.isLocked())
				lockedURIs.remove(uri);
		}
	}
}
