/*
 * Stages values in memory in front of a wrapped ICache: put records them locally, and a shared
 * timer task copies staged values and pin flags to the wrapped cache every ten seconds, dropping
 * each local copy once the wrapped cache reports the key. get checks the staged copy first, then
 * the wrapped cache. remove only queues the key; a second task drains the queue every second,
 * clearing both the local copy and the wrapped entry.
 */
package com.ibm.team.server.monitoring.resources.cache;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A cache that encapsulates a real cache and keeps a copy of a cached item in memory
 * until timer tasks write the object to the real cache. Access to the local copies
 * is guarded by a read-write lock; removals are queued and applied by a timer task.
 */
public class ThreadedCache implements ICache {
    private static final Log LOGGER = LogFactory.getLog(ThreadedCache.class);
    
    /**
     * One daemon timer is shared by all instances, so their tasks run one at a time on a single
     * thread.
     */
    private static final Timer cacheUpdater = new Timer("Smarter Server Cache Updater", true);
    
    private final ICache realCache;
    private final Map<Serializable, LocalCacheEntry> localCache = new ConcurrentHashMap<Serializable, LocalCacheEntry>();
    private final ReentrantReadWriteLock localCacheLock = new ReentrantReadWriteLock();
    /**
     * Used as a concurrent set: each key maps to itself, so queuing a key twice keeps one entry.
     */
    private final Map<Serializable, Serializable> keysToRemove = new ConcurrentHashMap<Serializable, Serializable>();

    public ThreadedCache(ICache realCache) {
        this.realCache = realCache;
        // Each new instance adds two more periodic tasks to the shared timer, both starting at
        // once: flushing every 10000 ms and removal every 1000 ms.
        cacheUpdater.scheduleAtFixedRate(new CacheUpdaterTask(), 0l, 10 * 1000);
        cacheUpdater.scheduleAtFixedRate(new CacheRemovalTask(), 0l, 1000);
    }

    public void put(Serializable key, Serializable value) {
        Lock readLock = localCacheLock.readLock();
        Lock writeLock = localCacheLock.writeLock();

        readLock.lock();
        try {
            readLock.unlock();
            // The read lock is released before taking the write lock because a
            // ReentrantReadWriteLock read hold cannot be upgraded; asking for the write lock while
            // still holding it would block forever.
            writeLock.lock();
            try {
                LocalCacheEntry entry = new LocalCacheEntry();
                entry.value = value;
                // Replaces any staged entry for the key, which also resets its pin flag to false.
                localCache.put(key, entry);
            } finally {
                // Taking the read lock before releasing the write lock downgrades the hold, so the
                // outer finally has a read hold to release.
                readLock.lock();
                writeLock.unlock();
            }
        } finally {
            readLock.unlock();
        }
    }

    public Object get(Serializable key) throws CacheNotAvailableException {
        Serializable cachedObject = null;

        Lock readLock = localCacheLock.readLock();

        readLock.lock();
        try {
            LocalCacheEntry cachedObjectEntry = localCache.get(key);
            if (cachedObjectEntry != null)
                cachedObject = cachedObjectEntry.value;
        } finally {
            readLock.unlock();
        }

        // A missing entry and a staged null value both fall through to the wrapped cache.
        if (cachedObject == null) {
            cachedObject = (Serializable) realCache.get(key);
        }

        return cachedObject;
    }

    public boolean exists(Serializable key) throws CacheNotAvailableException {
        // Consults only the wrapped cache, so a key that is staged but not yet flushed reports
        // false.
        return realCache.exists(key);
    }

    public boolean remove(Serializable key) {
        // The entry stays visible to get until the removal task runs, up to about a second later.
        keysToRemove.put(key, key);
        return true;
    }

    public void registerCacheEventListener(ICacheEventListener listener) {
        realCache.registerCacheEventListener(listener);
    }

    public void unregisterCacheEventListener(ICacheEventListener listener) {
        realCache.unregisterCacheEventListener(listener);
    }
    
    public boolean isRunning() {
        return realCache.isRunning();
    }
    
    public void dumpKeys() throws CacheNotAvailableException {
        realCache.dumpKeys();
    }
    
    @Override
    public void setPinned(Serializable key, boolean pin) {
        localCacheLock.readLock().lock();
        
        try {
            LocalCacheEntry entry = localCache.get(key);
            // A staged entry takes the flag locally and the flush task forwards it; otherwise the
            // wrapped cache is pinned directly.
            if (entry != null) {
                // the read lock cannot be upgraded, so release it first
                localCacheLock.readLock().unlock();
                try {
                    localCacheLock.writeLock().lock();
                    entry.pin = pin;
                } finally {
                    localCacheLock.readLock().lock();
                    localCacheLock.writeLock().unlock();
                }
            } else {
                realCache.setPinned(key, pin);                
            }
        } finally {
            localCacheLock.readLock().unlock();
        }
    }

    @Override
    public boolean isPinned(Serializable key) {
        return realCache.isPinned(key);
    }
    
    /**
     * Threaded cache updater implementation
     */
    private class CacheUpdaterTask extends TimerTask {
        public void run() {
            // A key removed while this loop runs yields a null entry here and is skipped.
            for (Serializable key : localCache.keySet()) {
                Serializable resolvedObject = null;
                
                localCacheLock.readLock().lock();
                
                try {
                    LocalCacheEntry entry = localCache.get(key);
                    boolean pinned = false;
                    if (entry != null) {
                        resolvedObject = entry.value;
                        pinned = entry.pin;
                    }
                    
                    if (resolvedObject != null) {
                        try {
                            realCache.put(key, resolvedObject);
                            realCache.setPinned(key, pinned);

                            // The local copy is dropped only after the wrapped cache confirms the
                            // key, so an unconfirmed write is retried on the next run.
                            if (realCache.exists(key)) {
                                // The write lock makes the removal exclusive; reacquiring the read
                                // lock before unlocking keeps the outer finally balanced.
                                localCacheLock.readLock().unlock();
                                localCacheLock.writeLock().lock();

                                try {
                                    localCache.remove(key);
                                } finally {
                                    localCacheLock.readLock().lock();
                                    localCacheLock.writeLock().unlock();
                                }
                            }
                        } catch (CacheNotAvailableException e) {
                            // keep the local copy, it is retried on the next run
                        } catch (Throwable t) {
                            LOGGER.error(String.format("Fatal error occured, could not cache object: %s, key: %s",
                                    resolvedObject.getClass().getName(), key), t);
                        }
                    }
                } finally {
                    localCacheLock.readLock().unlock();
                }
            }
        }
    }
    
    class CacheRemovalTask extends TimerTask {
        public void run() {
            for (Iterator<Serializable> iterator = keysToRemove.keySet().iterator(); iterator.hasNext();) {
                Serializable key = iterator.next();
                // The key leaves the queue before it is processed, so a failure below does not
                // retry it.
                iterator.remove();
                
                localCacheLock.writeLock().lock();
                
                try {
                    localCache.remove(key);
                } finally {
                    localCacheLock.writeLock().unlock();
                }
                
                try {
                    if (realCache.isPinned(key)) {
                        realCache.setPinned(key, false);
                    }
                    realCache.remove(key);
                } catch (CacheNotAvailableException e) {
                    // ignore, ideally the item has been removed from the cache already
                }
            }
        }
    }
    
    /**
     * Holds a staged value and its pin flag; pin is written under the write lock in setPinned and
     * read under the read lock by the flush task.
     */
    class LocalCacheEntry {
        public Serializable value;
        public boolean pin = false;
    }
}
